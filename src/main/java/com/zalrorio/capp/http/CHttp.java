/*
 * Fetches a URL's body over HttpURLConnection and returns it as text, on the calling thread.
 */
package com.zalrorio.capp.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单的HTTP请求, blocking; call it off the main thread.
 */
public class CHttp {

	/** The body of a GET as UTF-8 text, or null on any failure. */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// try-with-resources closes the stream, and an HTTP error status makes getInputStream
			// throw, so it ends as null.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				// The bytes are decoded as UTF-8 whatever charset the response declares.
				return new String(body.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure, including a malformed URL, gives null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
