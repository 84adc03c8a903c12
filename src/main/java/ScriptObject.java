/** Base of objects that expose native functions to level scripts (see ScriptValue.bind). */
public abstract class ScriptObject {

    /**
     * Called when a script calls a native function bound with this object.
     * params[0] is the result slot, params[1..] the arguments (at least one, TYPE_NONE when missing).
     */
    protected void onScriptCall(int id, ScriptValue[] params) {
    }
}
