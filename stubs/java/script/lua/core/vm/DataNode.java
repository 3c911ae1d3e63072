// Stand-in for the table type of the outside Lua VM script.lua.core.vm (no registry serves it): a LuaJ LuaTable.
package script.lua.core.vm;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class DataNode {
	final LuaTable table;

	public DataNode() {
		this(new LuaTable());
	}

	DataNode(LuaTable table) {
		this.table = table;
	}

	/** Value under key: String, Double, Boolean, DataNode, or null when absent. */
	public Object getValue(Object key) {
		if (key == null) {
			return null;
		}
		return toJava(table.get(toLua(key)));
	}

	public void setValue(Object key, Object value) {
		table.set(toLua(key), toLua(value));
	}

	/** Key after key in iteration order; null starts the iteration and marks its end. */
	public Object next(Object key) {
		Varargs entry = table.next(toLua(key));
		return toJava(entry.arg1());
	}

	static Object toJava(LuaValue value) {
		switch (value.type()) {
		case LuaValue.TNIL:
			return null;
		case LuaValue.TNUMBER:
			return Double.valueOf(value.todouble());
		case LuaValue.TSTRING:
			return value.tojstring();
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(value.toboolean());
		case LuaValue.TTABLE:
			return new DataNode((LuaTable) value);
		default:
			return value;
		}
	}

	static LuaValue toLua(Object value) {
		if (value == null) {
			return LuaValue.NIL;
		}
		if (value instanceof DataNode) {
			return ((DataNode) value).table;
		}
		if (value instanceof String) {
			return LuaValue.valueOf((String) value);
		}
		if (value instanceof Number) {
			return LuaValue.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Boolean) {
			return LuaValue.valueOf(((Boolean) value).booleanValue());
		}
		if (value instanceof LuaValue) {
			return (LuaValue) value;
		}
		return LuaValue.valueOf(value.toString());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DataNode && ((DataNode) other).table == table;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(table);
	}
}
