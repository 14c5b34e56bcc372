/*
 * Starts the server with Main.start and cloud options against a local HttpServer acting as the
 * cloud, then checks that the answered manifest was applied to a fresh home directory. Applying it
 * fetches package Greet from a git tag, writes a property to application.properties, downloads a
 * library into lib/jars and saves the manifest under config/scaffolding. The start is expected to
 * fail afterwards on the licence check, so the test catches that exception and inspects the files.
 * Server.shutdown and cloud.stop run in finally either way.
 */
package com.zallador.is.scaffolding.manifest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A server started with -cloudurl and -cloudtoken applies the manifest that the cloud answers before its licence check. */
class ManifestProcessorTest {

    @TempDir
    Path dir;

    @Test
    void startAppliesCloudManifest() throws Exception {
        Path home = dir.resolve("home");
        Files.createDirectories(home.resolve("config"));
        // The home starts with nothing but a users.cnf holding an Administrator user.
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        // the package Greet in a git repository, tagged 1.0
        Path repo = Files.createDirectories(dir.resolve("repos/Greet"));
        Files.writeString(repo.resolve("manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        // The manifest asks for Greet version '1.0' from the repos directory, which matches the
        // tag made here on the single commit.
        try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("Greet 1.0").setAuthor("t", "t@example.com").setCommitter("t", "t@example.com").call();
            git.tag().setName("1.0").call();
        }
        // The library's content is compared byte for byte after the start, so any fixed bytes
        // serve.
        byte[] jar = { 'P', 'K', 3, 4 };
        // The package repo is the repos directory's file URI without its trailing slash. The text
        // PORT in the library repo is replaced in the handler, because the port is only known
        // after binding.
        String manifest = "packages:\n- name: Greet\n  version: '1.0'\n  repo: " + dir.resolve("repos").toUri().toString().replaceAll("/$", "") + "\n"
            + "configurations:\n- properties:\n  - name: settings.watt.server.greeting\n    value: hello\n"
            + "libraries:\n- repo: http://localhost:PORT/libs\n  source: ext/util.jar\n  location: lib/jars\n";
        String[] token = new String[1];
        // Binding to port 0 takes a free port, which getAddress then reports.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        int cloudPort = cloud.getAddress().getPort();
        // The handler stores the request body so the test can check the token was sent. Gson turns
        // the YAML into a JSON string for agentManifest, and manifestName "demo" leads to
        // config/scaffolding/demo.yml.
        cloud.createContext("/agent/pair", x -> {
            try (InputStream in = x.getRequestBody()) {
                token[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String body = "{\"agentManifest\":" + new Gson().toJson(manifest.replace("PORT", String.valueOf(cloudPort)))
                + ",\"manifestName\":\"demo\"}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        // The path joins "/libs" from the library repo with its source "ext/util.jar".
        cloud.createContext("/libs/ext/util.jar", x -> {
            x.sendResponseHeaders(200, jar.length);
            x.getResponseBody().write(jar);
            x.close();
        });
        cloud.start();
        // The server reads its home directory from this system property.
        System.setProperty("watt.server.homeDir", home.toString());
        try {
            // the manifest is applied, then the configuration variables it wrote stop the start: no licence
            Exception e = assertThrows(Exception.class,
                () -> Main.start(new String[] { "-port", "0", "-cloudurl", "http://localhost:" + cloudPort, "-cloudtoken", "t0k" }));
            assertTrue(e.getMessage().contains("licence"), e.toString());
        } finally {
            Server.shutdown();
            cloud.stop(0);
        }
        // The body of the pairing request must carry the value passed with -cloudtoken.
        assertTrue(token[0].contains("t0k"), token[0]);
        assertTrue(Files.isRegularFile(home.resolve("packages/Greet/manifest.v3")));
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(home.resolve("application.properties"))) {
            props.load(in);
        }
        assertEquals("hello", props.getProperty("settings.watt.server.greeting"));
        // The file name comes from the source, util.jar, and its folder from the library's
        // location, lib/jars.
        assertArrayEquals(jar, Files.readAllBytes(home.resolve("lib/jars/util.jar")));
        assertTrue(Files.readString(home.resolve("config/scaffolding/demo.yml")).contains("name: Greet"));
    }
}
