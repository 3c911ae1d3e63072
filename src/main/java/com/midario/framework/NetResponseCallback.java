package com.midario.framework;

import java.util.Hashtable;

public interface NetResponseCallback {
	/**
	 * success is the reply's format flag that ResponseParser takes (contentType 2); requestParams
	 * may also carry response entries such as "respData".
	 */
	void onNetResponse(String apiName, Hashtable<String, Object>  requestParams, boolean silent, boolean success);

}
