/*
 * Performs the HTTP exchanges and keeps connection state in static fields. Each call first sets
 * connectUrl, optionally rewriting it through a fixed proxy address. It then builds headers from
 * device ids, the session id, the persisted terminal user id and an encrypted key seed, and posts
 * through HttpUtil. Response headers are parsed back into the same statics (sessionId,
 * responseCompressed, contentType, keyExchangeValue), and the body is decompressed when flagged.
 * The public entry points that send requests are static synchronized, so they share the class lock
 * and their header parsing cannot interleave; callers read contentType right after a call returns.
 */
package com.midario.framework;

import android.text.TextUtils;
import android.util.Log;

import com.midario.pos.hp.StringResourceIds;
import com.midario.zztong.hp.log.Logger;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.Header;

import script.lua.core.vm.DataNode;
import util.io.compress.zip.Decompressor;

public class NetworkSender {
	/**
	 * Holds the content kind of the last response: 3 when a response has headers but no
	 * X-HPContentType, 2 for data/binary, 4 for file. It keeps its old value when a response has
	 * no headers at all.
	 */
	static byte contentType = 0;

	private static String connectUrl = null; //表示实际连接的服务器地址
	private static String onlineHost = null;

	private static String sessionId; //sessionid

	/**
	 * Set from X-HPKeyExchange in a reply; buildRequestHeaders resets it to null whenever it sends
	 * a seed, so null after the reply means the exchange got no answer.
	 */
	private static String keyExchangeValue = null;
	/**
	 * True when the last built headers carried a seed; it gates the failed-exchange check in
	 * request and the setKeyExchange call in parseResponseHeaders.
	 */
	private static boolean keyExchangeEnabled = false;

	/** 地址模式, 2 表示经 10.0.0.172:80 代理访问，其余直接访问原地址 */
	private static byte defaultUrlMode = 1;
	protected static byte urlMode = defaultUrlMode;

	/**
	 * Updated only when a reply carries X-HPCompressed, so a reply without that header is
	 * decompressed according to the previous one.
	 */
	private static boolean responseCompressed = false;
	
	public static boolean sendEnabled = true;

	public static Hashtable<String, Object> connect(String path, Hashtable<String, String> params) {
		return connectDo(path, params);
	}

