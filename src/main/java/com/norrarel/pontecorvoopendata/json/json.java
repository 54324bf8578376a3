package com.norrarel.pontecorvoopendata.json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the open-data server. Every call shares one cookie store, so a login holds for the
 * calls that follow until logout drops it.
 */
public class json {

	private static final String DATA = "data";
	private static final int TIMEOUT = 15000;

	private static CookieManager cookieManager = new CookieManager();

	/**
	 * GET of a JSON object. Returns null when the call fails or the answer is not a JSON object,
	 * as the plain RESULT_KO of a refused login.
	 */
	public static JSONObject getJSONfromURL(String url) {
		return oggetto(richiesta(url, null));
	}

	/**
	 * POST of the pairs as form fields, answered by a JSON object; null as for getJSONfromURL.
	 */
	public static JSONObject getJSONfromURLV(String url, List<NameValuePair> nameValuePairs) {
		return oggetto(getJSONToURLV(url, nameValuePairs));
	}

	private static JSONObject oggetto(String res) {
		if (res == null)
			return null;
		try {
			return new JSONObject(res);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * POST of the pairs as form fields. Returns the body of the answer, or null when the call
	 * fails.
	 */
	public static String getJSONToURLV(String url, List<NameValuePair> nameValuePairs) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair item : nameValuePairs) {
				if (body.length() > 0)
					body.append("&");
				body.append(URLEncoder.encode(item.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(item.getValue() != null ? item.getValue() : "", "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return richiesta(url, body.toString());
	}

	/**
	 * Opens the session of the user; true when the server accepts email and password.
	 */
	public static boolean login(String url, String user, String password) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", user));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		return getJSONfromURLV(url, nameValuePairs) != null;
	}

	/**
	 * True when the current session is logged in.
	 */
	public static boolean verificaLogin(String url) {
		JSONObject res = getJSONfromURL(url);
		return res != null && res.optBoolean(DATA, false);
	}

	/**
	 * Drops the session.
	 */
	public static void logout() {
		cookieManager.getCookieStore().removeAll();
	}

	/**
	 * GET when post is null, otherwise POST of the form body. Returns the body of a 200 answer,
	 * or null when the call fails.
	 */
	static String richiesta(String url, String post) {
		HttpURLConnection conn = null;
		try {
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			Map<String, List<String>> cookies = cookieManager.get(uri, new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> item : cookies.entrySet()) {
				for (String value : item.getValue())
					conn.addRequestProperty(item.getKey(), value);
			}
			if (post != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(post.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			cookieManager.put(uri, conn.getHeaderFields());
			if (code != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buffer.write(b, 0, n);
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
