/*
 * Sends GET and POST requests over HttpURLConnection and returns each response body as one String.
 * The get call and both post forms all go through request. It attaches the stored cookies for the
 * URI and writes a body only when one is given, which also makes the request a POST. It then
 * stores the reply's cookies, checks the status and reads the whole body. Each call blocks until
 * the body has been read.
 */
package com.fenrodex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The one HTTP client of the app. All requests share one cookie store, so a session cookie set by
 * a login goes with every later request until clearCookies. Any failure, including a status other
 * than 2xx, is reported as an IOException.
 */
public class HttpClient {

	private static final String ENCODING = "UTF-8";
	private static final HttpClient instance = new HttpClient();

	/**
	 * Created with the default policy, which accepts cookies only from the server that set them.
	 */
	private final CookieManager cookies = new CookieManager();

	public static HttpClient getInstance() {
		return instance;
	}

	public String get(String url) throws IOException {
		return request(url, null, null);
	}

	public String post(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are URL-encoded as UTF-8 and a null value becomes empty, so name "a
			// b" with a null value is sent as a+b=.
			form.append(URLEncoder.encode(pair.getName(), ENCODING)).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), ENCODING));
		}
		return request(url, "application/x-www-form-urlencoded", form.toString());
	}

	public String post(String url, JSONObject params) throws IOException {
		return request(url, "application/json", params.toString());
	}

	public void clearCookies() {
		cookies.getCookieStore().removeAll();
	}

	private String request(String url, String contentType, String body) throws IOException {
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// CookieManager.get returns header lists keyed by header name; empty lists are skipped
			// so no empty Cookie header is sent.
			for (Map.Entry<String, List<String>> header : cookies.get(uri, connection.getRequestProperties()).entrySet()) {
				if (!header.getValue().isEmpty()) {
					connection.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
				}
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", contentType + "; charset=" + ENCODING);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(ENCODING));
				out.close();
			}
			int status = connection.getResponseCode();
			// Cookies are stored before the status check, so a Set-Cookie on an error reply is
			// kept too.
			cookies.put(uri, connection.getHeaderFields());
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toString(ENCODING);
		} finally {
			connection.disconnect();
		}
	}
}