	/**
	 * Follows the same steps as request but sends the bytes as multipart with imgParams, and skips
	 * the failed key-exchange check.
	 */
	public static synchronized Hashtable<String, Object> uploadPic(String path, Hashtable<String, String> imgParams, byte[] data) {
		Logger.info("uploadPic2Server","connectDo");
		setBaseUrl(path);

		Hashtable<String, String> reqHeaders = buildRequestHeaders();
		for(String key : reqHeaders.keySet()) {
			Logger.info("reqHeader", key + ":" + reqHeaders.get(key));
		}
		Hashtable<String, Object> result = HttpUtil.postMultipart(connectUrl, reqHeaders, imgParams, 60000, data);
		Header[] respHeader2Array = (Header[]) result.get("respHeaders");
		Hashtable<String, String> respHeaders = parseResponseHeaders(respHeader2Array);
		for(String key : respHeaders.keySet()) {
			Logger.info("respHeader", key + ":" + respHeaders.get(key));
		}

		// The raw Header[] under respHeaders is replaced with the parsed name-to-value table,
		// which is what callers see.
		result.put("respHeaders", respHeaders);

		byte[] data1 = (byte[]) result.get("respData");
		// If decompression throws, the compressed bytes stay in respData unchanged.
		if(responseCompressed) {
			try {
				data1 = Decompressor.decompress(data1);
				result.put("respData", data1);
			} catch (IOException e) {
			}
		}
		Logger.info("postResp", "connectUrl: " + connectUrl);
		try {
			Logger.info("post", "data: " + (new String(data1, "UTF-8")) + ":end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 数据交互
	private static Hashtable<String, Object> request(Hashtable<String, String> params) {
		// connectUrl must already be set; connectDo calls setBaseUrl just before this.
		Hashtable<String, String> reqHeaders = buildRequestHeaders();
		for(String key : reqHeaders.keySet()) {
			Logger.info("reqHeader", key + ":" + reqHeaders.get(key));
		}
		Hashtable<String, Object> result = HttpUtil.postForm(connectUrl, reqHeaders, params, 60000);
		Header[] respHeader2Array = (Header[]) result.get("respHeaders");
		Hashtable<String, String> respHeaders = parseResponseHeaders(respHeader2Array);
		for(String key : respHeaders.keySet()) {
			Logger.info("respHeader", key + ":" + respHeaders.get(key));
		}
		// Runs after parseResponseHeaders, so keyExchangeValue reflects this reply. When a seed
		// was sent but no key came back, a 200 or 206 becomes code -2 with a localized data-error
		// message, unless the server already gave a message.
		if(keyExchangeEnabled && keyExchangeValue == null) {
			int code = (Integer) result.get("respCode");
			if(code == 200 || code == 206) {
				Logger.error("connectDoUrl", "exchange key failed");
				result.put("respCode", -2);
				if(TextUtils.isEmpty((String) result.get("respErrMsg"))) {
					result.put("respErrMsg", ClientEngine.getInstance().getString(StringResourceIds.dataerror));
				}
			}
		}

		result.put("respHeaders", respHeaders);

		byte[] data = (byte[]) result.get("respData");
		if(responseCompressed) {
			try {
				data = Decompressor.decompress(data);
				result.put("respData", data);
			} catch (IOException e) {
			}
		}
		Logger.info("postResp", "connectUrl: " + connectUrl);
		try {
			Logger.info("post", "data: " + (new String(data, "UTF-8")) + ":end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解释http请求返回的http头
	 * @param headers
	 * @return
	 */
	private static Hashtable<String, String> parseResponseHeaders(Header[] headers) {
		Hashtable<String, String> resphds = new Hashtable<String, String>();
		if (headers != null) {
			// Reset for every response that has headers, so an earlier 2 or 4 does not carry over
			// to a reply lacking X-HPContentType.
			contentType = 3; // 默认contentType
			for (int i = 0; i < headers.length; i++) {
				String headerName = headers[i].getName(); // 在HTTP中，不区分大小写，Content-Type与content-type是一样的
				String headerValue = headers[i].getValue();
				// session信息
				if (headerName.compareTo("X-HPSessionID") == 0) {
					// Replaced by whatever the server sends; an empty value makes hasSessionId
					// report false.
					NetworkSender.sessionId = headerValue;
				}
				// 压缩信息
				if (headerName.compareTo("X-HPCompressed") == 0) {
					// Any value other than exactly true turns compression off.
					if (headerValue.compareTo("true") == 0) {
						NetworkSender.responseCompressed = true;
					} else {
						NetworkSender.responseCompressed = false;
					}
				}
				// 内容信息
				else if (headerName.compareTo("X-HPContentType") == 0) {
					if (headerValue.compareTo("data/binary") == 0) {
						contentType = 2;
					} else if (headerValue.compareTo("file") == 0) {
						contentType = 4;
					} else {
						contentType = 3;
					}
				}
				// 长度信息
				else if (headerName.compareTo("X-HPDataLength") == 0) {
				}
				// 缓存信息
				else if (headerName.compareTo("X-HPCache") == 0) {
					if (headerValue.compareTo("persistent") == 0) {
					}
				}
				else if(headerName.compareTo("X-HPTerminalUserID") == 0) {
					// Persisted so buildRequestHeaders sends it back on each later request.
					ClientEngine.getInstance().savePersisted("X-HPTerminalUserID", headerValue);
				}
				else if(headerName.compareTo("X-HPSignature") == 0) {
				}
				else if(headerName.compareTo("X-HPKeyExchange") == 0) {
					keyExchangeValue = headerValue;
				}
				// Every header, recognized or not, is copied into the returned table; a repeated
				// name keeps its last value.
				resphds.put(headerName, headerValue);
			}
		}
		if(keyExchangeEnabled) {
			// Called even when no exchange header arrived, in which case null is passed on.
			AmountFormatter.getInstance().setKeyExchange(keyExchangeValue);
		}
		return resphds;
	}

	/**
	 * Returns at once; the task calls the activity's setRequest once the reply is in.
	 */
	public static void connectAsync(BaseActivity context, String url, Hashtable<String, String> params, boolean showProgress) {
		new ActivityPostTask(url, params, context, showProgress).execute();
	}

	public static void connectUrlAsync(BaseActivity context, String url, String query, boolean showProgress) {
		new ActivityUrlTask(url, query, context, showProgress).execute();
	}

	public static void connectAsyncCallback(NetResponseCallback callback, String url, Hashtable<String, String> params) {
		new CallbackPostTask(url, params, callback).execute();
	}

	private static void setBaseUrl(String path)
	{
		// path is joined directly onto ClientEngine.serverUrl, with no separator added.
		String baseUrl = ClientEngine.serverUrl + path;
		calculateUrl(baseUrl);
	}

	// 当返回结果中出现S131时，清空交换的秘钥
	static void checkSessionExpired(Hashtable<String, Object> result, boolean isJson) {
		// Each missing piece (result, body, parsed table, responseCode) ends the check quietly;
		// the body is fully parsed only to read responseCode.
		if(result == null) {
			return;
		}
		byte[] data = (byte[]) result.get("respData");
		if(data == null) {
			return;
		}
		DataNode dataTable = ResponseParser.parseLuaTableMode(data, isJson);
		if(dataTable == null) {
			return;
		}
		Object responseCode = dataTable.getValue("responseCode");
		if(responseCode == null) {
			return;
		}
		// A numeric code arrives as a Double and becomes text such as 131.0, so only a string
		// responseCode can match S131; other types give null and stop the check.
		String respCode = responseCode instanceof Double ? String.valueOf(responseCode) :
			(responseCode instanceof String ? (String) responseCode : null);
		if(TextUtils.isEmpty(respCode)) {
			return;
		}
		if("S131".equals(respCode)) {
			AmountFormatter.getInstance().setKeyExchange((String) null);
		}
	}
	public static boolean hasSessionId()
	{
		return !TextUtils.isEmpty(sessionId);
	}

	static synchronized Hashtable<String, Object> connectDoUrl(
			String url, String query) {
		Logger.error("connectDoUrl", "connectDoUrl");
		// url is used as given, not prefixed with serverUrl as connectDo's path is.
		calculateUrl(url);
		return connectDoWithData(query);
	}

	private static void calculateUrl(String url) {
		Log.i("TAG","TAG calculateUrl ");
		if(urlMode == 2) {
			String prefix = url.startsWith("http://") ? "http://" : "https://";
			int end = prefix.length();
			int next = url.indexOf("/", end);
			if(next < 0) {
				next = url.length();
			}
			onlineHost = url.substring(end, next);
			connectUrl = prefix + "10.0.0.172:80" + url.substring(next);
		}
		else {
			// Clearing onlineHost keeps a previous host out of X-Online-Host.
			onlineHost = null;
			connectUrl = url;
		}
	}

	// 设置HTTP请求所需要的Headers
	private static Hashtable<String, String> buildRequestHeaders() {
		// Built fresh for each request from the current engine and static state; null or empty ids
		// are left out rather than sent blank.
		Hashtable<String, String> reqHeaders = new Hashtable<String, String>();
		String imei = ClientEngine.getInstance().getImei();
		String mac = ClientEngine.getInstance().getMacAddress();
		// 设备IMEI
		if (!TextUtils.isEmpty(imei)) {
			reqHeaders.put("X-HPIMEI", imei);
		}
		// 设备MAC
		if (!TextUtils.isEmpty(mac)) {
			reqHeaders.put("X-HPMAC", mac);
		}

		// 设置设备的唯一标识号
		String UDID = ClientEngine.getInstance().getDeviceUdid();
		if(!TextUtils.isEmpty(UDID))
		 {
		 	reqHeaders.put("X-HPTUDID", UDID);
		 }
		Logger.info("X-HPTUDID", UDID);
		// 再线host
		if(onlineHost != null) {
			reqHeaders.put("X-Online-Host", onlineHost);
		}

		// sessionid
		if (sessionId != null) {
			reqHeaders.put("X-HPSessionID", sessionId);
		}

		// 增加版本号
		reqHeaders.put("X-HPVersion", ClientEngine.serverName);
		reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeaders.put("Connection", "Keep-Alive");
		
		// 用户id
		String savepid = (String) ClientEngine.getInstance().loadPersisted("X-HPTerminalUserID");
		// Left out until some response has carried X-HPTerminalUserID.
		if(savepid != null) {
			reqHeaders.put("X-HPTerminalUserID", savepid);
		}


		//秘钥
		String seedstr = AmountFormatter.getInstance().getSeed();
		Logger.info("treateReqHeader", "seedstr:" + (seedstr != null ? "***" : null));
		// Sending a seed arms key exchange and clears the previous reply value, so
		// parseResponseHeaders and request can tell whether this response answered it.
		if(seedstr != null) {
			keyExchangeEnabled = true;
			keyExchangeValue = null;

			byte[] sendKey = null;
			try {
				sendKey = seedstr.getBytes("UTF-8");
			} catch (Exception e) {
				sendKey = seedstr.getBytes();
			}
			// The header value is the fixed prefix joined by a bar to the encrypted UTF-8 bytes of
			// the seed.
			reqHeaders.put("X-HPKeyExchange", "testrsaid|" + AmountFormatter.getInstance().encrypt(sendKey));
		}
		else {
			keyExchangeEnabled = false;
		}

		return reqHeaders;
	}

	/**
	 * Follows the same header, decompress and logging steps as request, but sends the query string
	 * as the raw body and skips the failed key-exchange check.
	 */
	private static Hashtable<String, Object> connectDoWithData(String query) {
		Hashtable<String, String> reqHeaders = buildRequestHeaders();
		for(String key : reqHeaders.keySet()) {
			Logger.info("reqHeader", key + ":" + reqHeaders.get(key));
		}
		Hashtable<String, Object> result = HttpUtil.postRaw(connectUrl, reqHeaders, query, 60000);
		Header[] respHeader2Array = (Header[]) result.get("respHeaders");
		Hashtable<String, String> respHeaders = parseResponseHeaders(respHeader2Array);
		for(String key : respHeaders.keySet()) {
			Logger.info("respHeader", key + ":" + respHeaders.get(key));
		}

		result.put("respHeaders", respHeaders);
		byte[] data = (byte[]) result.get("respData");
		if(responseCompressed) {
			try {
				data = Decompressor.decompress(data);
				result.put("respData", data);
			} catch (IOException e) {
			}
		}
		Logger.info("postResp", "connectUrl: " + connectUrl);
		try {
			Logger.info("post", " " + (new String(data, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	static synchronized Hashtable<String, Object> connectDo(String path, Hashtable<String, String> params) {
		Logger.error("connectDo", "connectDo");
		// setBaseUrl must run first, because request posts to the static connectUrl it sets; both
		// run under the class lock.
		setBaseUrl(path);
		return request(params);
	}
}
