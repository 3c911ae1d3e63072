/*
 * Three blocking HTTP POST helpers on the Apache HttpClient that differ only in how the body is
 * built: a raw string, a URL-encoded form, or a multipart body with one binary part. Each creates
 * a fresh client with the given timeout for both connect and socket read, adds the headers,
 * executes, and shuts the connection manager down in a finally block. Results come back in a
 * Hashtable rather than as exceptions. "respCode" is always present, "respHeaders" and "respData"
 * only for status 200 or 206, and "respErrMsg" only when something threw.
 */
package com.midario.framework;

import android.text.TextUtils;

import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static Hashtable<String, Object> postRaw(String host, Hashtable<String, String> headers, String params, int timeout) {
		final Hashtable<String, Object> responseResult = new Hashtable<String, Object>();
		
		int respStatus = -1;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// The same timeout, in milliseconds, bounds both connecting and each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost request = new HttpPost(host);
			
			if(headers != null && !headers.isEmpty()) {
    			Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();	
    			while(iterator.hasNext()) {
    				Entry<String, String> e = iterator.next();
    				final String key = e.getKey();
    				final String value = e.getValue();
    				request.addHeader(key, value);
    			}
    		}
			
			// An empty or null body sends the POST with no entity.
			if(params != null && !TextUtils.isEmpty(params)) {
				Logger.info("post", "host: " + host);
				Logger.info("post", "params: " + params);
				final byte[] data = params.getBytes("UTF-8");
				request.setEntity(new ByteArrayEntity(data));
			}
			try {
				final HttpResponse response = httpClient.execute(request);
				respStatus = response.getStatusLine().getStatusCode();
				Logger.info("postResp", "StatusCode: " + respStatus);
				responseResult.put("respCode", respStatus);

				// Any other status, such as a 3xx or 4xx, returns only respCode, with no body and
				// no respErrMsg, since nothing threw.
				if(respStatus == 200 || respStatus == 206) {
					responseResult.put("respHeaders", response.getAllHeaders());
					final byte[] responseData = EntityUtils.toByteArray(response.getEntity());
					responseResult.put("respData", responseData);
				}
			} finally {
				// The response body is read before this shutdown, which releases the connection
				// whether execute succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// If the failure came after the status line was read, for example while reading the
			// body, respCode holds that real status; otherwise it stays -1.
			responseResult.put("respCode", respStatus);
			responseResult.put("respErrMsg", e.toString());
		}
		return responseResult;
	}
	
	
	public static Hashtable<String, Object> postForm(String host, Hashtable<String, String> headers, Hashtable<String, String> params, int timeout) {
		final Hashtable<String, Object> responseResult = new Hashtable<String, Object>();
		
		int respStatus = -1;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost request = new HttpPost(host);
			
			if(headers != null && !headers.isEmpty()) {
    			Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();	
    			while(iterator.hasNext()) {
    				Entry<String, String> e = iterator.next();
    				final String key = e.getKey();
    				final String value = e.getValue();
    				request.addHeader(key, value);
    			}
    		}
			
			if(params != null && !params.isEmpty()) {
				Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
				StringBuffer content = new StringBuffer();
				while(iterator.hasNext()) {
    				Entry<String, String> e = iterator.next();
    				final String key = e.getKey();
    				final String value = e.getValue();
        	        // Pairs are joined with '&' and only the values are URL-encoded; keys go as
        	        // given, and order follows Hashtable iteration, not insertion. For example,
        	        // {a: "x y"} becomes "a=x+y".
        	        if (content.length() > 0) {
        	            content.append("&");
        	        }
        	        content.append(key +"="+ URLEncoder.encode(value, "UTF-8"));
				}
				Logger.info("post", "host: " + host);
				Logger.info("post", "params: " + content.toString());
				
				final byte[] data = content.toString().getBytes("UTF-8");
				request.setEntity(new ByteArrayEntity(data));
			}
			try {
				final HttpResponse response = httpClient.execute(request);
				respStatus = response.getStatusLine().getStatusCode();
				Logger.info("postResp", "StatusCode: " + respStatus);
				responseResult.put("respCode", respStatus);

				if(respStatus == 200 || respStatus == 206) {
					responseResult.put("respHeaders", response.getAllHeaders());
					final byte[] responseData = EntityUtils.toByteArray(response.getEntity());
					responseResult.put("respData", responseData);
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			Logger.errorWithStack("postResp", "", e);
			responseResult.put("respCode", respStatus);
			responseResult.put("respErrMsg", e.toString());
		}
		return responseResult;
	}
	
	
	public static Hashtable<String, Object> postMultipart(String host, Hashtable<String, String> headers, Hashtable<String, String> params, int timeout, byte[] data) {
		final Hashtable<String, Object> responseResult = new Hashtable<String, Object>();
		
		int respStatus = -1;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			HttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost request = new HttpPost(host);
			
			// A random UUID serves as the multipart boundary, so it is unlikely to occur inside
			// field values or the data.
			String boundary = UUID.randomUUID().toString();
			
			if(headers != null && !headers.isEmpty()) {
    			Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
    			while(iterator.hasNext()) {
    				Entry<String, String> e = iterator.next();
    				final String key = e.getKey();
    				String value = e.getValue();
    				// The caller's Content-Type value is replaced so the header names this
    				// request's boundary; with no Content-Type key in headers, none is sent.
    				if("Content-Type".equals(key)) {
    					value = "multipart/form-data; boundary=" + boundary;
    				}
    				request.addHeader(key, value);
    			}
    		}
			
			if(params != null && !params.isEmpty()) {
				Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
				Logger.info("post", "host: " + host);
				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				while(iterator.hasNext()) {
    				Entry<String, String> e = iterator.next();
    				final String key = e.getKey();
    				final String value = e.getValue();
    				// Each text field is written as a boundary line, its Content-Disposition
    				// header and a blank line, followed by the value and a CRLF.
    				outputStream.write(multipartFieldHeader(boundary, key).getBytes("UTF-8"));
    				outputStream.write((value + "\r\n").getBytes("UTF-8"));
				}
				// The binary data goes in one part named "pic" with file name "byte" and type
				// application/octet-stream, followed by the closing boundary.
				outputStream.write(multipartFileHeader(boundary, "pic", "byte").getBytes("UTF-8"));
				outputStream.write(data);
				outputStream.write(multipartEnd(boundary).getBytes("UTF-8"));
				
				HttpEntity httpEntity = new ByteArrayEntity(outputStream.toByteArray());
				
				outputStream.close();
				request.setEntity(httpEntity);
			}
			try {
				final HttpResponse response = httpClient.execute(request);
				respStatus = response.getStatusLine().getStatusCode();
				Logger.info("postResp", "StatusCode: " + respStatus);
				responseResult.put("respCode", respStatus);

				if(respStatus == 200 || respStatus == 206) {
					responseResult.put("respHeaders", response.getAllHeaders());
					final byte[] responseData = EntityUtils.toByteArray(response.getEntity());
					responseResult.put("respData", responseData);
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			Logger.errorWithStack("postResp", "", e);
			responseResult.put("respCode", respStatus);
			responseResult.put("respErrMsg", e.toString());
		}
		return responseResult;
	}
	
	
	private static String multipartFieldHeader(String boundary, String field) {
		return "--" + boundary + "\r\n" +
			   "Content-Disposition: form-data; name=\"" + field + "\"\r\n" +
			   "\r\n";
	}
	
	
	private static String multipartFileHeader(String boundary, String field, String filename) {
		return "--" + boundary + "\r\n" +
			   "Content-Disposition: form-data; name=\""+ field +"\"; filename=\""+ filename +"\"\r\n" +
			   "Content-Type: application/octet-stream" + "\r\n" +
			   "\r\n";
	}
	
	
	private static String multipartEnd(String boundary) {
		// The leading CRLF ends the data of the preceding part, and the trailing "--" marks the
		// final boundary.
		return "\r\n--" + boundary +	"--";
	}
}
