/*
 * Starts the server on a copy of the example home and drives it over HTTP, then shuts it down and
 * checks that the port no longer accepts connections. The second test starts the server once on an
 * empty home, saves its configuration, copies that home and restarts on the copy. Both tests set
 * watt.server.homeDir before Main.start, because that property picks the home the server runs on.
 * Each test ends with Server.shutdown in a finally block, so a failed assertion does not leave a
 * server running for the next test in the same JVM.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.stream.Stream;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /**
     * JUnit creates a fresh empty directory here for each test and deletes it afterwards.
     */
    @TempDir
    Path home;

    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * Logs in as Administrator with the given password through a Basic header. A null json sends a
     * GET; any other value is POSTed as the JSON body.
     */
    private HttpResponse<String> send(int port, String path, String password, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .header("Accept", "application/json")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("Administrator:" + password).getBytes(StandardCharsets.UTF_8)));
        if (json != null)
            b.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesTheSampleServiceOverHttpAndStops() throws Exception {
        // The example home is resolved against user.dir, so the test only finds it when run from
        // the directory that contains 002_com.
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        try (Stream<Path> files = Files.walk(example)) {
            // Files.walk yields the root first and every directory before its contents, so each
            // directory exists before files are copied into it. The root relativizes to an empty
            // path, which resolves to home itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path t = home.resolve(example.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t);
            }
        }
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 lets the operating system choose a free port; the returned port is the one every
        // request below goes to.
        int port = Main.start(new String[] { "-port", "0" });
        try {
            // Arguments in the query string: 2 + 40 comes back as the string value "42".
            HttpResponse<String> r = send(port, "/invoke/sample.math:addInts?num1=2&num2=40", "secret", null);
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"value\":\"42\""), r.body());

            // The folder/service form of the path with a JSON body: 7 + (-10) = -3.
            r = send(port, "/invoke/sample.math/addInts", "secret", "{\"num1\":\"7\",\"num2\":\"-10\"}");
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"value\":\"-3\""), r.body());

            // An argument that is not an integer makes the service fail, which is answered with
            // 500 and the message.
            r = send(port, "/invoke/sample.math:addInts?num1=1&num2=x", "secret", null);
            assertEquals(500, r.statusCode());
            assertTrue(r.body().contains("not an integer"), r.body());

            // A wrong password gives 401 together with a WWW-Authenticate challenge.
            r = send(port, "/invoke/sample.math:addInts?num1=1&num2=2", "wrong", null);
            assertEquals(401, r.statusCode());
            assertTrue(r.headers().firstValue("WWW-Authenticate").isPresent());

            assertEquals(404, send(port, "/invoke/sample.math:subtract", "secret", null).statusCode());
            assertEquals(404, send(port, "/", "secret", null).statusCode());
            // Built by hand so it carries no Accept header and sends an XML body, which the server
            // rejects with 400.
            r = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/invoke/sample.math:addInts"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<a><b>1</b></a>")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(400, r.statusCode());
            assertTrue(r.body().contains("invalid data type"), r.body());
        } finally {
            Server.shutdown();
        }
        assertFalse(Server.isRunning());
        // Once the server is down its listener is closed, so connecting now fails instead of
        // getting an HTTP error.
        assertThrows(ConnectException.class, () -> send(port, "/invoke/sample.math:addInts", "secret", null));
    }

    @Test
    void aCopyOfAHomeThatHasRunIsTheHomeItIsStartedOn() throws Exception {
        // Both homes live under the same temporary directory, which JUnit removes afterwards.
        Path first = home.resolve("first"), copy = home.resolve("copy");
        System.setProperty("watt.server.homeDir", first.toString());
        // The first start is on an empty directory, and saveConfiguration then writes a
        // configuration that names that directory.
        Main.start(new String[] { "-port", "0" });
        Server.saveConfiguration();
        Server.shutdown();
        // The copy is made only after shutdown, so every file the server wrote is complete.
        FileUtils.copyDirectory(first.toFile(), copy.toFile());
        System.setProperty("watt.server.homeDir", copy.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            assertEquals(copy.toFile(), Server.getHomeDir());
            // The ISInternal JDBC URL has to point inside the copy, not at the first home.
            assertTrue(JDBCConnectionManager.getURL("ISInternal").contains(copy.toString()));
            Server.saveConfiguration();
            // Saving again records the copy's path as the home in server.cnf.
            assertTrue(Files.readString(copy.resolve("config/server.cnf")).contains("watt.server.homeDir=" + copy));
        } finally {
            Server.shutdown();
        }
    }
}
