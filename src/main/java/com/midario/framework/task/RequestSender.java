package com.midario.framework.task;

import com.midario.framework.HttpUtil;

import java.util.Hashtable;

/**
 * Posts an XML message to a full URL on the caller's thread.
 */
public class RequestSender {
	private final String xml;
	private final String url;

	public RequestSender(String xml, String url) {
		this.xml = xml;
		this.url = url;
	}

	/** The reply text, or "error" when no reply body arrived. */
	public String send() {
		Hashtable<String, Object> result = HttpUtil.postRaw(url, null, xml, 60000);
		byte[] data = (byte[]) result.get("respData");
		if (data == null) {
			return "error";
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "error";
		}
	}
}
