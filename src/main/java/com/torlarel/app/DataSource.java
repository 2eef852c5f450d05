package com.torlarel.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Blocking HTTP GETs. On Android, a call from the main thread throws NetworkOnMainThreadException.
 */
public class DataSource {
	
	private static final DataSource sInstance = new DataSource();
	
	public static DataSource getInstance() {
		return sInstance;
	}
	
	/**
	 * GET on the settings' server. With addAppCode the app code is appended when the url has
	 * none; each map's entries follow as query parameters. Returns the body, or null when the
	 * request fails.
	 */
	public String getData(String url, boolean addAppCode, Map<String, String>... params) {
		AppCore core = AppCore.getInstance();
		try {
			// The parameter is skipped when the url already carries app_code, so it is not added
			// twice.
			if (addAppCode && !url.contains("app_code=")) {
				url = appendParam(url, "app_code", core.getCachingManager().getAppCode());
			}
			for (Map<String, String> map : params) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					url = appendParam(url, entry.getKey(), entry.getValue());
				}
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		byte[] body = getBytes(core.getAppSettings().getServerUrl() + url);
		return body == null ? null : new String(body, Charset.forName("UTF-8"));
	}
	
	/**
	 * GET on a full url; the body, or null when the request fails.
	 */
	public static byte[] getBytes(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			// Any status other than 200 counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return on a non-200 status.
				connection.disconnect();
			}
		}
	}
	
	private static String appendParam(String url, String name, String value) throws UnsupportedEncodingException {
		// The separator depends on the url's end: "a" gives "a?k=v", "a?x=1" gives "a?x=1&k=v",
		// and "a?" or "a?x=1&" get no separator.
		String separator = url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
		// The name and the value are both form-encoded, so a space becomes "+".
		return url + separator + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
	}
}
