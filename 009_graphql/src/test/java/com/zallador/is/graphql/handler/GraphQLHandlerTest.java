/*
 * Starts a real server in a throwaway home directory that holds the example configuration and the
 * GraphQLSample package, then drives its GraphQL endpoint over HTTP. One test covers the POST
 * bodies application/json and application/graphql, variables, a GET with the query in the URL, a
 * syntax error and an unknown descriptor. The server is started once and shut down in a finally
 * block.
 */
package com.zallador.is.graphql.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;

import java.net.URI;
import java.net.URLEncoder;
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

/** The GraphQL endpoint of a started server over the descriptor library:api of GraphQLSample. */
class GraphQLHandlerTest {

    /**
     * JUnit creates a fresh directory per test, so files written by the server never leak between
     * runs.
     */
    @TempDir
    Path home;

    private final HttpClient http = HttpClient.newHttpClient();
    private int port;

    /**
     * Every request sends Basic authentication as the Administrator user. When body is null, the
     * builder stays a GET and no Content-Type is sent.
     */
    private HttpResponse<String> send(String path, String contentType, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)));
        if (body != null)
            b.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void answersQueriesThroughResolversAndBatchesLoaderKeys() throws Exception {
        Path root = Paths.get(System.getProperty("user.dir"));
        // Copies the example server home first and the sample package into packages/GraphQLSample
        // second, then points watt.server.homeDir at the copy before starting, so the server loads
        // that home.
        FileUtils.copyDirectory(root.resolve("002_com/example").toFile(), home.toFile());
        FileUtils.copyDirectory(root.resolve("009_graphql/example/packages/GraphQLSample").toFile(), home.resolve("packages/GraphQLSample").toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 asks for any free port; the returned number is what send uses.
        port = Main.start(new String[] { "-port", "0" });
        try {
            // Four books by two authors: the loader service gets all their keys in one call.
            HttpResponse<String> r = send("/graphql/library:api", "application/json",
                "{\"query\":\"{ books { title author { name batchSize } } }\"}");
            assertEquals(200, r.statusCode(), r.body());
            assertTrue(r.body().startsWith("{\"data\":{\"books\":[{\"title\":\"Dune\",\"author\":{\"name\":\"Frank Herbert\",\"batchSize\":4}}"), r.body());
            assertTrue(r.body().contains("{\"title\":\"Count Zero\",\"author\":{\"name\":\"William Gibson\",\"batchSize\":4}}"), r.body());

            // Both the ":" and "/" forms of the descriptor path reach the same endpoint. A single
            // book yields one author key, so batchSize is 1.
            r = send("/graphql/library/api", "application/graphql", "{ book(id: 1) { title author { name batchSize } } }");
            assertEquals("{\"data\":{\"book\":{\"title\":\"Dune\",\"author\":{\"name\":\"Frank Herbert\",\"batchSize\":1}}}}", r.body());
            r = send("/graphql/library/api", "application/json",
                "{\"query\":\"query B($id: ID!) { book(id: $id) { id title } }\",\"variables\":{\"id\":\"3\"}}");
            assertEquals("{\"data\":{\"book\":{\"id\":\"3\",\"title\":\"Neuromancer\"}}}", r.body());

            // With no body the request is a GET, and the query travels URL-encoded in the query
            // string.
            r = send("/graphql/library:api?query=" + URLEncoder.encode("{ book(id: 2) { title } }", StandardCharsets.UTF_8), null, null);
            assertEquals("{\"data\":{\"book\":{\"title\":\"Children of Dune\"}}}", r.body());

            // A syntax error is still answered with status 200; the error is reported inside the
            // body's errors array.
            r = send("/graphql/library:api", "application/json", "{\"query\":\"{ books { title \"}");
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"errors\":[{\"message\":\"Invalid syntax:") && r.body().contains("\"errorType\":\"InvalidSyntax\""), r.body());

            // An unknown descriptor name gives 404 rather than a GraphQL error body.
            assertEquals(404, send("/graphql/library:none", "application/json", "{\"query\":\"{ books { title } }\"}").statusCode());
        } finally {
            Server.shutdown();
        }
    }
}
