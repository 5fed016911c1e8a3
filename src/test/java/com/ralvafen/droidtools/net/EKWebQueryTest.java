/*
 * Checks that EKWebQuery sends POST and GET data through EKHttp and hands the response body, or an
 * error, to its result callback. A loopback HttpServer is started before each test and stopped
 * after it. It echoes the method, the raw URI and the raw body, and answers 404 for the path /gone
 * and 200 for every other path.
 */
package com.ralvafen.droidtools.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ek.chem.AppStart;

/**
 * EKWebQuery's GET and POST through EKHttp, against a loopback server on a free port that answers
 * with the method, the raw URI and the raw body it received.
 */
@RunWith(RobolectricTestRunner.class)
public class EKWebQueryTest {
	private HttpServer mServer;
	private String mUrl;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so mUrl below has to read back the port that
		// was actually bound.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", ex -> {
			// The echo is "METHOD URI BODY", so a GET with an empty body ends in a trailing space,
			// as the expected GET strings show.
			byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			// The /gone path's 404 is the status the error test relies on.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone") ? 404 : 200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/** Runs the query and returns what its result callback got: "result: body" or "error". */
	private String run(EKWebQuery.Builder query) throws Exception {
		// A one-element array lets the anonymous callback store a result that this method can
		// read; it stays null until either callback fires.
		String[] got = new String[1];
		query.setResultCallback(new EKWebQuery.ResultCallback() {
			public void onResult(EKWebQuery.Signature sig, String body) { got[0] = "result: " + body; }
			public void onError(EKWebQuery.Signature sig) { got[0] = "error"; }
		}).build();
		// The test fails unless idleUntil reports that a callback has set got[0].
		assertTrue(AppStart.idleUntil(() -> got[0] != null));
		return got[0];
	}

	@Test
	public void postAndGetSendTheirDataAndGiveTheBody() throws Exception {
		StringBuilder calls = new StringBuilder();
		EKWebQuery.Builder post = new EKWebQuery.Builder().setUrl(mUrl + "/?view=x")
				.setDataValue("k", "a b&c=é");
		post.setConnectCallback(new EKWebQuery.ConnectCallback() {
			public void onStart() { calls.append("start "); }
			public void onComplete() { calls.append("complete"); }
		});
		// The builder was given no data type, so this is a POST. The URL's own query stays in the
		// URI and the data goes in the body: the space becomes '+', '&' becomes %26, '=' becomes
		// %3D and é becomes its UTF-8 bytes %C3%A9.
		assertEquals("result: POST /?view=x k=a+b%26c%3D%C3%A9", run(post));
		assertTrue(AppStart.idleUntil(() -> calls.toString().equals("start complete")));

		assertEquals("result: GET /p?k=a+b%26c%3D%C3%A9 ", run(new EKWebQuery.Builder().setUrl(mUrl + "/p")
				.setDataType(EKWebQuery.GET).setDataValue("k", "a b&c=é")));
		// A URL that already has a query gets the data after '&'; the one at /p, without '?', got
		// it after '?'.
		assertEquals("result: GET /p?x=1&k=v ", run(new EKWebQuery.Builder().setUrl(mUrl + "/p?x=1")
				.setDataType(EKWebQuery.GET).setDataValue("k", "v")));
	}

	@Test
	public void noAnswerOrErrorStatusGivesOnError() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket is closed when the try block ends, so nothing in this test listens on
			// that port and the connection fails.
			closed = socket.getLocalPort();
		}
		assertEquals("error", run(new EKWebQuery.Builder().setUrl("http://127.0.0.1:" + closed + "/")));
		assertEquals("error", run(new EKWebQuery.Builder().setUrl(mUrl + "/gone")));
	}
}
