package com.zallador.is.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * The server of the Administrator API tests, started from its main class over a home whose only user is
 * Administrator:secret, and the JSON calls to it. One server a test class (each runs in its own JVM).
 */
final class AdminServer {

    static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8));
    static final HttpClient http = HttpClient.newHttpClient();
    static int port;

    private AdminServer() {
    }

    /** Writes config/users.cnf into the home, makes it the server's home and starts the server. */
    static int start(Path home) throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        System.setProperty("watt.server.homeDir", home.toString());
        return start();
    }

    /** Starts the server over the home set before, on a free port. */
    static int start() throws Exception {
        return port = Main.start(new String[] { "-port", "0" });
    }

    static HttpResponse<String> call(String method, String path) throws Exception {
        return call(method, path, null);
    }

    static HttpResponse<String> call(String method, String path, String json) throws Exception {
        return call(method, path, json, AUTH);
    }

    /** A call with the given Authorization header, none when it is null. */
    static HttpResponse<String> call(String method, String path, String json, String auth) throws Exception {
        HttpRequest.Builder b = request(method, path, json);
        return send(auth == null ? b : b.header("Authorization", auth));
    }

    /** A JSON request to the server, without credentials. */
    static HttpRequest.Builder request(String method, String path, String json) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
            .header("Content-Type", "application/json");
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String expect(int status, String part, HttpResponse<String> r) {
        assertEquals(status, r.statusCode(), r.body());
        assertTrue(r.body().contains(part), r.body());
        return r.body();
    }
}
