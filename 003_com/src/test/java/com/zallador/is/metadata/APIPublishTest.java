/*
 * Starts the server from a copy of 002_com/example and uses a local HttpServer to answer for both
 * API Gateway and API Portal, then publishes the Sample package's mathApi descriptor to each. The
 * answer handler records every request in calls and picks its reply by path and by two flags,
 * active and staleId. The test flips those flags between steps to reach the "already active, don't
 * replace" branch and the "stale portal id, post anew" branch. Assertions read the recorded
 * requests and the identifiers stored in apigateway.cnf and apiportal.cnf beside the descriptor's
 * node.
 */
package com.zallador.is.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.beans.APIBean;
import com.zallador.is.metadata.api.publish.PublishState;
import com.zallador.is.metadata.apigateway.publish.APIGatewayPublishEvent;
import com.zallador.is.metadata.apiportal.publish.RSDPublisherImpl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REST descriptor of the example server published to API Gateway and API Portal, stood in for by a local HTTP server. */
class APIPublishTest {

    @TempDir
    Path home;

    /**
     * Each entry is "METHOD uri content-type", then a newline, then the body. Tests read the last
     * entry to see the most recent request.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Value of isActive in gateway replies. The flags are volatile because answer runs on the
     * HttpServer's threads.
     */
    private volatile boolean active;
    /**
     * When true, the portal lookup of uuid-9 fails with 500 "Invalid UUID".
     */
    private volatile boolean staleId;

    /**
     * Replies are chosen in this order: wrong Basic credentials give 401; with staleId, a portal
     * query of uuid-9 gives 500; any other /abs/apirepository/apis path gives a SUCCEEDED list
     * linking uuid-9; anything else gives a gateway apiResponse with id gw-1.
     */
    private void answer(HttpExchange x) throws java.io.IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = x.getRequestURI().toString();
        calls.add(x.getRequestMethod() + " " + path + " " + x.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
        String auth = "Basic " + Base64.getEncoder().encodeToString("admin:pw".getBytes(StandardCharsets.UTF_8));
        String out;
        int code = 200;
        if (!auth.equals(x.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            out = "{\"message\":\"Unauthorized\"}";
        } else if (staleId && path.startsWith("/abs/apirepository/apis/uuid-9?type=")) {
            code = 500;
            out = "{\"message\":\"Invalid UUID uuid-9\"}";
        } else if (path.startsWith("/abs/apirepository/apis")) {
            out = "[{\"status\":\"SUCCEEDED\",\"link\":\"/abs/apirepository/apis/uuid-9\"}]";
        } else {
            out = "{\"apiResponse\":{\"responseStatus\":\"SUCCESS\",\"api\":{\"id\":\"gw-1\",\"isActive\":" + active + "}}}";
        }
        // The length passed to sendResponseHeaders must count bytes, not characters.
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    @Test
    void publishesToGatewayAndPortal() throws Exception {
        // The example home is found under user.dir, so the test expects to run from the folder
        // that holds 002_com.
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        FileUtils.copyDirectory(example.toFile(), home.toFile());
        // Port 0 lets the system pick a free port, which is read back for host.
        HttpServer standIn = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        standIn.createContext("/", this::answer);
        standIn.start();
        String host = "http://localhost:" + standIn.getAddress().getPort();
        // The home property is set before Main.start so the server loads the temporary copy rather
        // than the example itself.
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            Path node = home.resolve("packages/Sample/ns/sample/rest/mathApi");
            assertFalse(new APIConnection("admin", "wrong", host).canCommunicateAPIGateway());
            APIGatewayPublishEvent.setConnectionList(List.of(host));
            APIBean bean = new APIBean();
            bean.setDescriptorName("sample.rest:mathApi");
            bean.setApiVersion("1.0");
            APIGatewayPublishEvent event = new APIGatewayPublishEvent(new APIConnection("admin", "pw", host), List.of(bean));
            event.execute();
            assertEquals(PublishState.COMPLETED, event.getState());
            assertEquals("Success", event.getResults().get(0).getResult());
            // The last call is the creating POST: a multipart form whose apiName is
            // "sample.rest.mathApi" (the colon turned into a dot) and whose swagger contains
            // /sum/{num1}/{num2}.
            String post = calls.get(calls.size() - 1);
            assertTrue(post.startsWith("POST /rest/apigateway/apis multipart/form-data; boundary="), post);
            assertTrue(post.contains("name=\"apiName\"\r\n\r\nsample.rest.mathApi") && post.contains("\"/sum/{num1}/{num2}\""), post);
            // The gateway id gw-1 is stored in apigateway.cnf under the gateway's URL as the key.
            IData ids = new IDataXMLCoder().readFromFile(node.resolve("apigateway.cnf").toFile());
            assertEquals("gw-1", IDataUtil.getString(ids.getCursor(), host));

            // the API is known and active on the gateway: it is not replaced
            active = true;
            // Clearing calls means the PUT check only sees the second publish.
            calls.clear();
            event = new APIGatewayPublishEvent(new APIConnection("admin", "pw", host), List.of(bean));
            event.execute();
            assertEquals("Failure", event.getResults().get(0).getResult());
            assertTrue(calls.stream().noneMatch(c -> c.startsWith("PUT")), calls.toString());

            // The four-argument connection adds tenant "default", which is sent as tenantName and
            // becomes part of the stored key.
            APIConnection portal = new APIConnection("admin", "pw", "default", host);
            assertTrue(portal.canCommunicateAPIPortal());
            assertTrue(new RSDPublisherImpl(portal).publish("sample.rest:mathApi", "swagger"));
            assertTrue(calls.get(calls.size() - 1).startsWith("POST /abs/apirepository/apis?type=swagger&tenantName=default"), calls.toString());
            ids = new IDataXMLCoder().readFromFile(node.resolve("apiportal.cnf").toFile());
            // The portal id is the last segment of the returned link, uuid-9, stored under host +
            // ":default".
            assertEquals("uuid-9", IDataUtil.getString(ids.getCursor(), host + ":default"));

            // the stored identifier is stale on the portal: the swagger is posted anew
            staleId = true;
            // With staleId set, looking up the stored uuid-9 fails with 500, yet publish still
            // returns true because the swagger is posted again.
            assertTrue(new RSDPublisherImpl(portal).publish("sample.rest:mathApi", "swagger"));
            post = calls.get(calls.size() - 1);
            assertTrue(post.startsWith("POST /abs/apirepository/apis?type=swagger") && post.contains("\"/sum/{num1}/{num2}\""), post);
        } finally {
            // Both servers stop in finally, so a failed assertion does not leave them running.
            Server.shutdown();
            standIn.stop(0);
        }
    }
}
