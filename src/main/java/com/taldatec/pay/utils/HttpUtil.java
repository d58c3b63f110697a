/*
 * Sends form-encoded POST requests over HttpURLConnection on the calling thread.
 * beginRequestWithPost URL-encodes each value and reports through a callback. postUndecodeClient
 * joins values as given and returns the body. Both go through post, which gives the response text
 * only on HTTP 200 and null otherwise.
 */
package com.taldatec.pay.utils;

import com.taldatec.common.Logger;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtil
{
	public interface RequestCallback
	{
		void onSuccess(String result);

		void onFailed();
	}

	/**
	 * 表单 POST，在调用线程上执行
	 */
	public static void beginRequestWithPost(String url, List<NameValuePair> pairs, RequestCallback callback)
	{
		StringBuilder body = new StringBuilder();
		String result = null;
		try
		{
			for (NameValuePair pair : pairs)
			{
				if (body.length() > 0)
				{
					body.append('&');
				}
				// A null value is sent as an empty value. Names are not encoded, so they must
				// already be form-safe. For example, pairs a="x y" and b=null give "a=x+y&b=".
				body.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			result = post(url, body.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception, a null pairs list included, is printed and leads to onFailed, as does a
		// non-200 response. The callback runs on this same thread.
		if (result != null)
		{
			callback.onSuccess(result);
		}
		else
		{
			callback.onFailed();
		}
	}

	/**
	 * 参数值原样发送（由调用者编码）
	 * 
	 * @return 响应内容，失败为 null
	 */
	public static String postUndecodeClient(String url, Map<String, String> args)
	{
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : args.entrySet())
		{
			if (body.length() > 0)
			{
				body.append('&');
			}
			// Keys and values are appended raw, so a value containing & or = splits into extra
			// fields unless the caller has encoded it.
			body.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try
		{
			return post(url, body.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return HTTP 200 时的响应内容，否则为 null
	 */
	private static String post(String url, String body) throws Exception
	{
		Logger.d("post " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15-second connect and read timeouts limit how long the caller's thread can block on each
		// phase.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// Any status other than 200 gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		// The bytes are gathered first and decoded once, so multi-byte UTF-8 characters split
		// across reads stay intact.
		return bytes.toString("UTF-8");
	}
}
