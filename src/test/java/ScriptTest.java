/*
 * Tests the Lisp-like script engine. Script.parse turns source text into nested ScriptValue lists,
 * execute loads them, and run evaluates them and writes a result into a one-element array. A Host
 * ScriptObject receives calls to the bound native functions. A shared globals list is added to the
 * script's variables, so tests can read assignments from outside.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest {
    /** Records native calls: id 1 "log" stores its args, id 3 "life" acts like GameEntity's this.life. */
    static class Host extends ScriptObject {
        StringBuffer log = new StringBuffer();
        int life = 100;

        /**
         * p[0] is the result slot and arguments start at p[1]. Id 3 sets life only when given
         * exactly one int argument, and it always returns the current life; for example,
         * (this.life 50) stores 50 and returns 50.
         */
        protected void onScriptCall(int id, ScriptValue[] p) {
            if (id == 3) {
                if (p.length == 2 && p[1].type == ScriptValue.TYPE_INT) {
                    life = ((Integer)p[1].value).intValue();
                }
                p[0].set(ScriptValue.TYPE_INT, null, new Integer(life));
                return;
            }
            // Other ids log the slot count, then each argument as type=value followed by a space.
            log.append(p.length).append(':');
            for (int i = 1; i < p.length; i++) {
                log.append(p[i].type).append('=').append(p[i]).append(' ');
            }
        }
    }

    Host host;
    Script s;
    ScriptValue globals;

    @Before
    public void setUp() {
        host = new Host();
        globals = new ScriptValue();
        globals.add(new ScriptValue(ScriptValue.TYPE_NONE, "isMissionFailed", null));
        globals.add(new ScriptValue(ScriptValue.TYPE_INT, "objectsToDestroy", new Integer(0)));
        s = new Script(null);
        s.variables.add(globals);
        s.functions.add(ScriptValue.bind("log", host, 1));
        s.functions.add(ScriptValue.bind("this.life", host, 3));
    }

    private String run(String src) {
        s.execute(Script.parse(src));
        ScriptValue[] r = { new ScriptValue() };
        s.run(0, r);
        return r[0].toString();
    }

    @Test
    public void parseSplitsOnParensStringsAndNumbers() {
        ScriptValue p = Script.parse("(if(< (this.life) -50)(log \"a b\" x))");
        assertEquals(1, p.size());
        ScriptValue ifForm = p.at(0);
        assertEquals(3, ifForm.size());
        assertEquals(new Integer(-50), ifForm.at(1).at(2).value);
        assertEquals(ScriptValue.TYPE_STRING, ifForm.at(2).at(1).type);
        assertEquals("a b", ifForm.at(2).at(1).value);
    }

    @Test
    public void evaluatesArithmeticComparisonsAndIf() {
        assertEquals("7", run("(+ 1 (* 2 3))"));
        // With a single argument, - negates it. An if with no else branch yields nil when its test
        // fails.
        assertEquals("-3", run("(- 3)"));
        assertEquals("yes", run("(if (<= 2 2) yes no)"));
        assertEquals("no", run("(if (!= 2 2) yes no)"));
        assertEquals("nil", run("(if (> 1 2) yes)"));
        // A string literal compares equal to a bare symbol with the same text.
        assertEquals("1", run("(= \"t\" t)"));
    }

    @Test
    public void setChangesSharedGlobalInPlace() {
        ScriptValue failed = globals.find("isMissionFailed");
        run("(set objectsToDestroy (+ objectsToDestroy 2)) (set isMissionFailed 1) (set mine 5)");
        // set updates the existing global object in place and even changes its type from TYPE_NONE
        // to TYPE_INT. An unknown name such as mine is created in the script's own variables.
        assertSame(failed, globals.find("isMissionFailed"));
        assertEquals(ScriptValue.TYPE_INT, failed.type);
        assertEquals(new Integer(2), globals.find("objectsToDestroy").value);
        assertEquals(new Integer(5), s.variables.find("mine").value);
    }

    @Test
    public void nativeCallsGetAtLeastOneArgumentSlot() {
        assertEquals("100", run("(this.life)"));
        run("(this.life 50) (log) (log targets \"targets\" 4)");
        assertEquals(50, host.life);
        // (log) still gets two slots; the second is nil with type 0. The unbound symbol targets
        // arrives with the same type and text as the string literal "targets".
        assertEquals("2:0=nil 4:2=targets 2=targets 1=4 ", host.log.toString());
    }

    @Test
    public void defunIsRegisteredAndTopLevelRunsOnlyAtRun() {
        s.execute(Script.parse("(this.life 60)(defun onUpdate () (if(< (this.life) 70)(log low)) (twice 4))"
            + "(defun twice (n) (* n 2))"));
        // execute only registers the defuns; the top-level (this.life 60) waits until run.
        // onUpdate can call twice even though twice is defined after it.
        assertEquals(100, host.life);
        s.run(0, new ScriptValue[] { new ScriptValue() });
        assertEquals(60, host.life);
        ScriptValue[] r = { new ScriptValue() };
        s.functions.find("onUpdate").call(r);
        assertEquals("8", r[0].toString());
        assertEquals("2:2=low ", host.log.toString());
        assertNull(s.variables.find("n").value);
    }

    @Test
    public void malformedScriptsAreReportedNotThrown() {
        assertEquals(1, Script.parse("(log 1)(log (2").size());
        assertEquals(0, Script.parse(")").size());
        assertEquals(0, Script.parse("(\"open").size());
        // An unknown function ends the run, so (log 3) never reaches the host and the result is
        // nil.
        assertEquals("nil", run("(log 1) (nosuch 2) (log 3)"));
        assertEquals("2:1=1 ", host.log.toString());
        // a malformed defun is skipped, the others are still defined
        s.execute(Script.parse("(defun) (defun ok () 5)"));
        ScriptValue[] r = { new ScriptValue() };
        s.functions.find("ok").call(r);
        assertEquals("5", r[0].toString());
    }
}
