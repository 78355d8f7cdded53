/*
 * Sends the stored JSON text as a URL-encoded json query parameter to FLIGHT_STATUS_URL and parses
 * the reply as a JSONObject. A non-200 status or an I/O failure gives null. A body that is not
 * valid JSON throws JSONException to the caller.
 */
package common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName HttpGetData
 * @Desc 以GET方式查询航班动态服务，失败时返回null
 */
public class HttpGetData {

	private String json;

	public HttpGetData(String json) {
		this.json = json;
	}

	public JSONObject upLoadGet() throws JSONException {
		HttpURLConnection conn = null;
		String text;
		try {
			conn = (HttpURLConnection) new URL(CommInterface.FLIGHT_STATUS_URL + "?json="
					+ URLEncoder.encode(json, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			text = HttpPostData.readAll(conn.getInputStream());
		} catch (java.io.IOException e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
		// Parsing runs after the finally has disconnected, because the whole body is already held
		// in text.
		return new JSONObject(text);
	}
}
