/*
 * Starts the server from a copy of 002_com/example with a newly generated RSA issuer key, then
 * calls sample.math:addInts over HTTP with various bearer tokens. It covers access tokens from the
 * server's own client-credentials and authorization-code grants, checking through a remote server
 * alias that points back at the same server, and RS256 JWTs signed by the generated key, including
 * a tampered one and an expired one. The key store, trust store settings and issuer mapping are
 * written into config before Main.start. send and basic build every request.
 */
package com.zallador.is.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.UserManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bearer tokens on the example server: OAuth access tokens of its own authorization server, and JWTs. */
class ResourceServerTest {

    @TempDir
    Path home;

    /**
     * One client is shared by all requests. By default it does not follow redirects, which lets
     * the approve step read Location.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * Every request carries an Accept: JSON header and the given Authorization. A non-null form
     * makes it a URL-encoded POST; null leaves it a GET.
     */
    private HttpResponse<String> send(int port, String path, String authorization, String form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .header("Accept", "application/json").header("Authorization", authorization);
        if (form != null)
            b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The token has issuer test-issuer, subject Administrator, and an expiry of now plus
     * expiresInMillis. A negative value gives a token that has already expired, used for the last
     * check.
     */
    private static String jwt(PrivateKey key, long expiresInMillis) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder().issuer("test-issuer")
            .subject("Administrator").expirationTime(new Date(System.currentTimeMillis() + expiresInMillis)).build());
        jwt.sign(new RSASSASigner(key));
        return jwt.serialize();
    }

    @Test
    void acceptsValidBearerTokensOnly() throws Exception {
        // The example home is found under user.dir, so the test expects to run from the folder
        // that holds 002_com.
        Path example = Paths.get(System.getProperty("user.dir"), "002_com", "example");
        FileUtils.copyDirectory(example.toFile(), home.toFile());
        // the issuer's key, its certificate in the truststore alias "jwt", mapped to the issuer
        Path store = home.resolve("config/jwt.p12");
        // keytool writes a 2048-bit RSA key pair under alias "issuer" with a self-signed
        // CN=test-issuer certificate, valid for 2 days. The same PKCS12 file serves as both the
        // key store and the trust store named "jwt".
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "issuer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test-issuer", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
        // Waiting for exit code 0 makes sure the store file exists before it is configured and
        // read.
        assertEquals(0, keytool.waitFor());
        // APPEND keeps the copied server.cnf. The leading newline stops the first new key from
        // joining the file's last line.
        Files.writeString(home.resolve("config/server.cnf"), "\nwatt.security.trustStore.jwt.location=" + store
            + "\nwatt.security.trustStore.jwt.password=changeit\nwatt.security.keyStore.jwt.location=" + store
            + "\nwatt.security.keyStore.jwt.type=PKCS12\nwatt.security.keyStore.jwt.password=changeit\n", StandardOpenOption.APPEND);
        // The mapping ties issuer test-issuer to the certificate under alias "issuer" in trust
        // store "jwt". This is what lets the signed JWT below be accepted.
        Files.writeString(home.resolve("config/jwt.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">\n"
            + "<array name=\"issuerCertificateMappings\" javaclass=\"com.wm.util.Values\"><record javaclass=\"com.wm.util.Values\">"
            + "<value name=\"issuer\">test-issuer</value><value name=\"truststoreAlias\">jwt</value>"
            + "<value name=\"certificateAlias\">issuer</value></record></array>\n</Values>\n");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        // The private key is read back only to sign test JWTs.
        PrivateKey key = (PrivateKey) ks.getKey("issuer", "changeit".toCharArray());

        System.setProperty("watt.server.homeDir", home.toString());
        // Asked for port 0, Main.start returns the port it actually bound, which every request
        // then uses.
        int port = Main.start(new String[] { "-port", "0" });
        try {
            String admin = basic("Administrator", "secret");
            // app1 is both a server user and, below, the OAuth client id. The token request
            // authenticates as app1/app1pass.
            UserManager.addUser("app1", "app1pass");
            assertEquals(200, send(port, "/invoke/wm.server.oauth:putScope", admin, "name=math&values=sample").statusCode());
            assertEquals(200, send(port, "/invoke/wm.server.oauth:registerClient", admin,
                "client_id=app1&name=App1&scopes=math&client_credentials_allowed=true&authorization_code_allowed=true&redirect_uris=http://localhost/cb").statusCode());

            HttpResponse<String> r = send(port, "/invoke/pub.oauth/getAccessToken", basic("app1", "app1pass"), "grant_type=client_credentials");
            // The regex pulls the access_token value out of the JSON reply.
            Matcher m = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]+)\"").matcher(r.body());
            assertTrue(m.find(), r.body());
            // 2 + 40 gives the "42" checked in the reply.
            String sum = "/invoke/sample.math:addInts?num1=2&num2=40";
            r = send(port, sum, "Bearer " + m.group(1), null);
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("\"value\":\"42\""), r.body());
            // An unknown token gets 401, with invalid_token in WWW-Authenticate.
            r = send(port, sum, "Bearer not-a-token", null);
            assertEquals(401, r.statusCode());
            assertTrue(r.headers().firstValue("WWW-Authenticate").orElse("").contains("invalid_token"));
            // the scope of the token does not reach other services
            assertEquals(403, send(port, "/invoke/wm.server.oauth:listScopes", "Bearer " + m.group(1), null).statusCode());
            // The client was not registered for the password grant, so the request is rejected
            // with 400.
            assertEquals(400, send(port, "/invoke/pub.oauth/getAccessToken", basic("app1", "app1pass"), "grant_type=password").statusCode());
            // a browser gets the approval page; approving redirects with a code that gives a token
            HttpResponse<String> page = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/invoke/pub.oauth/authorize?response_type=code&client_id=app1&redirect_uri=http://localhost/cb&scope=math&state=s1"))
                .header("Accept", "text/html").header("Authorization", admin).build(), HttpResponse.BodyHandlers.ofString());
            // The approval page is an HTML form posting to pub.oauth/approve and naming the client
            // App1.
            assertTrue(page.body().contains("action=\"/invoke/pub.oauth/approve\"") && page.body().contains("App1"), page.body());
            // approved=true is sent along with every hidden field copied from the page,
            // URL-encoded, so the approve call carries the same request values the page was built
            // from.
            StringBuilder form = new StringBuilder("approved=true");
            Matcher field = Pattern.compile("hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page.body());
            while (field.find())
                form.append('&').append(field.group(1)).append('=').append(java.net.URLEncoder.encode(field.group(2), StandardCharsets.UTF_8));
            // The Location header is read rather than followed.
            String location = send(port, "/invoke/pub.oauth/approve", admin, form.toString()).headers().firstValue("Location").orElse("");
            Matcher code = Pattern.compile("code=([^&]+)").matcher(location);
            // The redirect goes to the registered callback with state s1 and a code, which is then
            // exchanged using the same redirect_uri.
            assertTrue(location.startsWith("http://localhost/cb?") && location.contains("state=s1") && code.find(), location);
            assertTrue(send(port, "/invoke/pub.oauth/getAccessToken", basic("app1", "app1pass"), "grant_type=authorization_code&code="
                + code.group(1) + "&redirect_uri=http://localhost/cb").body().contains("access_token"));
            // the key and chain of a keystore alias for the outbound calls of a hybrid account
            assertEquals(200, send(port, "/invoke/pub.security.keystore:setKeyAndChain", admin, "keyStoreAlias=jwt&keyAlias=issuer").statusCode());
            // No key named nokey exists in the jwt store, so the call fails with 500.
            assertEquals(500, send(port, "/invoke/pub.security.keystore:setKeyAndChain", admin, "keyStoreAlias=jwt&keyAlias=nokey").statusCode());
            // the authorization server named by a remote server alias (this server) validates the token through pub.remote:invoke
            assertEquals(200, send(port, "/invoke/wm.server.remote:addServer", admin,
                "alias=self&host=localhost&port=" + port + "&user=Administrator&pass=secret&ssl=no").statusCode());
            // The alias applies only to the two requests below. It is cleared right after them,
            // and again in finally in case an assertion fails in between.
            System.setProperty("watt.server.oauth.authServer.alias", "self");
            assertEquals(200, send(port, sum, "Bearer " + m.group(1), null).statusCode());
            assertEquals(401, send(port, sum, "Bearer not-a-token", null).statusCode());
            System.clearProperty("watt.server.oauth.authServer.alias");

            // 300_000 ms puts the expiry five minutes ahead.
            String token = jwt(key, 300_000);
            assertEquals(200, send(port, sum, "Bearer " + token, null).statusCode());
            // A compact JWS has three base64url parts separated by dots: header, claims,
            // signature.
            String[] parts = token.split("\\.");
            // The claims are re-encoded with subject app1 while the original signature is kept.
            // The signature then no longer matches, so the server must reject the token with 401.
            String tampered = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).replace("Administrator", "app1").getBytes(StandardCharsets.UTF_8))
                + "." + parts[2];
            assertEquals(401, send(port, sum, "Bearer " + tampered, null).statusCode());
            // Signed by the right key but expired five minutes ago, so it gets 401.
            assertEquals(401, send(port, sum, "Bearer " + jwt(key, -300_000), null).statusCode());
        } finally {
            // Cleared again here in case an assertion failed while the alias was set.
            System.clearProperty("watt.server.oauth.authServer.alias");
            // Shutting down in finally stops the server from outliving a failed test.
            Server.shutdown();
        }
    }
}
