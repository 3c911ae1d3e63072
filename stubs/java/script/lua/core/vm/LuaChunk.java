// Stand-in for the loaded-chunk type of the outside Lua VM script.lua.core.vm: a LuaJ closure over its environment.
package script.lua.core.vm;

import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.Prototype;

public class LuaChunk {
	final LuaClosure closure;

	public LuaChunk(Prototype prototype, DataNode env) {
		this.closure = new LuaClosure(prototype, env.table);
	}
}
