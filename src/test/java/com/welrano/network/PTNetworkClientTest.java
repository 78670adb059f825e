package com.welrano.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrano.WelraNoPlatform;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTNetworkClientTest {
	private HttpServer server;
	private String base;
	/** "METHOD path?query body" of each request the server got */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private int responses;

	@Before
	public void setUp() throws Exception {
		WelraNoPlatform.init(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + URLDecoder.decode(body, "UTF-8"));
		if (path.contains("pingback") && exchange.getRequestMethod().equals("POST")) {
			exchange.close();
			return;
		}
		int status = path.equals("/error") ? 500 : 200;
		String reply = path.equals("/noret") ? "{\"data\":{}}" : "{\"ret\":0,\"data\":{\"echo\":\"" + body + "\"}}";
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Sends the request (through PTRequest.connect unless a client is given) and waits for its one result. */
	private PTResponse.PTResult send(PTRequest request, PTNetworkClient client) throws Exception {
		final PTResponse.PTResult[] holder = new PTResponse.PTResult[1];
		final CountDownLatch latch = new CountDownLatch(1);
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
		assertTrue("no response", latch.await(15, TimeUnit.SECONDS));
		return holder[0];
	}

	@Test
	public void postSendsUtf8FormAndReportsRetAndData() throws Exception {
		PTRequest request = new PTRequest(base + "/api/login");
		request.addParam("name", "玩家");
		PTResponse.PTResult result = send(request, null);
		assertEquals(0, result.code);
		assertEquals("name=%E7%8E%A9%E5%AE%B6", result.data.getString("echo"));
		assertEquals("POST null name=玩家", received.get(0));
	}

	@Test
	public void getSendsParametersInTheQuery() throws Exception {
		PTRequest request = new PTRequest(base + "/api/info");
		request.setRequestMethod("GET");
		request.addParam("id", "7");
		assertEquals(0, send(request, null).code);
		assertEquals("GET id=7 ", received.get(0));
	}

	@Test
	public void badBodyServerErrorAndNoNetworkGiveTheirCodes() throws Exception {
		assertEquals(6, send(new PTRequest(base + "/noret"), null).code);
		PTResponse.PTResult error = send(new PTRequest(base + "/error"), null);
		assertEquals(4, error.code);
		assertNull(error.data);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		received.clear();
		assertEquals(1, send(new PTRequest(base + "/api/login"), null).code);
		assertTrue(received.isEmpty());
	}

	@Test
	public void failedPingbackPostIsSentOnceMoreAsGet() throws Exception {
		PTRequest request = new PTRequest(base + "/api/pingback/open");
		request.addParam("k", "v");
		assertEquals(0, send(request, null).code);
		Thread.sleep(300);
		assertEquals(1, responses);
		assertEquals(2, received.size());
		assertTrue(received.get(0).startsWith("POST"));
		assertEquals("GET k=v ", received.get(1));
	}

	@Test
	public void plainClientHandsOverTheWholeBody() throws Exception {
		PTResponse.PTResult result = send(new PTRequest(base + "/noret"), new PTNetworkClientHttpClient());
		assertEquals(0, result.code);
		assertTrue(result.data.has("data"));
	}

	@Test
	public void interruptedRequestReportsNothing() throws Exception {
		PTRequest request = new PTRequest(base + "/api/login");
		final CountDownLatch latch = new CountDownLatch(1);
		request.setResponse(new PTResponse() {
			@Override
			public void onResponse(PTResult result) {
				latch.countDown();
			}
		});
		request.interrupt();
		request.connect();
		assertTrue(!latch.await(1, TimeUnit.SECONDS));
		assertTrue(received.isEmpty());
	}
}
