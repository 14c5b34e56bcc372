/*
 * Tests security settings made through the Administrator API against one server that is booted
 * once for the class over a temporary home. start writes a small config with two users in the
 * Administrators group, Administrator and old, then starts the server, and every test talks to it
 * through the AdminServer helpers until stop shuts it down. All tests share that server and home,
 * so locking, password expiration and history settings made in one test are not undone for the
 * tests that run after it. The OAuth test puts the global auth server alias back in a finally
 * block. Keystore files are made with the JDK's keytool and registered through the API before an
 * HTTPS port or the migration tool uses them.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.http;
import static com.zallador.is.admin.AdminServer.port;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver;
import com.wm.net.DigestAuthScheme;
import com.wm.util.Config;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Security settings of the Administrator API that take effect at login, on a restart, on an HTTPS
 * port, in the migration tool and in the stored records, over HTTP in a server started from its main
 * class. The home has an administrator "old" whose password was set long ago.
 */
class SecuritySettingsApiTest {

    /**
     * Static, so JUnit creates it once for the class, before start runs, and every test writes its
     * files into the same directory.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        // The HTTPS and digest ports below are registered with packageName Ports, so this package
        // directory exists before any port is stored.
        Files.createDirectories(home.resolve("packages/Ports/ns/ports"));
        Files.writeString(home.resolve("config/server.cnf"), "watt.server.oauth.token.endpoint.auth=credentials\n");
        // Passwords go into users.cnf as plain text, and passwordChanged is 1000 for old, so any
        // expiration interval in days counts that password as long expired.
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\">" + user("Administrator", "secret", 0) + user("old", "Old-passw0rd", 1000)
            + "</record></Values>\n");
        // This property must be set before AdminServer.start so that the server reads this home
        // and not another.
        System.setProperty("watt.server.homeDir", home.toString());
        AdminServer.start();
    }

    /**
     * Builds one User record as XML, with changed as its passwordChanged value and Administrators
     * as its only group, for inlining into users.cnf.
     */
    private static String user(String name, String pass, long changed) {
        return "<record name=\"" + name + "\" javaclass=\"com.wm.app.b2b.server.User\"><value name=\"name\">" + name + "</value>"
            + "<value name=\"pass\">" + pass + "</value><value name=\"passwordChanged\">" + changed + "</value>"
            + "<record name=\"members\" javaclass=\"com.wm.util.Values\"><value name=\"Administrators\">Administrators</value></record></record>";
    }

    @AfterAll
    static void stop() {
        // Runs once after every test, including after the in-process restart made by the digest
        // test.
        Server.shutdown();
    }

    private static String basic(String user, String pass) {
        // For example, basic("lk", "wrong") Base64-encodes the UTF-8 bytes of "lk:wrong" after the
        // "Basic " prefix.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
    }

    private static int login(String user, String pass) throws Exception {
        // The user's own record is read with that user's Basic credentials, so 200 means the login
        // was accepted and 403 means it was refused.
        return call("GET", "/admin/user/" + user, null, basic(user, pass)).statusCode();
    }

