/*
 * Tests what admin API calls switch in a server that is started once over a copy of the example
 * home. The @Order annotations fix the sequence because the tests share state: quiesce ends in
 * active mode before later calls on the main port, sessions and starred settings build on the
 * running server, and restart counts the "Server started on port" lines in server.log, which tests
 * 6 to 8 rely on. get sends either the default Basic header or only a session cookie. A small
 * socket proxy on a daemon thread checks Proxy-Authorization for the outbound call test.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * What admin settings switch in a server started from its main class over the example home:
 * quiesce mode, client sessions, restart, starred settings, scheduled task inputs, the outbound
 * proxy's password and the security providers kept for the next start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerBehaviourApiTest {

    /**
     * 2 + 40, so a working call returns 42, which the restart test looks for in the body.
     */
    private static final String ADD = "/invoke/sample.math:addInts?num1=2&num2=40";

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // The example home is found relative to the working directory, so the tests must run where
        // 002_com/example exists.
        FileUtils.copyDirectory(Paths.get(System.getProperty("user.dir"), "002_com", "example").toFile(), home.toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        AdminServer.start();
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    /** A GET on a port of this machine, with the Administrator's credentials unless a cookie is given. */
    private static HttpResponse<String> get(int port, String path, String cookie) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        // With a cookie the request has no Authorization header, so only the session can
        // authenticate it.
        return AdminServer.send(cookie == null ? b.header("Authorization", AdminServer.AUTH) : b.header("Cookie", cookie));
    }

    @Test
    @Order(1)
    void quiesceModeServesOnlyOnTheQuiescePort() throws Exception {
        int quiet;
        try (ServerSocket s = new ServerSocket(0)) {
            quiet = s.getLocalPort();
        }
        // The quiet port is placed in WmRoot and uses Basic client auth.
        expect(200, "quiet", call("POST", "/admin/port/http/", "{\"alias\":\"quiet\",\"number\":" + quiet + ",\"packageName\":\"WmRoot\",\"clientAuth\":\"basic\"}"));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/http/quiet?action=enable", null));
        // The port is chosen as the quiesce port before quiesce mode is entered.
        expect(200, "quiet", call("POST", "/admin/quiesce/port", "{\"portAlias\":\"quiet\"}"));
        expect(200, "quiesce mode", call("POST", "/admin/quiesce?action=enterQuiesce", null));
        // In quiesce mode the main port answers 503, while the quiesce port still serves.
        assertEquals(503, get(AdminServer.port, ADD, null).statusCode());
        assertEquals(200, get(quiet, ADD, null).statusCode());
        // Exit must go through the quiet port, since the main port refuses requests while
        // quiesced.
        HttpResponse<String> exit = AdminServer.send(HttpRequest.newBuilder(URI.create("http://localhost:" + quiet + "/admin/quiesce?action=exitQuiesce"))
            .header("Authorization", AdminServer.AUTH).POST(HttpRequest.BodyPublishers.noBody()));
        expect(200, "active mode", exit);
        assertEquals(200, get(AdminServer.port, ADD, null).statusCode());
        assertEquals(200, get(quiet, ADD, null).statusCode());
    }

    @Test
    @Order(2)
    void aClientKeepsItsSessionByItsCookieUntilItIsKilled() throws Exception {
        // A call to a service that keeps no session sets no cookie.
        assertFalse(get(AdminServer.port, ADD, null).headers().firstValue("Set-Cookie").isPresent(), "a stateless service keeps no session");
        HttpResponse<String> first = get(AdminServer.port, "/admin/sessions/current", null);
        // Keeps the name=value part before the first ';'. For example, "ssnid=abc; Path=/" gives
        // "ssnid=abc", and id becomes "abc".
        String cookie = first.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        String id = cookie.substring("ssnid=".length());
        expect(200, id, first);
        // Sent with the cookie only. It must find the same session and set no new cookie.
        HttpResponse<String> again = get(AdminServer.port, "/admin/sessions/current", cookie);
        expect(200, "\"currentSessionID\":\"" + id + "\"", again);
        assertFalse(again.headers().firstValue("Set-Cookie").isPresent());
        expect(200, "\"ssnid\":\"" + id + "\"", call("GET", "/admin/sessions"));
        expect(200, id, call("POST", "/admin/sessions?action=killSession&sessionID=" + id, null));
        // Once killed, the session's cookie no longer authenticates, so the request gets 401.
        assertEquals(401, get(AdminServer.port, "/admin/sessions/current", cookie).statusCode());
    }

    @Test
    @Order(3)
    void addstarStarsTheSettingsNamed() throws Exception {
        // watt.no.such is unknown, so the reply lists only the two known names, joined by ';' in
        // the order sent.
        expect(200, "watt.server.port;watt.server.clientTimeout", call("POST", "/admin/server/internal/setting/?action=addstar",
            "{\"settingName\":[\"watt.server.port\",\"watt.server.clientTimeout\",\"watt.no.such\"]}"));
        String all = expect(200, "\"settings\"", call("GET", "/admin/server/setting?expand=true"));
        // (?s) lets the dot cross line breaks, and [^}]* keeps the starred flag inside the same
        // JSON object as the key.
        assertTrue(all.matches("(?s).*\"key\":\"watt.server.port\",[^}]*\"starred\":true.*"), all);
        assertTrue(all.matches("(?s).*\"key\":\"watt.server.clientTimeout\",[^}]*\"starred\":true.*"), all);
    }

    @Test
    @Order(4)
    void aScheduledTaskTakesTheInputsOfTheServiceSignature() throws Exception {
        // The inputs object and the closing brace of the task are appended by each call below.
        String task = "{\"type\":\"repeat\",\"service\":\"sample.math:addInts\",\"interval\":1,\"latenessAction\":0,\"runAsUser\":\"Administrator\",\"inputs\":";
        // The input other is not in addInts's signature, so the task is refused with 400 and the
        // service named.
        expect(400, "sample.math:addInts", call("POST", "/admin/scheduledtask/", task + "{\"num1\":\"1\",\"other\":\"2\"}}"));
        String made = expect(200, "\"taskId\":\"", call("POST", "/admin/scheduledtask/", task + "{\"num1\":\"1\",\"num2\":\"2\"}}"));
        String id = made.replaceAll("(?s).*\"taskId\":\"([^\"]+)\".*", "$1");
        // Gives the repeating task about 2.5 s to run before its state and the log are checked.
        Thread.sleep(2500);
        expect(200, "\"lastError\":null", call("GET", "/admin/scheduledtask/" + id));
        assertFalse(Files.readString(home.resolve("logs/server.log")).contains("Scheduled task " + id + " failed"));
        // Deleted so that it does not run across the restarts in later tests.
        call("DELETE", "/admin/scheduledtask/" + id);
    }

    @Test
    @Order(5)
    void anOutboundCallGoesThroughTheAuthenticatingProxyOfItsAlias() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0)) {
            // The expected header is the Basic encoding of puser:ppass. The thread is a daemon so
            // that it never holds the JVM open.
            Thread t = new Thread(() -> serveProxy(proxy, "Basic " + Base64.getEncoder().encodeToString("puser:ppass".getBytes(StandardCharsets.UTF_8))));
            t.setDaemon(true);
            t.start();
            // Both aliases share host, port and user and differ only in password: p1 has the right
            // one and p2 a wrong one.
            String alias = "\"host\":\"localhost\",\"port\":" + proxy.getLocalPort() + ",\"username\":\"puser\",\"protocol\":\"HTTP\",\"status\":\"Enabled\",\"isDefault\":false";
            expect(200, "p1", call("POST", "/admin/proxy/", "{\"proxyAlias\":\"p1\",\"password\":\"ppass\"," + alias + "}"));
            expect(200, "p2", call("POST", "/admin/proxy/", "{\"proxyAlias\":\"p2\",\"password\":\"wrong\"," + alias + "}"));
            String ok = expect(200, "\"status\":\"200\"", call("POST", "/invoke/pub.client:http", "{\"url\":\"http://localhost/hello\",\"proxyAlias\":\"p1\"}"));
            // The proxy's body comes back Base64-encoded in the service output, so the expected
            // text is encoded the same way.
            assertTrue(ok.contains(Base64.getEncoder().encodeToString("proxied http://localhost/hello".getBytes(StandardCharsets.UTF_8))), ok);
            // The proxy's 407 is passed on as the call's status.
            expect(200, "\"status\":\"407\"", call("POST", "/invoke/pub.client:http", "{\"url\":\"http://localhost/hello\",\"proxyAlias\":\"p2\"}"));
        }
    }

    /** A proxy that answers each request with its target, once it carries the expected Proxy-Authorization. */
    private static void serveProxy(ServerSocket proxy, String auth) {
        // Closing the socket at the end of the test makes accept throw, which ends the loop
        // through the catch.
        while (!proxy.isClosed()) {
            try (Socket s = proxy.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String target = in.readLine().split(" ")[1];
                boolean authorized = false;
                // Reads headers up to the blank line, and a header counts only if the whole line
                // matches, case-insensitively.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    authorized |= line.equalsIgnoreCase("Proxy-Authorization: " + auth);
                String body = authorized ? "proxied " + target : "";
                OutputStream out = s.getOutputStream();
                // Connection: close and an exact Content-Length let the client read the whole
                // reply. In ISO-8859-1 the body's length in chars equals its length in bytes.
                out.write(((authorized ? "HTTP/1.1 200 OK" : "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"")
                    + "\r\nConnection: close\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Restarts the server through the API and waits until it serves again, on the same port. */
    private static void restart() throws Exception {
        Path log = home.resolve("logs/server.log");
        // Counts the starts logged so far, so a completed restart shows up as one more.
        long started = Files.readAllLines(log).stream().filter(l -> l.contains("Server started on port")).count();
        expect(200, "Server is restarting", call("POST", "/admin/server?action=restart", null));
        // Polls up to 100 times at 100 ms, about 10 s, until a new start line appears.
        for (int i = 0; i < 100 && Files.readAllLines(log).stream().filter(l -> l.contains("Server started on port")).count() == started; i++)
            Thread.sleep(100);
        assertEquals(started + 1, Files.readAllLines(log).stream().filter(l -> l.contains("Server started on port")).count());
    }

    @Test
    @Order(6)
    void restartStopsAndStartsTheServerInItsProcess() throws Exception {
        restart();
        String log = Files.readString(home.resolve("logs/server.log"));
        // A load of Sample must come after the last stop. If no stop was logged, the search starts
        // from the beginning.
        assertTrue(log.indexOf("Package Sample loaded", log.lastIndexOf("Server stopped")) > 0, log);
        expect(200, "42", get(AdminServer.port, ADD, null));
    }

    /** A security provider of the test, in no JVM list until added. */
    public static final class TestProvider extends java.security.Provider {
        /**
         * Test34 is the name the tests look up in the JVM's provider list and in the API's reply.
         */
        public TestProvider() {
            super("Test34", "1.0", "test provider");
        }
    }

    @Test
    @Order(7)
    void aSecurityProviderAddedIsRegisteredAgainAtTheNextStart() throws Exception {
        expect(200, "Test34", call("POST", "/admin/securityprovider/", "{\"providerClass\":\"" + TestProvider.class.getName() + "\"}"));
        Security.removeProvider("Test34"); // as a new JVM would start without it
        restart();
        // The provider is back only because the server registered it again from its stored
        // settings during the restart.
        assertNotNull(Security.getProvider("Test34"));
        expect(200, "\"Test34\"", call("GET", "/admin/securityprovider/"));
    }

    @Test
    @Order(8)
    void aScheduledTaskRunsAgainAfterARestartUnlessItWasDeleted() throws Exception {
        // Each run of this task pauses the scheduler, which makes a run visible through the
        // scheduler state.
        String task = "{\"type\":\"repeat\",\"service\":\"wm.server.schedule:pauseScheduler\",\"interval\":1,\"latenessAction\":0,\"runAsUser\":\"Administrator\"}";
        String kept = expect(200, "\"taskId\":\"", call("POST", "/admin/scheduledtask/", task)).replaceAll("(?s).*\"taskId\":\"([^\"]+)\".*", "$1");
        String gone = expect(200, "\"taskId\":\"", call("POST", "/admin/scheduledtask/", task)).replaceAll("(?s).*\"taskId\":\"([^\"]+)\".*", "$1");
        // Only kept should survive the restart, since gone is deleted before it.
        call("DELETE", "/admin/scheduledtask/" + gone);
        restart();
        // The scheduler is resumed after the restart, so a new pause can only come from a run of
        // the kept task.
        expect(200, "resumed", call("POST", "/admin/scheduler?action=resume", null));
        assertFalse(expect(200, kept, call("GET", "/admin/scheduledtask/")).contains(gone));
        // Polls up to 30 times at 100 ms for the kept task to pause the scheduler.
        for (int i = 0; i < 30 && !call("GET", "/admin/scheduler").body().contains("paused"); i++)
            Thread.sleep(100);
        expect(200, "\"state\":\"paused\"", call("GET", "/admin/scheduler"));
    }
}
