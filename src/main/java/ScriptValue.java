import java.util.Vector;

/**
 * A script cell: a typed value with an optional name. A cell can also hold a list of
 * cells (add/find), used for variable and function tables and for parsed expressions.
 */
public class ScriptValue {
    public static final int TYPE_NONE = 0;     // false / nil; every other type counts as true
    public static final int TYPE_INT = 1;      // value is an Integer
    public static final int TYPE_STRING = 2;   // value is a String
    static final int TYPE_LIST = 3;            // parsed (expression ...), elements in items
    static final int TYPE_SYMBOL = 4;          // parsed bare word: value is the word, id its special form
    static final int TYPE_NATIVE = 5;          // native function: value is the ScriptObject, id the call id
    static final int TYPE_FUNCTION = 6;        // defun: value is the owning Script, items the defun form

    public int type;
    public String name;
    public Object value;
    int id;
    Vector items;

    public ScriptValue() {
    }

    public ScriptValue(int type, String name, Object value) {
        set(type, name, value);
    }

    /** Changes this cell in place. */
    public void set(int type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /** Appends a cell to this cell's list. */
    public void add(ScriptValue v) {
        if (items == null) {
            items = new Vector();
        }
        items.addElement(v);
    }

    int size() {
        return items == null ? 0 : items.size();
    }

    ScriptValue at(int i) {
        return (ScriptValue)items.elementAt(i);
    }

    /** Returns the cell named name in this list, also searching unnamed lists added to it, or null. */
    public ScriptValue find(String name) {
        for (int i = 0; i < size(); i++) {
            ScriptValue e = at(i);
            if (name.equals(e.name)) {
                return e;
            }
            if (e.name == null && e.items != null && e.type != TYPE_LIST) {
                ScriptValue r = e.find(name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A native function cell: calling it calls target.onScriptCall(id, params). */
    public static ScriptValue bind(String name, ScriptObject target, int id) {
        ScriptValue v = new ScriptValue(TYPE_NATIVE, name, target);
        v.id = id;
        return v;
    }

    /** Calls this function; params[0] receives the result. Errors are reported, not thrown. */
    public void call(ScriptValue[] params) {
        try {
            invoke(params);
        } catch (Throwable t) {
            Script.report("in " + name, t);
        }
    }

    void invoke(ScriptValue[] params) {
        if (type == TYPE_NATIVE) {
            ((ScriptObject)value).onScriptCall(id, params);
        } else if (type == TYPE_FUNCTION) {
            ((Script)value).apply(this, params);
        } else {
            throw new RuntimeException(name + " is not a function");
        }
    }

    public String toString() {
        return type == TYPE_NONE ? "nil" : type == TYPE_LIST ? "(...)" : String.valueOf(value);
    }
}
