/*
 * Checks HttpPostData's upLoadPost against TestHelper's server. A form post to init.ws comes back
 * as parsed JSON, while an unreachable address or an earlier abortHttp both give null instead of
 * throwing.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalreria.gzcx.TestHelper;

@RunWith(RobolectricTestRunner.class)
public class HttpPostDataTest {

	private final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	@Before
	public void setUp() {
		TestHelper.startServer();
		params.add(new BasicNameValuePair("city", "苏州"));
		// A parameter with a null value is included and must not stop the post.
		params.add(new BasicNameValuePair("device", null));
	}

	@Test
	public void postsFormAndParsesReply() throws Exception {
		JSONObject res = new HttpPostData("init.ws", params).upLoadPost();
		assertEquals("14℃", res.getJSONObject("weather").getString("tempUp"));
	}

	@Test
	public void nullWhenNothingListens() {
		String url = CommInterface.SERVER_URL;
		// Nothing listens on loopback port 1, so the connection fails.
		CommInterface.SERVER_URL = "http://127.0.0.1:1/";
		try {
			assertNull(new HttpPostData("init.ws", params).upLoadPost());
		} finally {
			CommInterface.SERVER_URL = url;
		}
	}

	@Test
	public void nullAfterAbort() {
		HttpPostData post = new HttpPostData("init.ws", params);
		// Aborting before the post means upLoadPost returns no reply.
		post.abortHttp();
		assertNull(post.upLoadPost());
	}
}
