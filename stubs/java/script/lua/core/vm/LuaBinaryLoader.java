// Stand-in for the binary-chunk loader of the outside Lua VM script.lua.core.vm: LuaJ's undump.
package script.lua.core.vm;

import java.io.IOException;
import java.io.InputStream;

import org.luaj.vm2.LoadState;
import org.luaj.vm2.Prototype;

public class LuaBinaryLoader {
	public static LuaChunk load(InputStream in, DataNode env) throws IOException {
		Prototype prototype = LoadState.undump(in, "binary");
		if (prototype == null) {
			throw new IOException("not a binary chunk");
		}
		return new LuaChunk(prototype, env);
	}
}
