/*
 * Turns response bodies into DataNode tables by running them in a fresh LuaRuntime and reading
 * back the global named data. Text bodies are compiled as Lua source; when isJson is true the
 * bytes are loaded as a binary chunk instead. The array helpers map numeric keys starting at 1
 * onto zero-based Vector slots and leave null gaps where indexes are missing.
 */
package com.midario.framework;

import android.util.Log;

import com.midario.zztong.hp.log.Logger;

import script.lua.core.compiler.source.LuaSourceParser;
import script.lua.core.vm.DataNode;
import script.lua.core.vm.LuaBinaryLoader;
import script.lua.core.vm.LuaChunk;
import script.lua.core.vm.LuaRuntime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public class ResponseParser {

	/**
	 * An IOException is only printed, so a load failure returns a null chunk and the caller's
	 * catch handles whatever executing it throws.
	 */
	private static LuaChunk parseWithEncoding(byte[] bytes, boolean isJson, LuaRuntime runtime, String chunkName) {
		LuaChunk chunk = null;
		try {
			if(isJson) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				chunk = LuaBinaryLoader.load(bais, runtime.getGlobals());
			}
			else {
				ByteArrayInputStream is = new ByteArrayInputStream(bytes);
				chunk = LuaSourceParser.parse(is, chunkName, runtime.getGlobals());
			}

		} catch (IOException e) { e.printStackTrace(); }
		return chunk;
	}

	/**
	 * 子table
	 * @param table 根table
	 * @param key 子table的键
	 * @return 子table
	 */
	public static DataNode getSubTable(DataNode table, Object key) {
		if(table == null) {
			return null;
		}
		Object valObj = table.getValue(key);
		if(valObj != null && valObj instanceof DataNode) {
			return (DataNode) valObj;
		}
		return null;
	}
	public static DataNode parseLuaTable(byte[] data) {
		return parseLuaTableMode(data, false);
	}
	public static DataNode parseLuaTableMode(byte[] data, boolean isJson) {
		return parseLuaTableWith(data, isJson, "stringToLuaTable");
	}
	private static DataNode parseLuaTableWith(byte[] data, boolean isJson, String chunkName) {
		DataNode result = null;
		// A new runtime per call keeps globals from earlier parses out of the result; the result
		// is null when data is absent, is not a table, or anything throws.
		LuaRuntime runtime = new LuaRuntime();
		try {
			LuaChunk chunk = parseWithEncoding(data, isJson, runtime, chunkName);
			runtime.execute(chunk, null, null, null);
			// 选出数据
			DataNode globals = runtime.getGlobals();
			result = getSubTable(globals, "data");

		} catch (Exception e) {
			Logger.errorWithStack("LuaTable", "", e);
		}
		return result;
	}

	public static void logTable(DataNode table) {
		if(table == null) {
			return;
		}
		Object key = null;
		// Nested tables are logged recursively; only leaf entries produce lines, and a nested
		// table's own key is not printed.
		while((key = table.next(key)) != null) {
			Object child = table.getValue(key);
			if(child instanceof DataNode) {
				logTable((DataNode) child);
			}
			else {
				Logger.debug("shangcheng", key + ": " + table.getValue(key));
			}
		}
	}
	/**
	 * 将table的数值型键类型转换为容器
	 * 假设键是从1开始
	 * @param table
	 * @return
	 */
	public static Vector toVector(DataNode table) {
		if(table == null) {
			return null;
		}
		Vector<Object> vecResult = new Vector<Object>();
		Object key = null;
		while((key = table.next(key)) != null) {
			if(key instanceof Double) {
				// Example: keys 1.0 and 3.0 give a Vector of size 3 whose slot 1 stays null;
				// fractional keys are truncated toward zero.
				int idxKey = (int) LuaRuntime.toNumber(key) - 1;
				Object value = table.getValue(key);
				if(value == null) {
					continue;
				}
				if(vecResult.size() <= idxKey) {
					vecResult.setSize(idxKey + 1);
				}
				vecResult.setElementAt(value, idxKey);
			}
		}
		return vecResult;
	}
	public static String tableToString(DataNode table)
	{
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		Object key = null;
		while((key = table.next(key)) != null) {
			// Numeric keys are skipped here and printed afterwards from toVector, in index order
			// and without keys; gaps print as null.
			if(key instanceof Double) {
				continue;
			}
			buff.append(key).append("=");
			Object value = table.getValue(key);
			if(value instanceof DataNode) {
				buff.append(tableToString((DataNode) value));
			} else if(value instanceof String) {
				buff.append("\"").append(value).append("\"");
			} else {
				buff.append(value);
			}
			buff.append(",");
		}
		Vector<?> vec = toVector(table);
		Object value;
		for(int x = 0; x < vec.size(); x++) {
			value = vec.elementAt(x);
			if(value instanceof DataNode) {
				buff.append(tableToString((DataNode) value));
			} else if(value instanceof String) {
				buff.append("\"").append(value).append("\"");
			} else {
				buff.append(value);
			}
			buff.append(",");
		}
		buff.append("}");
		Log.d("LuaTable", buff.toString());
		return buff.toString();
	}

	public static Vector<DataNode> getSubTables(DataNode table) {
		if(table == null) {
			return null;
		}
		Vector<DataNode> vecResult = new Vector<DataNode>();
		Object key = null;
		while((key = table.next(key)) != null) {
			// Uses the same index mapping as toVector, but non-table values are dropped as well as
			// nulls, so their slots stay null.
			if(key instanceof Double) {
				int idxKey = (int) LuaRuntime.toNumber(key) - 1;
				DataNode value = getSubTable(table, key);
				if(value == null) {
					continue;
				}
				if(vecResult.size() <= idxKey) {
					vecResult.setSize(idxKey + 1);
				}
				vecResult.setElementAt(value, idxKey);
			}
		}
		return vecResult;
	}
}
