/*
 * Posts form-encoded pairs to SERVER_URL plus a service name and parses the reply as JSON,
 * returning null on any failure. abortHttp may run on another thread. It sets a volatile flag that
 * upLoadPost checks before connecting and after reading. It also disconnects the current
 * connection, so a blocked read fails and the catch returns null. HttpGetData uses readAll as
 * well.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @ClassName HttpPostData
 * @Desc 向服务器POST表单数据，返回JSON；失败或取消时返回null
 */
public class HttpPostData {

	private String wsName;
	private List<BasicNameValuePair> params;
	private volatile HttpURLConnection conn;
	private volatile boolean aborted = false;

	public HttpPostData(String wsName, List<BasicNameValuePair> params) {
		this.wsName = wsName;
		this.params = params;
	}

	public JSONObject upLoadPost() {
		try {
			StringBuilder body = new StringBuilder();
			// Builds name=value pairs joined by '&', both parts UTF-8 URL-encoded. A null value
			// leaves just "name=", so the pairs (a,"1 2") and (b,null) give "a=1+2&b=".
			for (BasicNameValuePair pair : params) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			if (aborted) return null;
			conn = (HttpURLConnection) new URL(CommInterface.SERVER_URL + wsName).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			String text = readAll(conn.getInputStream());
			// An abort that arrives after the body was read still yields null rather than a parsed
			// object.
			return aborted ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 取消正在进行的请求，upLoadPost随即返回null */
	public void abortHttp() {
		aborted = true;
		// The volatile field is read once into a local, so the null check and the disconnect act
		// on the same connection.
		HttpURLConnection c = conn;
		if (c != null) c.disconnect();
	}

	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
		in.close();
		// Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is split
		// across two 4096-byte reads.
		return bytes.toString("UTF-8");
	}
}
