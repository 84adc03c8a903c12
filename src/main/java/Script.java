import java.util.Vector;

/*
 * Level script interpreter. Lisp-like; tokens are separated by whitespace and parentheses.
 *
 *   42  -7              integer
 *   "some text"         string (no escapes)
 *   nil                 false (TYPE_NONE); every other value is true
 *   word                the variable's value; a word that is no variable is the string "word"
 *   (if c a [b])        a if c is true, else b (or nil)
 *   (set name e)        assigns e; an existing variable (e.g. a Level global) is changed in place,
 *                       a new name creates a variable
 *   (begin e...)        evaluates all, value of the last
 *   (not e) (and e...) (or e...)
 *   (< a b) (> a b) (<= a b) (>= a b) (= a b) (!= a b)
 *                       int comparisons (= and != also compare strings), value 1 or nil
 *   (+ a b...) (- a b...) (* a b...) (/ a b...) (- a)   int arithmetic
 *   (f a...)            calls native or defun f, value is its result
 *   (defun name (p...) e...)
 *                       top level only: defines a function returning the value of the last e.
 *                       During a call the variables p... hold the arguments (restored afterwards).
 *                       Engine callbacks (no arguments): onActivate, onUpdate, onDeactivate.
 *
 * execute(program) registers the defuns; run(0, ...) evaluates the other top-level forms.
 * Errors are printed, the failing run/call is abandoned and the game goes on.
 */
public class Script {
    /**
     * The order is the id: a form's id is its index plus one, so the constants below must follow
     * this list; a symbol not in it has id 0 and is a call.
     */
    private static final String[] FORMS = {
        "if", "set", "begin", "defun", "not", "and", "or",
        "<", ">", "=", "<=", ">=", "!=", "+", "-", "*", "/"
    };
    /**
     * "/" gets id 17 with no constant; eval sends every id above NE that no case takes to the
     * arithmetic code, whose last branch divides.
     */
    private static final int IF = 1, SET = 2, BEGIN = 3, DEFUN = 4, NOT = 5, AND = 6, OR = 7,
        LT = 8, GT = 9, EQ = 10, LE = 11, GE = 12, NE = 13, ADD = 14, SUB = 15, MUL = 16;
    /**
     * Shared results: callers only copy their type and value out with set, so nothing here changes
     * them.
     */
    private static final ScriptValue NIL = new ScriptValue();
    private static final ScriptValue TRUE = new ScriptValue(ScriptValue.TYPE_INT, null, new Integer(1));

    public ScriptValue variables = new ScriptValue();
    public ScriptValue functions = new ScriptValue();
    /**
     * Empty until execute, so run(0, ...) before it evaluates nothing and sets args[0] to nil.
     */
    private ScriptValue program = new ScriptValue(ScriptValue.TYPE_LIST, null, null);

    public Script(Object parent) {
    }

    static void report(String where, Throwable t) {
        // our own errors are plain RuntimeExceptions with a message; anything else gets a stack trace
        if (t.getMessage() != null && t.getClass().getName().equals("java.lang.RuntimeException")) {
            // Only the exact class counts: subclasses such as ArithmeticException from division by
            // zero take the stack-trace branch.
            System.out.println("Script error " + where + ": " + t.getMessage());
        } else {
            System.out.println("Script error " + where + ": " + t);
            t.printStackTrace();
        }
    }

