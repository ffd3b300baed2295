/*
 * Hashes a string to MD5 hex and posts a URL-encoded form body, blocking until the reply is read.
 * Any failure comes back to the caller as an empty string, never as an exception.
 */
package com.bririlia.sgcraft.guopan.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class HttpRequest
{
	/**
	 * MD5 of the UTF-8 bytes of str, as hex.
	 */
	public static String getMD5Str(String str) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			// Masking with 0xff gives each byte as 0 to 255, so 0x0f prints "0f", -1 prints "ff",
			// and the whole digest is always 32 hex digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * POSTs param as a form body to url and returns the answer's body, or "" when the server can't be reached.
	 */
	public static String sendPost(String url, String param)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each stage waits at most ten seconds. A timeout throws and ends in the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();

			// getInputStream throws for HTTP statuses of 400 and up, so an error reply also yields
			// "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HttpRequest", "post to " + url + " failed: " + e);
			return "";
		}
	}
}
