/*
 * Checks that both REST clients, the common one and the user module's, send the configured
 * version, session and token headers on all seven kinds of call. It also checks that bodies,
 * methods and uploaded files arrive as expected, and that the common client builds absolute URLs
 * from a server and a path. collect records each reply as text so the replies can be counted. The
 * server's request log, read through StandIns.rest().last, supplies the headers, methods and
 * bodies that are compared.
 */
package com.syvezo.common.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.syvezo.common.AppRule;
import com.syvezo.user.rest.UserRestClient;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.RestServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WBHttpRestClientTest {
	@Rule
	public AppRule app = new AppRule();

	/** Collects "status body" of each reply. */
	private static AsyncHttpResponseHandler collect(final List<String> replies) {
		// Successes and failures are recorded alike, so the count of seven holds whatever status
		// the server returns; headers and bodies are checked separately.
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				replies.add(status + " " + body);
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable t) {
				replies.add(status + " " + body);
			}
		};
	}

	private static void assertHeaders(String path) {
		// last returns the most recent request for a path, so each probe path must be unique
		// within a pass for the check to hit its own call.
		RestServer.Request req = StandIns.rest().last(path);
		assertNotNull(path, req);
		assertEquals("android-test-7", req.header("version"));
		assertEquals("s-1", req.header("session-id"));
		assertEquals("t-1", req.header("token"));
	}

	@Test
	public void everyCallReachesTheServerWithVersionSessionAndTokenHeaders() throws Exception {
		// A five-byte file to upload through postFile; its content is read back from the file part
		// on the server.
		final File file = File.createTempFile("upload", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("hello".getBytes());
		out.close();
		// The same seven calls run against each client in turn. Each client has its own headers,
		// session and token, so they are set before its pass.
		for (final boolean user : new boolean[] { false, true }) {
			final String server = user ? UserRestClient.DEFAULT_SERVER_IP : WBHttpRestClient.DEFAULT_SERVER_IP;
			if (user) {
				UserRestClient.addHeader("version", "android-test-7");
				UserRestClient.setSessionId("s-1");
				UserRestClient.setToken("t-1");
			} else {
				WBHttpRestClient.addHeader("version", "android-test-7");
				WBHttpRestClient.setSessionId("s-1");
				WBHttpRestClient.setToken("t-1");
			}
			// Synchronized because the handlers may add replies from the background thread.
			final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
			// from a thread without a Looper the handlers run synchronously
			AppRule.inBackground(() -> {
				// getAbsoluteUrl with an empty path gives the base URL, and the probe paths are
				// appended to it.
				String base = user ? UserRestClient.getAbsoluteUrl(server, "") : WBHttpRestClient.getAbsoluteUrl(server, "");
				Object param = Collections.singletonMap("a", 1);
				if (user) {
					UserRestClient.get(base + "probe/get", collect(replies));
					UserRestClient.post(base + "probe/post", param, collect(replies));
					UserRestClient.put(base + "probe/put", param, collect(replies));
					UserRestClient.delete(base + "probe/delete", collect(replies));
					UserRestClient.postFile(base + "probe/file", file.getPath(), collect(replies));
					UserRestClient.syncGet(base + "probe/syncget", collect(replies));
					UserRestClient.syncPost(base + "probe/syncpost", param, collect(replies));
				} else {
					WBHttpRestClient.get(base + "probe/get", collect(replies));
					WBHttpRestClient.post(base + "probe/post", param, collect(replies));
					WBHttpRestClient.put(base + "probe/put", param, collect(replies));
					WBHttpRestClient.delete(base + "probe/delete", collect(replies));
					WBHttpRestClient.postFile(base + "probe/file", file.getPath(), collect(replies));
					WBHttpRestClient.syncGet(base + "probe/syncget", collect(replies));
					WBHttpRestClient.syncPost(base + "probe/syncpost", param, collect(replies));
				}
			});
			// All seven handlers, asynchronous ones included, must have run by the time
			// inBackground returns, because of the no-Looper behaviour noted above.
			assertEquals(7, replies.size());
			for (String p : new String[] { "probe/get", "probe/post", "probe/put", "probe/delete",
					"probe/file", "probe/syncget", "probe/syncpost" })
				assertHeaders(p);
			RestServer.Request post = StandIns.rest().last("probe/post");
			assertEquals("POST", post.method);
			// The map parameter is sent as JSON: singletonMap("a", 1) arrives as {"a":1}.
			assertEquals("{\"a\":1}", post.text());
			assertEquals("PUT", StandIns.rest().last("probe/put").method);
			assertEquals("DELETE", StandIns.rest().last("probe/delete").method);
			// The multipart body carries the uploaded file under the part name "file".
			assertEquals("hello", new String(StandIns.rest().last("probe/file").part("file")));
		}
	}

	@Test
	public void absoluteUrlFollowsDebugFlag() {
		// AppConfig.DEBUG is false: the given server and the release base path
		assertEquals("http://www.transit-service.example/server-ue2/rest/bus/lines",
				WBHttpRestClient.getAbsoluteUrl(WBHttpRestClient.DEFAULT_SERVER_IP, "bus/lines"));
	}
}