    /** Parses source into a program (list of expressions). On error, reports it and returns the complete top-level forms read so far. */
    public static ScriptValue parse(String src) {
        ScriptValue program = new ScriptValue(ScriptValue.TYPE_LIST, null, null);
        ScriptValue cur = program;
        Vector open = new Vector();
        int n = src == null ? 0 : src.length();
        int i = 0;
        try {
            while (i < n) {
                char c = src.charAt(i);
                if (c <= ' ') {
                    i++;
                } else if (c == '(') {
                    // A new list joins its parent only at its ')', so a list left open by an error
                    // or a missing ')' never reaches program.
                    open.addElement(cur);
                    cur = new ScriptValue(ScriptValue.TYPE_LIST, null, null);
                    i++;
                } else if (c == ')') {
                    if (open.isEmpty()) {
                        throw new RuntimeException("unexpected ')' at " + i);
                    }
                    ScriptValue done = cur;
                    cur = (ScriptValue)open.lastElement();
                    open.removeElementAt(open.size() - 1);
                    cur.add(done);
                    i++;
                } else if (c == '"') {
                    // No escapes: the string ends at the next quote, so it can't contain '"'.
                    int end = src.indexOf('"', i + 1);
                    if (end < 0) {
                        throw new RuntimeException("unterminated string at " + i);
                    }
                    cur.add(new ScriptValue(ScriptValue.TYPE_STRING, null, src.substring(i + 1, end)));
                    i = end + 1;
                } else {
                    int start = i;
                    // An atom ends at whitespace, a parenthesis or a quote, so a"b" reads as the
                    // symbol a, then the string b. The loop takes at least one character, so atom
                    // never gets an empty word.
                    while (i < n && (c = src.charAt(i)) > ' ' && c != '(' && c != ')' && c != '"') {
                        i++;
                    }
                    cur.add(atom(src.substring(start, i)));
                }
            }
            if (!open.isEmpty()) {
                throw new RuntimeException("missing ')'");
            }
        } catch (RuntimeException e) {
            // Forms already added to program stay; the failing one and everything after it are
            // dropped.
            report("in parse", e);
        }
        return program;
    }

    private static ScriptValue atom(String w) {
        char c = w.charAt(0);
        // "-5" is an int, while "-" and "-x" are symbols, so "-" alone still names subtraction.
        if (c >= '0' && c <= '9' || c == '-' && w.length() > 1 && w.charAt(1) >= '0' && w.charAt(1) <= '9') {
            try {
                // Trailing letters ("12a") or a value outside int range fail here and end the
                // whole parse.
                return new ScriptValue(ScriptValue.TYPE_INT, null, new Integer(Integer.parseInt(w)));
            } catch (NumberFormatException e) {
                throw new RuntimeException("bad number " + w);
            }
        }
        if (w.equals("nil")) {
            return new ScriptValue();
        }
        ScriptValue v = new ScriptValue(ScriptValue.TYPE_SYMBOL, null, w);
        for (int k = 0; k < FORMS.length; k++) {
            if (FORMS[k].equals(w)) {
                v.id = k + 1;
            }
        }
        return v;
    }

    private static boolean isDefun(ScriptValue e) {
        return e.type == ScriptValue.TYPE_LIST && e.size() > 0 && e.at(0).type == ScriptValue.TYPE_SYMBOL && e.at(0).id == DEFUN;
    }

    /** Stores the program and registers its defuns; the other forms run at run(0, ...). */
    public void execute(ScriptValue program) {
        this.program = program != null ? program : new ScriptValue(ScriptValue.TYPE_LIST, null, null);
        // All defuns register before check runs, so a call to a function defined further down is
        // not reported; a bad defun is reported alone and the others still register.
        for (int i = 0; i < this.program.size(); i++) {
            ScriptValue e = this.program.at(i);
            try {
                if (isDefun(e)) {
                    define(e);
                }
            } catch (Throwable t) {
                report("in defun", t);
            }
        }
        for (int i = 0; i < this.program.size(); i++) {
            // Only prints: a reported call stays in the program and fails again when evaluated.
            check(this.program.at(i));
        }
    }

    private void define(ScriptValue e) {
        // The name must be an ordinary symbol (id 0), so a form such as "if" can't be redefined.
        boolean ok = e.size() >= 3 && e.at(1).type == ScriptValue.TYPE_SYMBOL && e.at(1).id == 0
            && e.at(2).type == ScriptValue.TYPE_LIST;
        for (int i = 0; ok && i < e.at(2).size(); i++) {
            ok = e.at(2).at(i).type == ScriptValue.TYPE_SYMBOL;
        }
        if (!ok) {
            throw new RuntimeException("expected (defun name (params...) body...)");
        }
        String name = (String)e.at(1).value;
        // An existing entry of the same name is overwritten in place, so a later defun replaces an
        // earlier one.
        ScriptValue f = functions.find(name);
        if (f == null) {
            f = new ScriptValue();
            functions.add(f);
        }
        f.set(ScriptValue.TYPE_FUNCTION, name, this);
        // The defun's items are shared: apply reads the parameters at index 2 and the body from
        // index 3.
        f.items = e.items;
    }

