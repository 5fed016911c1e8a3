package com.ralvafen.droidtools.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP GET and POST of form data. Both return the response body, or null on any failure
 * (bad URL, no connection, timeout, or a status outside 2xx). They block, so call them off the UI
 * thread, as EKWebQuery does.
 */
public class EKHttp {
	private static final String CHARSET = "UTF-8";

	/**
	 * Milliseconds. EKWebQuery runs on AsyncTask's shared serial executor, so a stalled request
	 * would hold up every other AsyncTask of the app.
	 */
	private static final int
		CONNECT_TIMEOUT = 10000,
		READ_TIMEOUT    = 15000;

	/**
	 * Appends the data to the URL as a query string, after '&' when the URL already has a '?'.
	 */
	public static String httpGet(String url, Map<String, String> data) {
		try {
			String query = encodeData(data);

			if(query.length() > 0) {
				char last = url.charAt(url.length() - 1);
				// A URL that already ends in '?' or '&' takes the query as it is.
				if(url.indexOf('?') < 0)
					url += "?" + query;
				else if(last == '?' || last == '&')
					url += query;
				else
					url += "&" + query;
			}

			return request(url, "GET", null);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Sends the data as an application/x-www-form-urlencoded body.
	 */
	public static String httpPost(String url, Map<String, String> data) {
		try {
			return request(url, "POST", encodeData(data).getBytes(CHARSET));
		} catch(Exception e) {
			return null;
		}
	}

	// -----

	/**
	 * key=value pairs joined with '&', both sides URL-encoded as UTF-8. A null or empty map gives
	 * "", a null value is sent as empty and a null key is left out.
	 */
	private static String encodeData(Map<String, String> data) throws Exception {
		StringBuilder sb = new StringBuilder();

		if(data != null) {
			for(Map.Entry<String, String> e : data.entrySet()) {
				if(e.getKey() == null)
					continue;

				if(sb.length() > 0)
					sb.append('&');

				String value = (e.getValue() == null) ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), CHARSET))
					.append('=')
					.append(URLEncoder.encode(value, CHARSET));
			}
		}

		return sb.toString();
	}

	/**
	 * Sends body (when not null) and reads the whole response as UTF-8. A status outside 2xx gives
	 * null; other failures throw.
	 */
	private static String request(String url, String method, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();

		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);

			if(body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);

				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int status = conn.getResponseCode();
			if(status < 200 || status > 299)
				return null;

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while((read = in.read(buffer)) != -1)
					bytes.write(buffer, 0, read);

				return new String(bytes.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
