/*
 * Checks the HTTP layer against a local server whose handler records each request as "METHOD query
 * body" and answers by path. /error gives 500, /noret gives JSON without ret, a pingback POST is
 * closed unanswered, and every other path echoes the raw body. The call helper blocks on a latch
 * until the one response arrives. From that response the tests read the result code, the data and
 * what the server received. Both client classes are run through the same checks, including many
 * requests at once.
 */
package com.welrano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.tellano.SdkTestCase;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The HTTP layer against a local server. */
public class PTNetworkClientTest extends SdkTestCase {
	/**
	 * The server starts when the test object is built, before any request is made.
	 */
	private final String base = serve(this::handle);
	/** "METHOD query body" of each request the server got */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Counts every response call heard through call, so a second report of one request shows up.
	 */
	private int responses;

	/**
	 * Reads the whole body first so the record holds it even when no answer follows.
	 */
	private void handle(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + URLDecoder.decode(body, "UTF-8"));
		// A pingback POST is closed unanswered, which makes the client fail it.
		if (path.contains("pingback") && exchange.getRequestMethod().equals("POST")) {
			exchange.close();
			return;
		}
		int status = path.equals("/error") ? 500 : 200;
		// The echo is the raw body, still URL-encoded, while the record holds it decoded.
		String answer = path.equals("/noret") ? "{\"data\":{}}" : "{\"ret\":0,\"data\":{\"echo\":\"" + body + "\"}}";
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Connects the request (through the client if given); its one result. */
	private PTResponse.PTResult call(PTRequest request, PTNetworkClient client) throws Exception {
		// The response arrives on another thread, so the result is handed back through an array
		// and a latch.
		PTResponse.PTResult[] holder = new PTResponse.PTResult[1];
		CountDownLatch latch = new CountDownLatch(1);
		request.setResponse(new PTResponse() {
			@Override
			public void onResponse(PTResult result) {
				holder[0] = result;
				responses++;
				latch.countDown();
			}
		});
		if (client == null) {
			request.connect();
		} else {
			client.connect(request);
		}
		// Fails after 15 seconds instead of hanging when no response comes.
		assertTrue("no response", latch.await(15, TimeUnit.SECONDS));
		return holder[0];
	}

	@Test
	public void postGetAndThePlainClientHandOverTheirData() throws Exception {
		PTRequest request = new PTRequest(base + "/api/login");
		request.addParam("name", "玩家");
		PTResponse.PTResult result = call(request, null);
		assertEquals(0, result.code);
		// The echo is the URL-encoded body; the record shows it decoded and a POST with no query.
		assertEquals("name=%E7%8E%A9%E5%AE%B6", result.data.getString("echo"));
		assertEquals("POST null name=玩家", received.get(0));

		request = new PTRequest(base + "/api/info");
		request.setRequestMethod("GET");
		request.addParam("id", "7");
		assertEquals(0, call(request, null).code);
		// A GET carries its parameters in the query and sends an empty body.
		assertEquals("GET id=7 ", received.get(1));

		// The HttpClient version gives code 0 with the whole JSON as data even without ret.
		result = call(new PTRequest(base + "/noret"), new PTNetworkClientHttpClient());
		assertEquals(0, result.code);
		assertTrue(result.data.has("data"));
	}

	@Test
	public void badBodyServerErrorAndNoNetworkGiveTheirCodes() throws Exception {
		// The plain connect turns a body without ret into code 6 and a 500 into code 4 with null
		// data.
		assertEquals(6, call(new PTRequest(base + "/noret"), null).code);
		PTResponse.PTResult error = call(new PTRequest(base + "/error"), null);
		assertEquals(4, error.code);
		assertNull(error.data);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request fails with code 1 before anything is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		received.clear();
		assertEquals(1, call(new PTRequest(base + "/api/login"), null).code);
		assertTrue(received.isEmpty());
	}

	/** Requests at once through one client each hear their own answer; error answers don't hold its connections. */
	@Test
	public void eachRequestHearsItsOwnAnswerAndErrorsDontBlock() throws Exception {
		// Twenty requests are started through one client before waiting. Each must hear the echo
		// of its own n, then three error answers must still leave the client free for a normal
		// call.
		for (PTNetworkClient client : new PTNetworkClient[] { new PTNetworkClientHttpClientImpl(), new PTNetworkClientHttpClient() }) {
			List<String> heard = new CopyOnWriteArrayList<String>();
			for (int i = 0; i < 20; i++) {
				PTRequest request = new PTRequest(base + "/api/login");
				String echo = "\"echo\":\"n=" + i + "\"";
				request.addParam("n", "" + i);
				request.setResponse(new PTResponse() {
					@Override
					public void onResponse(PTResult result) {
						heard.add(result.data.toString().contains(echo) ? "own" : "other");
					}
				});
				client.connect(request);
			}
			waitFor(() -> heard.size() == 20);
			assertTrue(heard.toString(), !heard.contains("other"));
			for (int i = 0; i < 3; i++) {
				assertEquals(4, call(new PTRequest(base + "/error"), client).code);
			}
			assertEquals(0, call(new PTRequest(base + "/api/login"), client).code);
		}
	}

	@Test
	public void failedPingbackPostIsSentOnceMoreAsGet() throws Exception {
		// The POST fails, so the same parameters are sent once more as a GET, whose answer gives
		// code 0.
		PTRequest request = new PTRequest(base + "/api/pingback/open");
		request.addParam("k", "v");
		assertEquals(0, call(request, null).code);
		// Gives time for any second response to arrive, which must not happen: responses stays at
		// 1.
		Thread.sleep(300);
		assertEquals(1, responses);
		assertEquals(2, received.size());
		assertTrue(received.get(0).startsWith("POST"));
		assertEquals("GET k=v ", received.get(1));
	}

	@Test
	public void interruptedRequestReportsNothing() throws Exception {
		PTRequest request = new PTRequest(base + "/api/login");
		CountDownLatch latch = new CountDownLatch(1);
		request.setResponse(new PTResponse() {
			@Override
			public void onResponse(PTResult result) {
				latch.countDown();
			}
		});
		// Interrupted before connect, the request sends nothing and never calls back.
		request.interrupt();
		request.connect();
		assertTrue(!latch.await(1, TimeUnit.SECONDS));
		assertTrue(received.isEmpty());
	}
}