    private static String keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // Runs the keytool of the JDK that runs the tests, with the caller's arguments copied in
        // after its path.
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Fails the test unless keytool exits with 0. Its output is merged with stderr and never
        // read.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
        // Callers put the keystore path last, so the path is what comes back.
        return args[args.length - 1];
    }

    @Test
    void userIsLockedAfterFailuresInTheWindowButAdministratorIsExempt() throws Exception {
        expect(200, "\"username\":\"lk\"", call("POST", "/admin/user/", "{\"username\":\"lk\",\"password\":\"Lk-passw0rd\",\"groups\":[\"Administrators\"]}"));
        // Three failed attempts within 5 minutes lock an account for 10 minutes, and predefined
        // users such as Administrator are left out.
        expect(200, "allUsersExceptPredefinedUsers", call("PATCH", "/admin/account/locking", "{\"lockingEnabled\":\"true\","
            + "\"maxLoginAttempts\":{\"loginCount\":3,\"timeDuration\":{\"duration\":5,\"timeUnit\":\"Minutes\"}},"
            + "\"lockoutDuration\":{\"duration\":10,\"timeUnit\":\"Minutes\"},\"policyApplicability\":\"allUsersExceptPredefinedUsers\"}"));
        // Each user gets three wrong logins, which reaches the loginCount of 3 inside the window.
        for (int i = 0; i < 3; i++) {
            login("lk", "wrong");
            login("Administrator", "wrong");
        }
        // lk is now locked, so even its right password is refused.
        assertEquals(403, login("lk", "Lk-passw0rd"));
        // Administrator had the same three failures but is exempt under
        // allUsersExceptPredefinedUsers.
        assertEquals(200, login("Administrator", "secret"));
    }

    @Test
    void expiredPasswordIsRefusedAndAReusedOneRejected() throws Exception {
        // Expiration is still off, so the password set at time 1000 is accepted.
        assertEquals(200, login("old", "Old-passw0rd"));
        // A 30-day interval applied only to old makes its password, changed at 1000 ms after the
        // epoch, expired at once.
        expect(200, "\"expirationEnabled\":true", call("PATCH", "/admin/account/password/expiration", "{\"expirationEnabled\":\"true\","
            + "\"expirationInterval\":30,\"daysToExpireNotice\":5,\"applicableUsers\":[\"old\"]}"));
        expect(403, "", call("GET", "/admin/user/old", null, basic("old", "Old-passw0rd")));
        // A history length of 2 keeps the current and previous password of each user.
        expect(200, "\"passwordHistoryLength\":2", call("PATCH", "/admin/account/password/restriction", "{\"passwordHistoryLength\":2}"));
        // Sent with the default credentials, not as old, because old's own login is now refused.
        expect(200, "\"username\":\"old\"", call("PATCH", "/admin/user/old", "{\"password\":\"New-passw0rd\"}"));
        // Setting a new password renews its change time, so old can log in again.
        assertEquals(200, login("old", "New-passw0rd"));
        // With a history of 2, Old-passw0rd is still one of the last two, so setting it again is
        // rejected with 400.
        expect(400, "one of its last 2 passwords", call("PATCH", "/admin/user/old", "{\"password\":\"Old-passw0rd\"}"));
    }

    @Test
    void keyWithItsOwnPasswordServesAnHttpsPort() throws Exception {
        // The key password differs from the store password, and the SAN of localhost lets the Java
        // HttpClient accept the host name in the later request.
        String ks = keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
            "-storetype", "JKS", "-storepass", "storepass", "-keypass", "keypass", "-keystore", home.resolve("jks.jks").toString());
        // The store password and the key password of srv are registered separately, which the port
        // needs in order to unlock the key.
        expect(200, "Created keystore alias jks", call("POST", "/admin/keystore/", "{\"keyStoreName\":\"jks\",\"keyStoreType\":\"JKS\","
            + "\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\"" + ks + "\",\"keyStorePassword\":\"storepass\","
            + "\"configuredKeyAliases\":[{\"keyAlias\":\"srv\",\"password\":\"keypass\"}]}"));
        // The port alias tls differs from the bctls used by the migration test, so both ports can
        // exist on the shared server.
        servesOverHttps(ks, "JKS", "storepass", "jks", "tls");
    }

    /** Makes and enables an HTTPS port of that alias on the keystore alias (key srv) and asks it for the Administrator, trusting the key's store. */
    private void servesOverHttps(String ks, String type, String storePass, String keyStore, String portAlias) throws Exception {
        // The key's own store serves as the trust store, so the client trusts the self-signed
        // certificate of srv directly.
        KeyStore trust = KeyStore.getInstance(type);
        try (FileInputStream in = new FileInputStream(ks)) {
            trust.load(in, storePass.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate, and the port
        // authenticates it by the Basic header.
        ssl.init(null, tmf.getTrustManagers(), null);
        int p;
        // Binding to port 0 picks a free port, and closing the socket again leaves that number for
        // the server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            p = s.getLocalPort();
        }
        // The reply echoes keyAlias srv, showing that the port is tied to that key in the named
        // keystore alias.
        expect(200, "\"keyAlias\":\"srv\"", call("POST", "/admin/port/https/", "{\"alias\":\"" + portAlias + "\",\"number\":" + p
            + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"keyStore\":\"" + keyStore + "\",\"keyAlias\":\"srv\"}"));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/https/" + portAlias + "?action=enable", null));
        // This works only if the port presents the srv certificate, since that is the only one the
        // trust store holds.
        HttpResponse<String> r = HttpClient.newBuilder().sslContext(ssl).build().send(HttpRequest.newBuilder(
            URI.create("https://localhost:" + p + "/admin/user/Administrator")).header("Authorization", AUTH).build(), HttpResponse.BodyHandlers.ofString());
        expect(200, "\"username\":\"Administrator\"", r);
    }

    @Test
    void keystoreAliasMadeThroughTheApiIsMigratedOnACopyOfTheHome() throws Exception {
        // PKCS12 under SunJSSE, with the key password the same as the store password.
        String ks = keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
            "-storepass", "changeit", "-keystore", home.resolve("p12.p12").toString());
        expect(200, "Created keystore alias P12", call("POST", "/admin/keystore/", "{\"keyStoreName\":\"P12\",\"keyStoreType\":\"PKCS12\","
            + "\"keyStoreProvider\":\"SunJSSE\",\"keyStoreLocation\":\"" + ks + "\",\"keyStorePassword\":\"changeit\","
            + "\"configuredKeyAliases\":[{\"keyAlias\":\"srv\",\"password\":\"changeit\"}]}"));
        // Checks that the alias record is stored before the migration tool reads it from the home.
        expect(200, "\"keyStoreName\":\"P12\"", call("GET", "/admin/keystore/P12", null));
        // The copy is a sibling of the temp home, and only its config directory is copied over, so
        // the migrator writes into a separate tree.
        Path copy = home.resolveSibling(home.getFileName() + "-copy");
        FileUtils.copyDirectory(home.resolve("config").toFile(), copy.resolve("config").toFile());
        // Runs only KeystoreAliasMigrator, from the live home as source into the copy.
        List<MigrationEvent> events = new CmdLineToolMigrationDriver(new String[] { "-srcDir", home.toString(), "-destDir", copy.toString(),
            "-migrators", "KeystoreAliasMigrator" }).run();
        // Passes if any successful event mentions P12, and prints every event otherwise.
        assertTrue(events.stream().anyMatch(e -> e.isSuccess() && e.toString().contains("P12")), events.toString());
        // The migrated record in the copy, named in lower case, now names BouncyCastleProvider.
        assertTrue(Files.readString(copy.resolve("config/security/keystore/p12_ks_config.xml")).contains("BouncyCastleProvider"));
        // The copy lies outside the TempDir, so it is deleted by hand here, and this line is not
        // reached if an assertion above fails.
        FileUtils.deleteDirectory(copy.toFile());
    }

    @Test
    void keystoreAliasMigratedToBouncyCastleServesAnHttpsPort() throws Exception {
        String ks = keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
            "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", home.resolve("bc.p12").toString());
        expect(200, "Created keystore alias bc", call("POST", "/admin/keystore/", "{\"keyStoreName\":\"bc\",\"keyStoreType\":\"PKCS12\","
            + "\"keyStoreProvider\":\"SunJSSE\",\"keyStoreLocation\":\"" + ks + "\",\"keyStorePassword\":\"changeit\","
            + "\"configuredKeyAliases\":[{\"keyAlias\":\"srv\",\"password\":\"changeit\"}]}"));
        // Source and destination are both the live home, so bc's record is rewritten in place, and
        // the port made next must work with the migrated record.
        new CmdLineToolMigrationDriver(new String[] { "-srcDir", home.toString(), "-destDir", home.toString(), "-migrators", "KeystoreAliasMigrator" }).run();
        servesOverHttps(ks, "PKCS12", "changeit", "bc", "bctls");
    }

    @Test
    void ownerCredentialsGrantAndExternalServerClientIdTakeEffect() throws Exception {
        // A confidential client that allows only the resource owner password grant.
        HttpResponse<String> client = call("POST", "/admin/oauth/client", "{\"name\":\"Pw\",\"version\":1,\"description\":\"\","
            + "\"enabled\":true,\"type\":\"confidential\",\"tokenLifetime\":3600,\"tokenRefreshCount\":0,\"clientCredentialsGrant\":false,"
            + "\"authorizationCodeGrant\":false,\"implicitGrant\":false,\"resourceOwnerCredentialsGrant\":true}");
        expect(200, "\"resourceOwnerCredentialsGrant\":true", client);
        // Pulls client_id out of the JSON body. If no such field is there, the whole body is left
        // as is.
        String id = client.body().replaceAll(".*\"client_id\":\"([^\"]+)\".*", "$1");
        // The secret comes from regenerating it, taken from the client_secret field of the reply.
        String secret = call("PUT", "/admin/oauth/clientsecretupdate/", "{\"clientId\":\"" + id + "\"}").body()
            .replaceAll(".*\"client_secret\":\"([^\"]+)\".*", "$1");
        // A password-grant token request for Administrator that carries the client id and secret
        // in the form.
        expect(200, "access_token", http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/invoke/pub.oauth/getAccessToken"))
            .POST(HttpRequest.BodyPublishers.ofString("grant_type=password&username=Administrator&password=secret&client_id=" + id
                + "&client_secret=" + secret)).header("Content-Type", "application/x-www-form-urlencoded").header("Accept", "application/json")
            .header("Authorization", AUTH).build(), HttpResponse.BodyHandlers.ofString()));

        // Holds the Authorization header that the stub introspection endpoint last received.
        AtomicReference<String> seen = new AtomicReference<>();
        // A stub authorization server on a free port that answers every introspection with an
        // inactive token.
        HttpServer as = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        as.createContext("/introspect", x -> {
            seen.set(x.getRequestHeaders().getFirst("Authorization"));
            byte[] b = "{\"active\":false}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        as.start();
        try {
            expect(200, "\"clientId\":\"c1\"", call("POST", "/admin/oauth/externalserver/", "{\"name\":\"ext\",\"introspectionEndpoint\":"
                + "\"http://localhost:" + as.getAddress().getPort() + "/introspect\",\"clientId\":\"c1\",\"clientSecret\":\"s1\",\"user\":\"Administrator\"}"));
            // Switching the global alias to ext makes bearer tokens be checked at the stub.
            expect(200, "\"authServerAlias\":\"ext\"", call("PATCH", "/admin/oauth/globalsetting/", "{\"authServerAlias\":\"ext\"}"));
            // The status is not checked. Only the header that reached the stub matters.
            call("GET", "/admin/user/Administrator", null, "Bearer sometoken");
            // The server authenticated to the introspection endpoint with Basic c1:s1, the client
            // credentials of the external server.
            assertEquals(basic("c1", "s1"), seen.get());
        } finally {
            // Restores the local alias and stops the stub even if the test fails, so later bearer
            // checks do not go to the stopped stub.
            call("PATCH", "/admin/oauth/globalsetting/", "{\"authServerAlias\":\"local\"}");
            as.stop(0);
        }
    }

    @Test
    void localAuthServerAliasIsSetAndTheSettingsPutBack() throws Exception {
        expect(200, "\"authServerAlias\":\"local\"", call("PATCH", "/admin/oauth/globalsetting/", "{\"authServerAlias\":\"local\"}"));
        // Puts back the whole body that GET returned. Local must survive that round trip.
        expect(200, "\"authServerAlias\":\"local\"", call("PUT", "/admin/oauth/globalsetting/", call("GET", "/admin/oauth/globalsetting", null).body()));
    }

    @Test
    void gatewayRuleAndMobileSettingsReadBackAsWritten() throws Exception {
        // A DENY rule r2 with an OAuth filter, a message size limit of 100 and a custom filter
        // service.
        expect(200, "success", call("POST", "/admin/enterprisegateway/rule", "{\"ruleName\":\"r2\",\"requestType\":\"ALL\",\"action\":\"DENY\","
            + "\"isRuleEnabled\":true,\"filters\":{\"oAuthFilter\":{\"isOAuthFilterEnabled\":true,\"isRequireOAuthCredentials\":true},"
            + "\"msgSizeLimitFilter\":{\"isMessageSizeFilterEnabled\":true,\"maximumMessageSize\":100},\"customFilter\":{\"isCustomFilterEnabled\":true,"
            + "\"customServiceName\":\"pub.flow:debugLog\",\"runAsUser\":\"Administrator\",\"payloadClone\":true}}}"));
        // Read back by name and rule type. Each filter field checked below must match what was
        // written.
        String rule = expect(200, "\"isOAuthFilterEnabled\":true", call("GET", "/admin/enterprisegateway/rule/r2/ruletype/DENY", null));
        assertTrue(rule.contains("\"maximumMessageSize\":100") && rule.contains("\"isMessageSizeFilterEnabled\":true") && rule.contains("\"payloadClone\":true"), rule);
        expect(200, "success", call("PUT", "/admin/enterprisegateway/mobileappprotection",
            "{\"mobileApplications\":[\"app1\",\"app2\"],\"mobileAppDeviceTypes\":[\"ios\"]}"));
        // The list of applications must come back in the order written.
        String mobile = expect(200, "\"mobileApplications\":[\"app1\",\"app2\"]", call("GET", "/admin/enterprisegateway/mobileappprotection", null));
        assertTrue(mobile.contains("\"mobileAppDeviceTypes\":[\"ios\"]"), mobile);
    }

    @Test
    void sftpAliasKeepsItsVersionAndAlgorithms() throws Exception {
        Files.writeString(home.resolve("host.pub"), "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIE7g50IJ6CMXyFMTmoJQxFkC4RUKkwLugYdHpup2eQYS\n");
        // The reply must keep version v1 and both key exchange algorithms in the order given.
        String out = expect(200, "\"version\":\"v1\"", call("POST", "/admin/sftpserver", "{\"alias\":\"s1\",\"version\":\"v1\","
            + "\"hostName\":\"sftp.example.com\",\"port\":22,\"hostKeyLocation\":\"" + home.resolve("host.pub")
            + "\",\"preferredKeyExchangeAlgorithms\":[\"curve25519-sha256\",\"ecdh-sha2-nistp256\"]}"));
        assertTrue(out.contains("\"preferredKeyExchangeAlgorithms\":[\"curve25519-sha256\",\"ecdh-sha2-nistp256\"]"), out);
    }

    @Test
    void digestAuthSurvivesARestartAndLogsInOnADigestPort() throws Exception {
        // Digest authentication is allowed for this user only through allowDigestAuth.
        expect(200, "\"username\":\"dg\"", call("POST", "/admin/user/", "{\"username\":\"dg\",\"password\":\"Dg-passw0rd\",\"allowDigestAuth\":true,"
            + "\"groups\":[\"Administrators\"]}"));
        // Shutting down and starting again in the same JVM means allowDigestAuth must be read back
        // from what the server stored.
        Server.shutdown();
        AdminServer.start();
        expect(200, "\"allowDigestAuth\":true", call("GET", "/admin/user/dg", null));
        int p;
        try (ServerSocket s = new ServerSocket(0)) {
            p = s.getLocalPort();
        }
        // The reply to creating the port is not checked. The enable call below fails if the port
        // does not exist.
        call("POST", "/admin/port/http/", "{\"alias\":\"dig\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"digest\"}");
        expect(200, "\"enabled\":true", call("POST", "/admin/port/http/dig?action=enable", null));
        URL url = new URL("http://localhost:" + p + "/admin/user/dg");
        HttpRequest.Builder get = HttpRequest.newBuilder(url.toURI());
        // The first request carries no credentials, so the reply holds the digest challenge. get()
        // throws if it is missing.
        String challenge = http.send(get.build(), HttpResponse.BodyHandlers.ofString()).headers().firstValue("WWW-Authenticate").get();
        // DigestAuthScheme answers that challenge for dg and the GET of this URL.
        get.setHeader("Authorization", new DigestAuthScheme("dg", "Dg-passw0rd", url, "GET", null, null).getAuthHeader(challenge));
        expect(200, "\"username\":\"dg\"", http.send(get.build(), HttpResponse.BodyHandlers.ofString()));
        String timeout = Config.getProperty("watt.server.clientTimeout");
        // With clientTimeout at 0, the next request's nonce is expected to be stale. The old value
        // is restored right after that one request.
        Config.setProperty("watt.server.clientTimeout", "0");
        HttpResponse<String> stale = http.send(get.build(), HttpResponse.BodyHandlers.ofString());
        Config.setProperty("watt.server.clientTimeout", timeout);
        assertEquals(401, stale.statusCode());
        // A stale nonce is answered with a new challenge that carries stale=true, not with a plain
        // refusal.
        assertTrue(stale.headers().firstValue("WWW-Authenticate").get().contains("stale=true"));
        // The same challenge answered with a wrong password must be refused with 401.
        get.setHeader("Authorization", new DigestAuthScheme("dg", "wrong", url, "GET", null, null).getAuthHeader(challenge));
        assertEquals(401, http.send(get.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
