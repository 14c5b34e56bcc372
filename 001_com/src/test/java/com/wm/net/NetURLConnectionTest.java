package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An outbound HTTPS call through the server's HTTP client and its default (IAIK-style) secure sockets. */
class NetURLConnectionTest {

    @TempDir
    Path dir;

    @Test
    void callsAnHttpsServerThatTheTruststoreTrusts() throws Exception {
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
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/hello", x -> {
            byte[] body = ("hello " + x.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        System.setProperty("watt.net.ssl.client.useJSSE", "false");
        System.setProperty("watt.security.trustStore.test.location", ks.toString());
        System.setProperty("watt.security.trustStore.test.type", "PKCS12");
        System.setProperty("watt.security.trustStore.test.password", "secret");
        try {
            URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/hello");
            // the JVM's authorities do not know the server's certificate
            assertThrows(IOException.class, () -> new NetURLConnection(url).getInputStream());

            Values context = new Values();
            context.put("trustStore", "test");
            NetURLConnection conn = new NetURLConnection(url, context);
            try (InputStream in = conn.getInputStream()) {
                assertEquals("hello GET", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(200, conn.getResponseCode());
        } finally {
            server.stop(0);
            System.clearProperty("watt.net.ssl.client.useJSSE");
        }
    }
}
