package com.zallador.is.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The packages of the Administrator API over HTTP, in a server started from its main class. */
class PackageApiTest {

    @TempDir
    static Path home;

    private static int port;
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/Orders/ns/orders"));
        Files.writeString(home.resolve("packages/Orders/ns/orders/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value></Values>\n");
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

    private static HttpResponse<String> call(String method, String path) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .method(method, HttpRequest.BodyPublishers.noBody()).header("Content-Type", "application/json")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)))
            .build();
        return http.send(r, HttpResponse.BodyHandlers.ofString());
    }

    private static void expect(int status, String part, HttpResponse<String> r) {
        assertEquals(status, r.statusCode(), r.body());
        assertTrue(r.body().contains(part), r.body());
    }

    @Test
    void packagesAreListedDisabledEnabledCreatedAndDeleted() throws Exception {
        expect(200, "{\"name\":\"Orders\",\"url\":", call("GET", "/admin/package"));
        expect(200, "{\"packageName\":\"Orders\",\"enabled\":true", call("GET", "/admin/package/Orders"));
        expect(200, "Orders disabled", call("POST", "/admin/package/Orders?action=disable"));
        assertTrue(Files.readString(home.resolve("packages/Orders/manifest.v3")).contains("\"enabled\">no<"));
        expect(200, "\"enabled\":false", call("GET", "/admin/package/Orders"));
        expect(200, "Orders enabled", call("POST", "/admin/package/Orders?action=enable"));
        expect(200, "Orders reloaded", call("POST", "/admin/package/Orders?action=reload"));
        expect(400, "Nope does not exist.", call("POST", "/admin/package/Nope?action=reload"));
        expect(400, "[ISS.0030.0221]", call("POST", "/admin/package/Orders?action=explode"));
        expect(200, "Fresh package created.", call("POST", "/admin/package/Fresh/create"));
        expect(200, "\"packageName\":\"Fresh\"", call("GET", "/admin/package/Fresh"));
        expect(200, "{}", call("DELETE", "/admin/package/Fresh"));
        assertFalse(Files.exists(home.resolve("packages/Fresh")));
        expect(400, "Fresh does not exist.", call("GET", "/admin/package/Fresh"));
    }

    @Test
    void nodesAreReadWithTheirPermissionsAndAuditSettings() throws Exception {
        expect(200, "\"aclExecute\":{\"name\":\"Default\",\"inherited\":true}", call("GET", "/admin/node/orders"));
        expect(200, "\"auditSettings\":{\"enableAuditing\":\"never\"", call("GET", "/admin/node/orders"));
        expect(404, "[ISS.0030.0750]", call("GET", "/admin/node/nosuch"));
        expect(400, "[ISS.0030.0850]", call("GET", "/admin/node/?package=Nope"));
    }
}
