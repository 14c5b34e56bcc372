/*
 * Starts one server over the example home and the ODataSample package and drives its OData
 * endpoint over HTTP: metadata, query options, the CRUD services of Person, lower-case headers,
 * errors, the interceptor and node saving. It is one test because the server is started once and
 * the persons live in memory, so each step sees what earlier steps changed. send builds every
 * request with basic authentication, JSON content and an Accept header preferring JSON.
 */
package com.zallador.is.odata.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.odata.application.ServiceInterceptor;
import com.zallador.is.odata.application.ServiceRequest;
import com.zallador.is.odata.application.ServiceResponse;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.util.Values;

import java.net.Socket;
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

/** The OData endpoint of a started server over the sample package ODataSample. */
class ODataHandlerTest {

    @TempDir
    Path home;

    private final HttpClient http = HttpClient.newHttpClient();
    private int port;

    private HttpResponse<String> send(String method, String path, String json) throws Exception {
        // normalize resolves "../" segments, so "../odatasample:Nope/$metadata" reaches the /odata
        // path of another service.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/odata/odatasample:People/" + path).normalize())
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)))
            .header("Accept", "application/json, application/xml;q=0.5").header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesMetadataQueriesAndCrudThroughTheServicesOfTheNode() throws Exception {
        // The paths resolve from the working directory, so the test must run from the repository
        // root.
        Path root = Paths.get(System.getProperty("user.dir"));
        FileUtils.copyDirectory(root.resolve("002_com/example").toFile(), home.toFile());
        FileUtils.copyDirectory(root.resolve("014_is/example/packages/ODataSample").toFile(), home.resolve("packages/ODataSample").toFile());
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 lets the server pick a free port, which start returns and send then uses.
        port = Main.start(new String[] { "-port", "0" });
        try {
            HttpResponse<String> r = send("GET", "$metadata", null);
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("<EntityType Name=\"Person\"><Key><PropertyRef Name=\"Id\">"), r.body());
            assertTrue(r.body().contains("<EntitySet Name=\"Persons\" EntityType=\"odatasample.People.Person\">"), r.body());

            // Id > 1 leaves Grace and Alan; by name descending, skipping one, at most one: Alan.
            r = send("GET", "Persons?$filter=Id%20gt%201&$orderby=Name%20desc&$skip=1&$top=1&$inlinecount=allpages", null);
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"__count\":\"2\"") && r.body().contains("\"Name\":\"Alan\""), r.body());
            assertFalse(r.body().contains("Grace") || r.body().contains("Ada"), r.body());
            // An encoded ampersand stays in its value.
            r = send("GET", "Persons?$filter=Name%20eq%20%27Ada%27%20or%20Name%20eq%20%27A%26B%27", null);
            assertTrue(r.statusCode() == 200 && r.body().contains("\"Name\":\"Ada\""), r.body());

            // Id 4 is new to the in-memory persons, so POST gives 201; PUT and MERGE change only
            // its Name and give 204; after DELETE the same key gives 404.
            assertEquals(201, send("POST", "Persons", "{\"Id\":4,\"Name\":\"Barbara\"}").statusCode());
            assertEquals(204, send("PUT", "Persons(4)", "{\"Id\":4,\"Name\":\"Barbara L.\"}").statusCode());
            r = send("GET", "Persons(4)", null);
            assertTrue(r.body().contains("\"Name\":\"Barbara L.\""), r.body());
            // MERGE sends only Name, so the stored Id must survive it.
            assertEquals(204, send("MERGE", "Persons(4)", "{\"Name\":\"Babs\"}").statusCode());
            assertTrue(send("GET", "Persons(4)", null).body().contains("\"Name\":\"Babs\""));
            assertEquals(204, send("DELETE", "Persons(4)", null).statusCode());
            assertEquals(404, send("GET", "Persons(4)", null).statusCode());

            // Header names in lower case, as some clients and proxies send them.
            try (Socket s = new Socket("localhost", port)) {
                s.setSoTimeout(20000);
                s.getOutputStream().write(("GET /odata/odatasample:People/Persons(2) HTTP/1.0\r\nhost: localhost:" + port + "\r\naccept: application/json\r\n"
                    + "authorization: Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(reply.startsWith("HTTP/1.0 200") && reply.contains("\"Name\":\"Grace\""), reply);
            }

            // An unknown filter operator gives 400 with a body that names it.
            r = send("GET", "Persons?$filter=Id%20gtx%201", null);
            assertEquals(400, r.statusCode());
            assertTrue(r.body().contains("gtx"), r.body());
            assertEquals(404, send("GET", "../odatasample:Nope/$metadata", null).statusCode());

            // Without a factory the interceptor serves the request with the default one.
            ServiceResponse response = new ServiceResponse();
            // The request carries its URL, method and a Host header in Values, the same shape the
            // endpoint reads.
            new ServiceInterceptor().service(new ServiceRequest("/odata/odatasample:People/$metadata", new Values(new Object[][] { { "requestUrl", "/odata/odatasample:People/$metadata" },
                { "method", "GET" }, { "requestHdrs", new Values(new Object[][] { { "Host", "localhost:" + port } }) } }), "odatasample:People"), response);
            assertEquals(200, response.getResponseCode());

            // A node definition whose schema cannot be read is refused, not saved.
            r = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/invoke/wm.server.ns/putNode"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8))).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"node_nsName\":\"odatasample:People\",\"node_pkg\":\"ODataSample\",\"node_type\":\"odataService\",\"ODataSchema\":"
                    + "{\"Namespace\":\"odatasample.People\",\"ODataVersion\":\"V2\",\"EntityType\":[{\"Name\":\"Person\"},{\"Name\":\"Person\"}]}}")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(500, r.statusCode(), r.body());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            Server.shutdown();
        }
    }
}
