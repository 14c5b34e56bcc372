/*
 * Runs local HTTP and HTTPS servers from com.sun.net.httpserver and calls them through
 * NetURLConnection. The HTTPS test makes a key pair with keytool and serves with it. It shows the
 * call fails under the JVM's default trust but succeeds once the connection's context names a
 * truststore set up through system properties. The HTTP test routes all paths through one handler,
 * which answers with redirects, a Digest challenge or a proxy challenge depending on the path. It
 * checks redirects, private-address refusal, refused Digest credentials and an auth listener's
 * retry.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wm.util.Values;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Outbound HTTP and HTTPS calls through the server's HTTP client and its default (IAIK-style) secure sockets. */
class NetURLConnectionTest {

    @TempDir
    Path dir;

    @Test
    void callsAnHttpsServerThatTheTruststoreTrusts() throws Exception {
        // The same PKCS12 file first holds the server's key and later serves as the client
        // truststore, since keytool's generated certificate is self-signed.
        Path ks = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server can present its certificate; the other two
        // arguments are left at their defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a port; getAddress gives the real one for the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/hello", x -> {
            // The body echoes the request method, so the client can confirm it sent a GET.
            byte[] body = ("hello " + x.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // These properties are set before any connection is made: JSSE is turned off for client
        // sockets, and the three trustStore.test keys describe a truststore under the alias test.
        System.setProperty("watt.net.ssl.client.useJSSE", "false");
        System.setProperty("watt.security.trustStore.test.location", ks.toString());
        System.setProperty("watt.security.trustStore.test.type", "PKCS12");
        System.setProperty("watt.security.trustStore.test.password", "secret");
        try {
            URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/hello");
            // the JVM's authorities do not know the server's certificate
            assertThrows(IOException.class, () -> new NetURLConnection(url).getInputStream());

            // Naming the alias test in the context makes this connection trust the generated
            // certificate.
            Values context = new Values();
            context.put("trustStore", "test");
            NetURLConnection conn = new NetURLConnection(url, context);
            try (InputStream in = conn.getInputStream()) {
                assertEquals("hello GET", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The response code is read after the body has been consumed.
            assertEquals(200, conn.getResponseCode());
        } finally {
            server.stop(0);
            System.clearProperty("watt.net.ssl.client.useJSSE");
        }
    }

    @Test
    void redirectsAndAuthChallenges() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        // Counts the Digest challenges sent, which equals the number of requests that reached
        // /digest.
        AtomicInteger challenges = new AtomicInteger();
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String auth = x.getRequestHeaders().getFirst("Authorization");
            // /digest always answers 401 with a fresh nonce, so no credentials can succeed there.
            if (path.equals("/digest")) {
                challenges.incrementAndGet();
                x.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"" + System.nanoTime() + "\"");
                x.sendResponseHeaders(401, -1);
            } else if (path.equals("/proxy") && x.getRequestHeaders().getFirst("Proxy-Authorization") == null) {
                x.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"p\"");
                x.sendResponseHeaders(407, -1);
            } else if (path.equals("/proxy")) {
                byte[] body = x.getRequestHeaders().getFirst("Proxy-Authorization").getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
            } else if (path.equals("/show")) {
                // String.valueOf turns a missing header into the text null, which the caller can
                // compare against.
                byte[] body = String.valueOf(auth).getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
            } else {
                // Every other path redirects: /same to a relative path on the same host, /other to
                // localhost by name, and anything else, here /ula, to a unique-local IPv6 address.
                String to = path.equals("/same") ? "/show" : path.equals("/other") ? "http://localhost:" + port + "/show" : "http://[fd00::1]:" + port + "/show";
                x.getResponseHeaders().add("Location", to);
                // A length of -1 tells the JDK server that the response has no body.
                x.sendResponseHeaders(302, -1);
            }
            x.close();
        });
        server.start();
        try {
            // the credentials follow a redirect on the same host only
            assertEquals("Basic dTpw", read(new URL("http://127.0.0.1:" + port + "/same"), "Basic dTpw"));
            assertEquals("null", read(new URL("http://127.0.0.1:" + port + "/other"), "Basic dTpw"));
            // a redirect to a unique-local address is refused like one to any private address
            System.setProperty("watt.net.redirect.ssrfCheck", "true");
            NetURLConnection ula = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/ula"));
            System.clearProperty("watt.net.redirect.ssrfCheck");
            IOException e = assertThrows(IOException.class, ula::getInputStream);
            assertEquals("Redirection to http://[fd00::1]:" + port + "/show is not permitted", e.getMessage());
            // refused Digest credentials end the call after one answer
            NetURLConnection conn = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/digest"));
            conn.setDigestAuthentication("u", "wrong");
            // The first request draws a challenge and the retry with the wrong password draws a
            // second, after which the call fails, leaving the counter at 2; the timeout turns an
            // endless retry loop into a failure.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, conn::getInputStream));
            assertEquals(2, challenges.get());
            // an auth listener answers the proxy's challenge and the request is sent again
            NetURLConnection proxied = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/proxy"));
            // The listener returns null for a null challenge and otherwise the header value to
            // send with the retry.
            proxied.setAuthListener(challenge -> challenge == null ? null : "Basic cDpx");
            try (InputStream in = proxied.getInputStream()) {
                // The echoed header shows that the retried request carried the listener's value.
                assertEquals("Basic cDpx", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends one request with the given Authorization header and returns the response body as UTF-8
     * text.
     */
    private static String read(URL url, String auth) throws IOException {
        NetURLConnection conn = new NetURLConnection(url);
        conn.setRequestProperty("Authorization", auth);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
