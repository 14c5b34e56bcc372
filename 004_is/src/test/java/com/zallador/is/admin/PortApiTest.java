package com.zallador.is.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ports of the Administrator API over HTTP, in a server started from its main class. */
class PortApiTest {

    @TempDir
    static Path home;

    private static int port;
    private static final HttpClient http = HttpClient.newHttpClient();
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8));

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/Ports/ns/ports"));
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        System.setProperty("watt.server.homeDir", home.toString());
        port = Main.start(new String[] { "-port", "0" });
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(http, "http://localhost:" + port + path, method, body);
    }

    private static HttpResponse<String> send(HttpClient c, String url, String method, String body) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(url))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Authorization", AUTH).build();
        return c.send(r, HttpResponse.BodyHandlers.ofString());
    }

    private static void expect(int status, String part, HttpResponse<String> r) {
        assertEquals(status, r.statusCode(), r.body());
        assertTrue(r.body().contains(part), r.body());
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String invokeUrl(String scheme, int p) {
        return scheme + "://localhost:" + p + "/invoke/wm.server.net.listeners/listListeners";
    }

    private static void restart() throws Exception {
        Server.shutdown();
        port = Main.start(new String[] { "-port", "0" });
    }

    @Test
    void httpPortListensWhileEnabledAndIsGoneAfterDeleteAndRestart() throws Exception {
        int p = freePort();
        expect(400, "number", call("POST", "/admin/port/http/", "{\"alias\":\"bad\",\"number\":\"abc\",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}"));
        expect(200, "\"alias\":\"extra\"", call("POST", "/admin/port/http/",
            "{\"alias\":\"extra\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}"));
        expect(200, "\"alias\":\"extra\"", call("GET", "/admin/port/http/", null));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/http/extra?action=enable", null));
        expect(200, "\"listeners\"", send(http, invokeUrl("http", p), "GET", null));
        restart();
        expect(200, "\"listeners\"", send(http, invokeUrl("http", p), "GET", null));
        expect(200, "\"description\":\"second\"", call("PATCH", "/admin/port/http/extra",
            "{\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"description\":\"second\"}"));
        expect(200, "\"enabled\":false", call("POST", "/admin/port/http/extra?action=disable", null));
        assertThrows(IOException.class, () -> send(http, invokeUrl("http", p), "GET", null));
        call("DELETE", "/admin/port/http/extra", null);
        restart();
        expect(404, "extra", call("GET", "/admin/port/http/extra", null));
        assertFalse(Files.readString(home.resolve("config/listeners.cnf")).contains("extra"));
    }

    @Test
    void httpsPortServesWithAKeystoreMadeByKeytool() throws Exception {
        Path ks = home.resolve("config/server.p12");
        Process kt = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret1").inheritIO().start();
        assertEquals(0, kt.waitFor());
        System.setProperty("watt.security.keyStore.srvks.location", ks.toString());
        System.setProperty("watt.security.keyStore.srvks.type", "PKCS12");
        System.setProperty("watt.security.keyStore.srvks.password", "secret1");
        System.setProperty("watt.security.keyStore.srvks.keyAliases", "srv");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        KeyStore server = KeyStore.getInstance("PKCS12");
        server.load(Files.newInputStream(ks), "secret1".toCharArray());
        trust.setCertificateEntry("srv", (X509Certificate) server.getCertificate("srv"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpClient https = HttpClient.newBuilder().sslContext(ssl).build();

        int p = freePort();
        String body = "{\"alias\":\"secure\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"keyStore\":\"srvks\"";
        expect(400, "keyAlias", call("POST", "/admin/port/https/", body + ",\"keyAlias\":\"nokey\"}"));
        expect(200, "\"keyAlias\":\"srv\"", call("POST", "/admin/port/https/", body + ",\"keyAlias\":\"srv\"}"));
        expect(200, "\"alias\":\"secure\"", call("GET", "/admin/port/https/", null));
        expect(400, "HTTPS", call("GET", "/admin/port/http/secure", null));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/https/secure?action=enable", null));
        expect(200, "\"listeners\"", send(https, invokeUrl("https", p), "GET", null));
        expect(200, "\"description\":\"tls\"", call("PUT", "/admin/port/https/secure", body.replace("\"alias\":\"secure\",", "")
            + ",\"keyAlias\":\"srv\",\"description\":\"tls\"}"));
        expect(200, "\"listeners\"", send(https, invokeUrl("https", p), "GET", null));
        expect(200, "\"enabled\":false", call("POST", "/admin/port/https/secure?action=disable", null));
        assertThrows(IOException.class, () -> send(https, invokeUrl("https", p), "GET", null));
        call("DELETE", "/admin/port/https/secure", null);
        expect(404, "secure", call("GET", "/admin/port/https/secure", null));
    }
}
