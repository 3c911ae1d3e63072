// Stand-in for the state of the outside Lua VM script.lua.core.vm: LuaJ globals with the base, string, table and
// math libraries (no io/os), which runs loaded chunks.
package script.lua.core.vm;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.MathLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;

public class LuaRuntime {
	private final Globals globals;
	private final DataNode globalsNode;

	public LuaRuntime() {
		globals = new Globals();
		globals.load(new BaseLib());
		globals.load(new PackageLib());
		globals.load(new StringLib());
		globals.load(new TableLib());
		globals.load(new MathLib());
		LoadState.install(globals);
		LuaC.install(globals);
		globalsNode = new DataNode(globals);
	}

	public DataNode getGlobals() {
		return globalsNode;
	}

	/** Calls the chunk with up to three arguments and returns its first result. */
	public Object execute(LuaChunk chunk, Object arg1, Object arg2, Object arg3) {
		LuaValue result = chunk.closure.call(DataNode.toLua(arg1), DataNode.toLua(arg2), DataNode.toLua(arg3));
		return DataNode.toJava(result);
	}

	public static double toNumber(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
		return Double.NaN;
	}
}
