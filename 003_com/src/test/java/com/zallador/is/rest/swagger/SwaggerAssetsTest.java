/*
 * Lays out a bare server home with a Pets package and an Administrator user, starts the server,
 * and turns a small Swagger 2.0 document into server assets. The builders share one SwaggerData
 * and are nested: RADBuilder wraps RestResourceBuilder, which wraps ServiceBuilder, which wraps
 * DoctypeBuilder. One build call on the outermost builder leaves the Pet document type both in the
 * namespace and on disk. The server is then restarted, so the REST v2 call and the descriptor's
 * JSON are answered from assets loaded back from disk.
 */
package com.zallador.is.rest.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

import io.swagger.models.Swagger;
import io.swagger.util.Json;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Swagger document made into document types, services, resources and a REST v2 descriptor that the server serves, also after a restart. */
class SwaggerAssetsTest {

    /**
     * One operation, GET /pets/{id}, with an integer path id and a 200 reply of the Pet
     * definition. Pet has two properties, id and name, which is why the document type is expected
     * to have 2 fields.
     */
    private static final String SWAGGER = "{\"swagger\":\"2.0\",\"info\":{\"title\":\"Pets\",\"version\":\"1\"},\"basePath\":\"/\","
        + "\"paths\":{\"/pets/{id}\":{\"get\":{\"tags\":[\"pets\"],\"operationId\":\"getPet\",\"produces\":[\"application/json\"],"
        + "\"parameters\":[{\"name\":\"id\",\"in\":\"path\",\"required\":true,\"type\":\"integer\"}],"
        + "\"responses\":{\"200\":{\"description\":\"ok\",\"schema\":{\"$ref\":\"#/definitions/Pet\"}}}}}},"
        + "\"definitions\":{\"Pet\":{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"},\"name\":{\"type\":\"string\",\"maxLength\":20}}}}}";

    @TempDir
    Path home;

    @Test
    void buildsAssetsThatTheServerServes() throws Exception {
        // This is the least the server needs here: a config folder, a Pets package enabled in
        // manifest.v3, and a pets folder whose node.ndf marks it as an interface.
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/Pets/ns/pets"));
        Files.writeString(home.resolve("packages/Pets/ns/pets/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value></Values>\n");
        Files.writeString(home.resolve("packages/Pets/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        // Administrator with password secret is the account used for the Basic credentials of the
        // later requests.
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        System.setProperty("watt.server.homeDir", home.toString());
        int port = Main.start(new String[] { "-port", "0" });
        try {
            Swagger swagger = Json.mapper().readValue(SWAGGER, Swagger.class);
            // Folder "pets" and descriptor name "petApi" place the generated assets under
            // pets.petApi_, so the document type becomes pets.petApi_.docTypes:Pet.
            SwaggerData data = new SwaggerData.SwaggerDataBuilder(Namespace.current()).setPackage(PackageManager.getPackage("Pets"))
                .setFolder("pets").setRADName("petApi").setSwagger(swagger).setRadVersion("2.0").build();
            new RADBuilder(data, new RestResourceBuilder(data, new ServiceBuilder(data, new DoctypeBuilder(data)))).build();

            NSRecord pet = (NSRecord) Namespace.current().getNode(NSName.create("pets.petApi_.docTypes:Pet"));
            assertEquals(2, pet.getFields().length);
            // A node.ndf file on disk shows the document type was saved, not just added to the
            // running namespace.
            assertTrue(Files.exists(home.resolve("packages/Pets/ns/pets/petApi_/docTypes/Pet/node.ndf")));
            Server.shutdown();
            // Port 0 again, so the new port is taken from Main.start's result.
            port = Main.start(new String[] { "-port", "0" });

            // The path is /restv2/<folder>:<descriptor>/ followed by the swagger path, here with
            // id 7.
            HttpRequest r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/restv2/pets:petApi/pets/7"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8))).build();
            HttpResponse<String> resp = HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString());
            assertEquals(200, resp.statusCode(), resp.body());
            // The "?json" query returns the descriptor as a Swagger document holding the path and
            // the Pet reference.
            r = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/restv2/pets:petApi?json"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8))).build();
            resp = HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString());
            assertTrue(resp.body().contains("\"/pets/{id}\"") && resp.body().contains("#/definitions/Pet"), resp.body());
        } finally {
            Server.shutdown();
        }
    }
}
