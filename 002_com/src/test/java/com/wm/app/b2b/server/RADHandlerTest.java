/*
 * Copies the whole example home, starts the server on a free port and calls the sum operation of
 * the REST descriptor three ways: by query, by JSON body and by path parameters. It then checks
 * the error statuses for bad input, an unmapped method and an unknown resource. Finally it fetches
 * the descriptor's Swagger document from its base path in both JSON and YAML, and shuts the server
 * down in a finally block.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REST v2 descriptor sample.rest:mathApi of the example server, served over HTTP. */
class RADHandlerTest {

    @TempDir
    Path home;

    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * The path is appended straight to the descriptor's base path, so "?json" addresses the
     * descriptor itself. The body is empty when json is null, and Content-Type is sent only when
     * there is a body.
     */
    private HttpResponse<String> send(int port, String method, String path, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/restv2/sample.rest:mathApi" + path))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)))
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null)
            b.header("Content-Type", "application/json");
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void runsTheMappedServiceAndServesTheSwaggerDocument() throws Exception {
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        FileUtils.copyDirectory(example.toFile(), home.toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        int port = Main.start(new String[] { "-port", "0" });
        try {
            HttpResponse<String> r = send(port, "GET", "/sum?num1=2&num2=40", null);
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"value\":\"42\""), r.body());
            r = send(port, "POST", "/sum", "{\"num1\":\"7\",\"num2\":\"-10\"}");
            assertTrue(r.body().contains("\"value\":\"-3\""), r.body());
            // Path parameters: num1=5 and num2=6 give 11.
            r = send(port, "GET", "/sum/5/6", null);
            assertTrue(r.body().contains("\"value\":\"11\""), r.body());

            // 400 for a value that is not a number, 405 for a method the resource does not map,
            // and 404 for a resource the descriptor lacks.
            assertEquals(400, send(port, "GET", "/sum?num1=x&num2=1", null).statusCode());
            assertEquals(405, send(port, "DELETE", "/sum", null).statusCode());
            assertEquals(404, send(port, "GET", "/product", null).statusCode());

            // The query json selects the JSON document; the expected text uses the " : " spacing
            // of a pretty-printed writer, and the path entry must keep its {num1}/{num2} template.
            r = send(port, "GET", "?json", null);
            assertTrue(r.body().contains("\"swagger\" : \"2.0\"") && r.body().contains("\"/sum/{num1}/{num2}\""), r.body());
            assertTrue(r.body().contains("\"$ref\" : \"#/definitions/Numbers\""), r.body());
            r = send(port, "GET", "?yaml", null);
            // The YAML form must begin with the document-start marker, followed by the swagger
            // version.
            assertTrue(r.body().startsWith("---\nswagger: \"2.0\""), r.body());
        } finally {
            Server.shutdown();
        }
    }
}
