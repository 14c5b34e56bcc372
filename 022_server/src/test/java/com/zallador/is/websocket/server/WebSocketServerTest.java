/*
 * Starts a full Integration Server on free ports, using a copy of the example home in a temporary
 * folder. The home gains one extra package that declares a WebSocket endpoint and its Java text
 * handler. A single client listener, shared by every connection, puts each received text and each
 * close into one queue. So every check polls that queue in the order the frames are expected. The
 * test covers the echo endpoint, the package endpoint with Basic authentication, refused upgrades
 * and a plain HTTP request on the WebSocket port.
 */
package com.zallador.is.websocket.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.client.WmClientUpgradeRequest;
import com.zallador.is.websocket.client.WmWebSocketClientFactory;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerListenerIf;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.websocket.api.UpgradeException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebSocketServerTest {

	@TempDir
	Path home;

	/**
	 * Filled from listener callbacks on client threads. poll waits up to ten seconds and returns
	 * null on timeout, so a missing frame fails the assertEquals instead of hanging the test.
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

	/**
	 * Shared by both sessions. Each session is closed and its close is asserted before the next
	 * one opens, so frames from two sessions never mix in the queue.
	 */
	private final WmWebSocketEndpoint endpoint = WmWebSocketFactory.getWebSocketClientEndpoint(new WmWebSocketListener() {
		public void onConnect(WmWebSocketSession session) {
		}

		public void onText(WmWebSocketSession session, String message) {
			got.add(message);
		}

		public void onBinary(WmWebSocketSession session, byte[] payload, int offset, int len) {
		}

		public void onClose(WmWebSocketSession session, int statusCode, String reason) {
			got.add("closed " + statusCode);
		}

		public void onError(WmWebSocketSession session, Throwable cause) {
		}
	});

	@Test
	void servesEchoAndPackageEndpointsOnTheWebSocketPort() throws Exception {
		Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
		FileUtils.copyDirectory(example.toFile(), home.toFile());
		Path pkg = home.resolve("packages/WsSample");
		write(pkg.resolve("manifest.v3"), "<Values version=\"2.0\"><value name=\"enabled\">yes</value></Values>");
		// Declares an endpoint at /chat/{room} whose onText callback is the service
		// ws.handlers:onText, so a text frame sent to /chat/lobby runs that service.
		write(pkg.resolve("ns/ws/chat/node.ndf"), "<Values version=\"2.0\"><value name=\"node_type\">webMethods/WebSocket</value>"
				+ "<value name=\"uri\">/chat/{room}</value><record name=\"callback\" javaclass=\"com.wm.util.Values\">"
				+ "<value name=\"onText\">ws.handlers:onText</value></record></Values>");
		write(pkg.resolve("ns/ws/handlers/onText/node.ndf"), "<Values version=\"2.0\"><value name=\"node_type\">service</value>"
				+ "<value name=\"svc_type\">java</value></Values>");
		// The handler finds the server session by the pipeline's sessionId, reads the room path
		// parameter and replies "room: message", so "hi" sent to /chat/lobby comes back as "lobby:
		// hi".
		write(pkg.resolve("code/source/ws/handlers.java"), "package ws;\nimport com.wm.data.*;\n"
				+ "import com.zallador.is.websocket.api.WmWebSocketSession;\n"
				+ "public final class handlers {\n public static void onText(IData pipeline) throws Exception {\n"
				+ "  IDataCursor c = pipeline.getCursor();\n  WmWebSocketSession s = com.zallador.is.websocket.common.WmWebSocketRuntime"
				+ ".getInstance().getServerSession(IDataUtil.getString(c, \"sessionId\"));\n"
				+ "  IDataCursor p = s.getPathParameterAsData(\"room\").getCursor();\n"
				+ "  s.sendString(IDataUtil.getString(p, \"pathParameterValue\") + \": \" + IDataUtil.getString(c, \"message\"));\n }\n}\n");
		System.setProperty("watt.server.homeDir", home.toString());
		// Port 0 asks for free ports, so the real WebSocket port is read back from the listener
		// list once the server is up.
		System.setProperty("watt.server.websocket.port", "0");
		try {
			Main.start(new String[] { "-port", "0" });
			int port = 0;
			// Keeps the port of the last listener whose protocol is WebSocket; if none matches,
			// port stays 0.
			for (ServerListenerIf l : ListenerAdmin.listListeners())
				port = "WebSocket".equals(l.getProtocol()) ? l.getPort() : port;
			String base = "ws://localhost:" + port;

			WmWebSocketSession session = WmWebSocketClientFactory.getWmWebSocketClient().connect(base + "/echo", endpoint);
			// The echo endpoint sends a greeting on connect, so the greeting is the first queued
			// text, before any echo.
			assertEquals("Hi WebSocket client ! You are being served from IS!", got.poll(10, TimeUnit.SECONDS));
			session.sendString("hello");
			assertEquals("hello", got.poll(10, TimeUnit.SECONDS));
			session.close();
			assertEquals("closed 1000", got.poll(10, TimeUnit.SECONDS));

			WmClientUpgradeRequest admin = WmWebSocketClientFactory.getWmClientUpgradeRequest();
			admin.setHeader("Authorization", basic("Administrator:secret"));
			session = WmWebSocketClientFactory.getWmWebSocketClient().connect(base + "/chat/lobby", endpoint, admin);
			session.sendString("hi");
			assertEquals("lobby: hi", got.poll(10, TimeUnit.SECONDS));
			session.close();
			assertEquals("closed 1000", got.poll(10, TimeUnit.SECONDS));

			WmClientUpgradeRequest wrong = WmWebSocketClientFactory.getWmClientUpgradeRequest();
			wrong.setHeader("Authorization", basic("Administrator:wrong"));
			// A wrong password is refused with 401 even on /echo, which accepted the connection
			// above with no credentials at all.
			assertEquals(401, refusal(base + "/echo", wrong));
			// With no credentials, the package endpoint answers 401, while an unknown path answers
			// 403.
			assertEquals(401, refusal(base + "/chat/lobby", null));
			assertEquals(403, refusal(base + "/nowhere", null));
			assertEquals(404, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/echo")).build(),
					HttpResponse.BodyHandlers.ofString()).statusCode());
		} finally {
			Server.shutdown();
			System.clearProperty("watt.server.websocket.port");
		}
	}

	/**
	 * Expects connect to fail with an ExecutionException caused by an UpgradeException, and
	 * returns the HTTP status the server refused the upgrade with.
	 */
	private int refusal(String uri, WmClientUpgradeRequest req) {
		ExecutionException e = assertThrows(ExecutionException.class,
				() -> WmWebSocketClientFactory.getWmWebSocketClient().connect(uri, endpoint, req));
		return ((UpgradeException) e.getCause()).getResponseStatusCode();
	}

	/**
	 * Builds the Basic Authorization value: "user:password" as UTF-8 bytes, then Base64.
	 */
	private static String basic(String userPass) {
		return "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}
}