    /** Load-time report of calls to unknown functions. */
    private void check(ScriptValue e) {
        if (e.type != ScriptValue.TYPE_LIST || e.size() == 0) {
            return;
        }
        ScriptValue h = e.at(0);
        // A defun's name and parameter list are not calls; its body starts at index 3.
        int from = h.id == DEFUN ? 3 : 1;
        if (h.type != ScriptValue.TYPE_SYMBOL) {
            System.out.println("Script error: not a function: " + h);
        } else if (h.id == 0 && functions.find((String)h.value) == null) {
            System.out.println("Script error: unknown function " + h);
        }
        for (int i = from; i < e.size(); i++) {
            check(e.at(i));
        }
    }

    /** Runs entry index (0 = the top-level forms except defuns); args[0] receives the last value. */
    public void run(int index, ScriptValue[] args) {
        try {
            if (index != 0) {
                throw new RuntimeException("no entry " + index);
            }
            ScriptValue r = NIL;
            // An error stops the remaining forms; the effects of earlier ones stay.
            for (int i = 0; i < program.size(); i++) {
                if (!isDefun(program.at(i))) {
                    r = eval(program.at(i));
                }
            }
            if (args != null && args.length > 0) {
                args[0].set(r.type, args[0].name, r.value);
            }
        } catch (Throwable t) {
            report("in run", t);
        }
    }

    /** Runs defun f with arguments params[1..]; the value of its last expression goes to params[0]. */
    void apply(ScriptValue f, ScriptValue[] params) {
        ScriptValue names = (ScriptValue)f.items.elementAt(2);
        int np = names.size();
        ScriptValue[] cells = new ScriptValue[np];
        int[] oldType = new int[np];
        Object[] oldValue = new Object[np];
        // Parameters take over the global variable cell of the same name, so callees see them and
        // that global is hidden during the call.
        for (int i = 0; i < np; i++) {
            String p = (String)names.at(i).value;
            ScriptValue c = variables.find(p);
            if (c == null) {
                // A cell created for a parameter stays in variables after the call, reset to
                // TYPE_NONE.
                c = new ScriptValue(ScriptValue.TYPE_NONE, p, null);
                variables.add(c);
            }
            cells[i] = c;
            oldType[i] = c.type;
            oldValue[i] = c.value;
            // Missing arguments are nil; extra ones are ignored.
            ScriptValue a = i + 1 < params.length ? params[i + 1] : NIL;
            c.set(a.type, p, a.value);
        }
        try {
            ScriptValue r = NIL;
            for (int i = 3; i < f.items.size(); i++) {
                r = eval((ScriptValue)f.items.elementAt(i));
            }
            if (params.length > 0) {
                params[0].set(r.type, params[0].name, r.value);
            }
        } finally {
            // Restored in reverse, so with a repeated parameter name the value saved first, from
            // before the call, is the one left. This also runs when the body throws.
            for (int i = np - 1; i >= 0; i--) {
                cells[i].set(oldType[i], cells[i].name, oldValue[i]);
            }
        }
    }

