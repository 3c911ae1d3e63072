// Stand-in for the source compiler of the outside Lua VM script.lua.core.compiler.source: LuaJ's LuaC.
package script.lua.core.compiler.source;

import java.io.IOException;
import java.io.InputStream;

import org.luaj.vm2.compiler.LuaC;

import script.lua.core.vm.DataNode;
import script.lua.core.vm.LuaChunk;

public class LuaSourceParser {
	public static LuaChunk parse(InputStream in, String chunkName, DataNode env) throws IOException {
		return new LuaChunk(LuaC.instance.compile(in, chunkName), env);
	}
}