    private ScriptValue eval(ScriptValue e) {
        if (e.type == ScriptValue.TYPE_SYMBOL) {
            ScriptValue v = variables.find((String)e.value);
            // The live cell is returned, not a copy, so a later set changes a value already read.
            // An unknown name reads as its own text: (set x x) with no x stores the string "x".
            return v != null ? v : new ScriptValue(ScriptValue.TYPE_STRING, null, e.value);
        }
        if (e.type != ScriptValue.TYPE_LIST) {
            return e;
        }
        int n = e.size();
        if (n == 0) {
            return NIL;
        }
        ScriptValue h = e.at(0);
        if (h.type != ScriptValue.TYPE_SYMBOL) {
            throw new RuntimeException("not a function: " + h);
        }
        int op = h.id;
        ScriptValue r = NIL;
        switch (op) {
        case IF:
            arity(e, 3, 4);
            // The condition is evaluated once and only the chosen branch runs.
            return eval(e.at(1)).type != ScriptValue.TYPE_NONE ? eval(e.at(2)) : n > 3 ? eval(e.at(3)) : NIL;
        case SET:
            arity(e, 3, 3);
            if (e.at(1).type != ScriptValue.TYPE_SYMBOL || e.at(1).id != 0) {
                throw new RuntimeException("set: bad name " + e.at(1));
            }
            String name = (String)e.at(1).value;
            ScriptValue v = eval(e.at(2));
            ScriptValue cell = variables.find(name);
            if (cell == null) {
                cell = new ScriptValue(ScriptValue.TYPE_NONE, name, null);
                variables.add(cell);
            }
            cell.set(v.type, name, v.value);
            // The cell itself, live like a symbol's value.
            return cell;
        case BEGIN:
            for (int i = 1; i < n; i++) {
                r = eval(e.at(i));
            }
            return r;
        case DEFUN:
            // A defun below top level is never registered and evaluates to nil.
            return NIL; // registered by execute
        case NOT:
            arity(e, 2, 2);
            return eval(e.at(1)).type == ScriptValue.TYPE_NONE ? TRUE : NIL;
        case AND:
        case OR:
            // Returns the last value evaluated, not 1: (or nil 5) is 5, (and 1 nil 3) is nil
            // without evaluating 3, (and) is 1 and (or) is nil.
            r = op == AND ? TRUE : NIL;
            for (int i = 1; i < n && (r.type == ScriptValue.TYPE_NONE) == (op == OR); i++) {
                r = eval(e.at(i));
            }
            return r;
        case 0:
            return callFunction(e, (String)h.value);
        }
        // Ids 1 to 7 have returned, so 8 to 13 are the comparisons.
        if (op <= NE) {
            arity(e, 3, 3);
            ScriptValue a = eval(e.at(1));
            a = new ScriptValue(a.type, null, a.value); // the value read first, not the live variable
            ScriptValue b = eval(e.at(2));
            boolean t;
            if (a.type == ScriptValue.TYPE_INT && b.type == ScriptValue.TYPE_INT) {
                int x = ((Integer)a.value).intValue();
                int y = ((Integer)b.value).intValue();
                t = op == LT ? x < y : op == GT ? x > y : op == EQ ? x == y
                    : op == LE ? x <= y : op == GE ? x >= y : x != y;
            } else if (op == EQ || op == NE) {
                // Different types are never equal: (= 1 "1") is nil, (= nil nil) is 1.
                t = (a.type == b.type && (a.value == null ? b.value == null : a.value.equals(b.value))) == (op == EQ);
            } else {
                throw new RuntimeException(h + ": not ints: " + a + ", " + b);
            }
            return t ? TRUE : NIL;
        }
        // (+ 5) is 5 and (- 5) is -5; operands run left to right and each must be an int.
        arity(e, 2, Integer.MAX_VALUE);
        int x = toInt(eval(e.at(1)), h);
        if (n == 2 && op == SUB) {
            x = -x;
        }
        for (int i = 2; i < n; i++) {
            int y = toInt(eval(e.at(i)), h);
            // Java int arithmetic: overflow wraps, division truncates toward zero ((/ -7 2) is
            // -3), and dividing by 0 throws ArithmeticException.
            x = op == ADD ? x + y : op == SUB ? x - y : op == MUL ? x * y : x / y;
        }
        return new ScriptValue(ScriptValue.TYPE_INT, null, new Integer(x));
    }

    private ScriptValue callFunction(ScriptValue e, String name) {
        // Looked up at call time, so a function bound after check still resolves.
        ScriptValue f = functions.find(name);
        if (f == null) {
            throw new RuntimeException("unknown function " + name);
        }
        int n = e.size();
        // natives read params[1] unchecked: always pass at least one argument slot
        ScriptValue[] params = new ScriptValue[n < 2 ? 2 : n];
        params[0] = new ScriptValue();
        for (int i = 1; i < params.length; i++) {
            // Arguments are evaluated left to right before the call and copied without a name, so
            // a callee writing into params leaves the caller's variables alone. (f a b) gives
            // length 3; (f) gives 2 with params[1] nil.
            ScriptValue a = i < n ? eval(e.at(i)) : NIL;
            params[i] = new ScriptValue(a.type, null, a.value);
        }
        f.invoke(params);
        return params[0];
    }

    private static void arity(ScriptValue e, int min, int max) {
        if (e.size() < min || e.size() > max) {
            throw new RuntimeException(e.at(0) + ": wrong number of arguments");
        }
    }

    private static int toInt(ScriptValue v, ScriptValue op) {
        if (v.type != ScriptValue.TYPE_INT) {
            throw new RuntimeException(op + ": not an int: " + v);
        }
        return ((Integer)v.value).intValue();
    }
}
