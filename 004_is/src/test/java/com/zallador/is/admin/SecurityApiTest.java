/*
 * Exercises the security resources of the Administrator API against one server whose home is a
 * temporary directory, prepared with a server.cnf, an empty read-path list for WmPublic and
 * keystore files made by the JDK's keytool. Setup creates a PKCS12 keystore with an RSA key pair
 * under the alias server, exports that certificate in PEM form and imports it into a separate
 * truststore. After the server starts, a truststore alias ts1 over that file is registered; the
 * JWT, SAML and truststore tests rely on it. Most tests pair accepted requests with one that the
 * server rejects, each checked by status code and a fragment of the body. All tests share one
 * server, so changes such as the master password stay in place for the rest of the run.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.http;
import static com.zallador.is.admin.AdminServer.port;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The security resources of the Administrator API over HTTP, in a server started from its main
 * class, over keystore files made with the JDK's keytool.
 */
class SecurityApiTest {

    /**
     * Static, so one directory serves as the home of the single server for every test in the
     * class.
     */
    @TempDir
    static Path home;

    /**
     * Writes config files and keystores before starting the server, then registers ts1 at once so
     * that no test depends on another to create it.
     */
    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/WmPublic/config"));
        // The read-path list starts empty, so the PATCH in fileAccessControlPathsAreSet starts
        // from nothing.
        Files.writeString(home.resolve("packages/WmPublic/config/fileAccessControl.cnf"), "allowedReadPaths=\n");
        // The token endpoint takes credentials; the OAuth test later sends the client id and
        // secret in the form body.
        Files.writeString(home.resolve("config/server.cnf"), "watt.server.oauth.token.endpoint.auth=credentials\n");
        // The store and the key both use changeit, which keystore() below relies on for the key
        // alias password.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore",
            file("ks.p12"), "-storepass", "changeit", "-keypass", "changeit");
        // The -rfc flag writes the certificate as PEM text into server.cer, which later serves
        // both the truststore import and the client certificate mapping.
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", file("ks.p12"), "-storepass", "changeit", "-file", file("server.cer"));
        // -noprompt accepts the certificate without asking; the truststore gets its own password,
        // trustpass, which ts1 is registered with.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", file("server.cer"), "-storetype", "PKCS12", "-keystore",
            file("ts.p12"), "-storepass", "trustpass");
        AdminServer.start(home);
        expect(200, "Created truststore alias ts1", call("POST", "/admin/truststore/", "{\"keyStoreName\":\"ts1\",\"keyStoreType\":\"PKCS12\","
            + "\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\"" + file("ts.p12") + "\",\"keyStorePassword\":\"trustpass\"}"));
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    /**
     * Absolute path of a file in the home, put straight into JSON bodies as a location.
     */
    private static String file(String name) {
        return home.resolve(name).toString();
    }

    /**
     * Runs keytool from the JDK that runs the tests, found under java.home, merges its error
     * output into standard output and requires exit code 0.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
    }

    /**
     * Only the store password varies: a wrong one makes the server refuse the keystore, while the
     * key alias server always gets changeit as its key password.
     */
    private static String keystore(String name, String password) {
        return "{\"keyStoreName\":\"" + name + "\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\""
            + file("ks.p12") + "\",\"keyStorePassword\":\"" + password + "\",\"configuredKeyAliases\":[{\"keyAlias\":\"server\",\"password\":\"changeit\"}]}";
    }

    @Test
    void keystoreAliasIsCreatedOverItsFileListedAndDeleted() throws Exception {
        expect(200, "Created keystore alias ks1", call("POST", "/admin/keystore/", keystore("ks1", "changeit")));
        // The alias list is read from the file, and it shows the key entry made by keytool.
        expect(200, "\"configuredKeyAliases\":[\"server\"]", call("GET", "/admin/keystore/ks1", null));
        expect(200, "{\"name\":\"ks1\"", call("GET", "/admin/keystore/", null));
        // An empty PATCH still succeeds, and the config file written for ks1 records the
        // keystore's location.
        expect(200, "Keystore ks1 updated successfully.", call("PATCH", "/admin/keystore/ks1", "{}"));
        assertTrue(Files.readString(home.resolve("config/security/keystore/ks1_ks_config.xml")).contains(file("ks.p12")));
        expect(400, "password was incorrect", call("POST", "/admin/keystore/", keystore("ks2", "wrong")));
        // PUT checks the password against the file just as create does, so a wrong one fails even
        // for an existing alias.
        expect(400, "password was incorrect", call("PUT", "/admin/keystore/ks1", keystore("ks1", "wrong")));
        expect(200, "\"configuredKeyAliases\":[\"server\"]", call("PATCH", "/admin/keystore/ks1", "{\"keyStoreDescription\":\"d1\"}"));
        // The delete returns an empty object, and a later read of ks1 gives 404.
        expect(200, "{}", call("DELETE", "/admin/keystore/ks1", null));
        expect(404, "[ISS.0030.0192]", call("GET", "/admin/keystore/ks1", null));
    }

    @Test
    void truststoreAliasListsTheCertificatesOfItsFile() throws Exception {
        // With expand=true the listing includes the aliases found in ts1's file, which holds the
        // imported certificate server.
        expect(200, "\"configuredAliases\":[\"server\"]", call("GET", "/admin/truststore/?expand=true", null));
        // Only the name differs from a valid request, and the hyphen in bad-name makes the server
        // reject it.
        expect(400, "[ISS.0030.0189]", call("POST", "/admin/truststore/", "{\"keyStoreName\":\"bad-name\",\"keyStoreType\":\"PKCS12\","
            + "\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\"" + file("ts.p12") + "\",\"keyStorePassword\":\"x\"}"));
        expect(200, "Reloaded truststore alias ts1", call("POST", "/admin/truststore/ts1?action=reload", null));
    }

    @Test
    void clientCertificateIsMappedToAUser() throws Exception {
        // Maps the certificate in server.cer to user Administrator for SSL Authentication; the
        // last line swaps in an unknown user.
        String body = "{\"user\":\"Administrator\",\"usage\":\"SSL Authentication\",\"filePath\":\"" + file("server.cer") + "\"}";
        expect(200, "Success", call("POST", "/admin/certificate/client", body));
        HttpResponse<String> list = call("GET", "/admin/certificate/client", null);
        expect(200, "\"subjectCN\":\"CN=localhost\"", list);
        // The serial number comes from the list response as decimal digits, because the lookup
        // path needs it.
        Matcher m = Pattern.compile("\"serialNum\":\"(\\d+)\"").matcher(list.body());
        assertTrue(m.find());
        // URLEncoder encodes spaces as +, so the usage is patched to %20 for a path segment: "SSL
        // Authentication" becomes "SSL+Authentication" and then "SSL%20Authentication";
        // "CN=localhost" has no space and only its = is encoded.
        String path = "/admin/certificate/client/issuer/" + URLEncoder.encode("CN=localhost", StandardCharsets.UTF_8) + "/usage/"
            + URLEncoder.encode("SSL Authentication", StandardCharsets.UTF_8).replace("+", "%20") + "/serialNum/" + m.group(1);
        expect(200, "\"user\":\"Administrator\"", call("GET", path, null));
        expect(400, "No user named nobody", call("POST", "/admin/certificate/client", body.replace("Administrator", "nobody")));
    }

    @Test
    void oauthScopeAndClientAreRegisteredAndTheClientGetsAToken() throws Exception {
        // Scope math covers the folder sample.math; registering a second scope with the same name
        // fails with 400.
        expect(200, "\"name\":\"math\"", call("POST", "/admin/oauth/scope", "{\"name\":\"math\",\"description\":\"sums\","
            + "\"foldersAndServices\":[\"sample.math\"],\"urlTemplates\":[]}"));
        expect(400, "[ISS.0030.0794]", call("POST", "/admin/oauth/scope", "{\"name\":\"math\",\"description\":\"x\","
            + "\"foldersAndServices\":[],\"urlTemplates\":[]}"));
        // A confidential client allowed only the client credentials grant and only scope math, so
        // the token request below can ask for that scope.
        HttpResponse<String> client = call("POST", "/admin/oauth/client", "{\"name\":\"App1\",\"version\":1,\"description\":\"an app\","
            + "\"enabled\":true,\"type\":\"confidential\",\"tokenLifetime\":3600,\"tokenRefreshCount\":0,\"clientCredentialsGrant\":true,"
            + "\"authorizationCodeGrant\":false,\"implicitGrant\":false,\"resourceOwnerCredentialsGrant\":false,\"scopes\":[\"math\"]}");
        expect(200, "\"scopes\":[\"math\"]", client);
        // The regex must match the whole body on one line, since . does not match line breaks; if
        // there is no client_id, replaceAll returns the body unchanged.
        String id = client.body().replaceAll(".*\"client_id\":\"([^\"]+)\".*", "$1");
        // The secret is taken from a regenerated one, because the token request needs a secret to
        // send with the id.
        HttpResponse<String> secret = call("PUT", "/admin/oauth/clientsecretupdate/", "{\"clientId\":\"" + id + "\"}");
        String s = secret.body().replaceAll(".*\"client_secret\":\"([^\"]+)\".*", "$1");
        // The token is requested from the invoke endpoint as a form post rather than through call,
        // with the client's id and secret in the body and the admin credentials in the header.
        HttpResponse<String> token = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/invoke/pub.oauth/getAccessToken"))
            .POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials&scope=math&client_id=" + id + "&client_secret=" + s))
            .header("Content-Type", "application/x-www-form-urlencoded").header("Accept", "application/json")
            .header("Authorization", AUTH).build(), HttpResponse.BodyHandlers.ofString());
        expect(200, "access_token", token);
        expect(200, "\"clientName\":\"App1\"", call("GET", "/admin/oauth/token?expand=false", null));
        // A public client with no grant type enabled is refused.
        expect(400, "[ISS.0030.0713]", call("POST", "/admin/oauth/client", "{\"name\":\"App2\",\"version\":1,\"description\":\"\","
            + "\"enabled\":true,\"type\":\"public\",\"tokenLifetime\":1,\"tokenRefreshCount\":0,\"clientCredentialsGrant\":false,"
            + "\"authorizationCodeGrant\":false,\"implicitGrant\":false,\"resourceOwnerCredentialsGrant\":false}"));
    }

    @Test
    void jwtGlobalSettingsAndIssuersAreKeptInJwtCnf() throws Exception {
        // The PATCH echoes the audience and skew it stored.
        expect(200, "{\"audience\":\"app\",\"maxGlobalSkew\":30}", call("PATCH", "/admin/jwt/globalsettings", "{\"audience\":\"app\",\"maxGlobalSkew\":30}"));
        // A skew given as a string is rejected with 400.
        expect(400, "[ISS.0030.0170]", call("PATCH", "/admin/jwt/globalsettings", "{\"maxGlobalSkew\":\"x\"}"));
        // The issuer maps to certificate server in truststore ts1, and the next line confirms that
        // the issuer is written into jwt.cnf.
        expect(200, "\"certificateAlias\":\"server\"", call("POST", "/admin/jwt/issuer/", "{\"issuer\":\"idp\",\"maxIssuerSkew\":10,"
            + "\"issuerCertificateMappings\":[{\"truststoreAlias\":\"ts1\",\"certificateAlias\":\"server\"}]}"));
        assertTrue(Files.readString(home.resolve("config/jwt.cnf")).contains("idp"));
        // A mapping to a truststore alias that was never registered is rejected.
        expect(400, "[ISS.0030.0247]", call("POST", "/admin/jwt/issuer/", "{\"issuer\":\"idp2\","
            + "\"issuerCertificateMappings\":[{\"truststoreAlias\":\"nots\",\"certificateAlias\":\"server\"}]}"));
        expect(200, "{}", call("DELETE", "/admin/jwt/issuer/idp", null));
    }

    @Test
    void samlIssuerNeedsACertificateOfItsTruststore() throws Exception {
        // The issuer is accepted because ts1's file holds a certificate named server.
        expect(200, "\"clockSkew\":5", call("POST", "/admin/saml/", "{\"issuer\":\"idp1\",\"truststoreAlias\":\"ts1\",\"certificateAlias\":\"server\",\"clockSkew\":5}"));
        expect(200, "\"issuer\":\"idp1\"", call("GET", "/admin/saml/idp1", null));
        // Certificate alias none is not in ts1, so the issuer is refused.
        expect(400, "[ISS.0030.0784]", call("POST", "/admin/saml/", "{\"issuer\":\"idp2\",\"truststoreAlias\":\"ts1\",\"certificateAlias\":\"none\"}"));
    }

    @Test
    void kerberosSettingsAreSetAndRead() throws Exception {
        // Just enough of a krb5.conf to exist as a file, which the server checks for.
        Files.writeString(home.resolve("krb5.conf"), "[libdefaults]\n");
        expect(200, "\"kerberosRealm\":\"EXAMPLE.COM\"", call("PATCH", "/admin/kerberos/", "{\"kerberosRealm\":\"EXAMPLE.COM\","
            + "\"kerberosKDC\":\"kdc.example.com\",\"kerberosConfig\":\"" + file("krb5.conf") + "\"}"));
        // The realm is set as a system property of the JVM that also runs the tests, so the test
        // can read it directly.
        assertEquals("EXAMPLE.COM", System.getProperty("java.security.krb5.realm"));
        expect(400, "does not exist", call("PATCH", "/admin/kerberos/", "{\"kerberosConfig\":\"/no/krb5.conf\"}"));
    }

    @Test
    void masterPasswordIsChangedFromItsFirstValue() throws Exception {
        // A wrong old password ends in 500 rather than 400.
        expect(500, "not correct", call("PUT", "/admin/outboundPassword/masterPassword", "{\"oldPassword\":\"x\",\"newPassword\":\"newmaster1\"}"));
        // manage is taken as the first master password, and nothing in this class sets it
        // beforehand.
        expect(200, "updated", call("PUT", "/admin/outboundPassword/masterPassword", "{\"oldPassword\":\"manage\",\"newPassword\":\"newmaster1\"}"));
        expect(200, "\"daysToExpire\":89", call("GET", "/admin/outboundPassword/masterPassword/expiration", null));
    }

    @Test
    void sftpServerAndUserAliasesAreKeptInTheirFiles() throws Exception {
        Files.writeString(home.resolve("host.pub"), "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIE7g50IJ6CMXyFMTmoJQxFkC4RUKkwLugYdHpup2eQYS\n");
        // The fingerprint in the response is derived from the key in the file named by
        // hostKeyLocation.
        expect(200, "\"fingerprint\":\"SHA256:KfkPKXh7E8h9pOBeMlnLiz/3NrshGV+RhzHU58havQk\"", call("POST", "/admin/sftpserver",
            "{\"alias\":\"srv1\",\"version\":\"v2\",\"hostName\":\"sftp.example.com\",\"port\":22,\"hostKeyLocation\":\"" + file("host.pub") + "\"}"));
        // The stored password comes back masked as six asterisks.
        expect(200, "\"password\":\"******\"", call("POST", "/admin/sftpuser", "{\"alias\":\"u1\",\"userName\":\"bob\","
            + "\"sftpServerAlias\":\"srv1\",\"authenticationType\":\"password\",\"password\":\"pw1\"}"));
        // The PATCH changes only the user name, which then appears in sftpUserAliases.cnf.
        expect(200, "\"userName\":\"alice\"", call("PATCH", "/admin/sftpuser/u1", "{\"userName\":\"alice\"}"));
        assertTrue(Files.readString(home.resolve("config/sftp/sftpUserAliases.cnf")).contains("alice"));
        // With no hostKeyLocation the server tries to fetch the key from the host, and port 1 on
        // localhost gives 500 with that message.
        expect(500, "Cannot get the host key of localhost:1", call("POST", "/admin/sftpserver",
            "{\"alias\":\"srv2\",\"version\":\"v2\",\"hostName\":\"localhost\",\"port\":1}"));
    }

    @Test
    void gatewayAlertOptionsDenialOfServiceAndRulesAreKept() throws Exception {
        expect(200, "success", call("PUT", "/admin/enterprisegateway/alertoption", "{\"alertType\":\"Email\",\"alertOnEvery\":true,\"emailTo\":[\"a@b.c\"]}"));
        expect(200, "\"emailTo\":[\"a@b.c\"]", call("GET", "/admin/enterprisegateway/alertoption", null));
        expect(200, "success", call("PUT", "/admin/enterprisegateway/dos/globaldos", "{\"isDOSEnabled\":true,\"maximumRequests\":100,"
            + "\"requestsInSeconds\":1,\"inProgressRequests\":50,\"whenLimitExceeds\":\"Block\",\"blockInterval\":30}"));
        expect(200, "\"maximumRequests\":100", call("GET", "/admin/enterprisegateway/dos/globaldos", null));
        expect(200, "success", call("POST", "/admin/enterprisegateway/rule", "{\"ruleName\":\"r1\",\"requestType\":\"ALL\",\"action\":\"DENY\",\"isRuleEnabled\":true}"));
        // r1 is the only rule this class creates, and it reads back at priority 1 for rule type
        // DENY.
        expect(200, "\"priority\":1", call("GET", "/admin/enterprisegateway/rule/priority/r1/ruletype/DENY", null));
        // The same settings as the accepted PUT above, except that maximumRequests is 0, which the
        // server refuses.
        expect(400, "[ISS.0030.0196]", call("PUT", "/admin/enterprisegateway/dos/globaldos", "{\"isDOSEnabled\":true,\"maximumRequests\":0,"
            + "\"requestsInSeconds\":1,\"inProgressRequests\":50,\"whenLimitExceeds\":\"Block\",\"blockInterval\":30}"));
    }

    @Test
    void fileAccessControlPathsAreSet() throws Exception {
        expect(200, "\"allowedReadPaths\":[\"/data/in\"]", call("PATCH", "/admin/fileaccesscontrol/", "{\"allowedReadPaths\":[\"/data/in\"]}"));
        // A single string in place of a list is rejected.
        expect(400, "[ISS.0030.0327]", call("PATCH", "/admin/fileaccesscontrol/", "{\"allowedReadPaths\":\"x\"}"));
    }

    @Test
    void ldapProviderAndDirectoriesAreKept() throws Exception {
        expect(200, "\"provider\":\"LDAP\"", call("PATCH", "/admin/ldap", "{\"provider\":\"LDAP\",\"cacheSize\":20}"));
        String dir = "{\"url\":\"ldap://ldap.example.com:389\",\"principal\":\"cn=admin\",\"credential\":\"pw\",\"useAffix\":false,"
            + "\"userRootDN\":\"ou=people\",\"userID\":\"uid\",\"groupID\":\"cn\",\"memberAttribute\":\"member\"}";
        // The first directory this class adds comes back as index 1.
        expect(200, "\"index\":1", call("POST", "/admin/ldap/dir/", dir));
        // PUT replaces directory 1, here switching it to an ldaps URL on a second host.
        expect(200, "\"url\":\"ldaps://ldap2", call("PUT", "/admin/ldap/dir/1", dir.replace("ldap://ldap.", "ldaps://ldap2.")));
        // Only one directory exists, so index 2 is not found and the delete fails with 400.
        expect(400, "[ISS.0030.0393]", call("DELETE", "/admin/ldap/dir/2", null));
        expect(200, "saved", call("DELETE", "/admin/ldap/dir/1", null));
    }

    @Test
    void oauthGlobalSettingsAndExternalServersAreKept() throws Exception {
        expect(200, "\"accessTokenLifetimeSeconds\":1800", call("PATCH", "/admin/oauth/globalsetting/",
            "{\"accessTokenLifetimeSeconds\":1800,\"tokenEndpointAuth\":\"credentials\"}"));
        // An unknown tokenEndpointAuth value is rejected with 400.
        expect(400, "[ISS.0030.9997]", call("PATCH", "/admin/oauth/globalsetting/", "{\"tokenEndpointAuth\":\"bogus\"}"));
        String server = "{\"name\":\"ext1\",\"introspectionEndpoint\":\"https://as.example.com/introspect\",\"clientId\":\"c1\","
            + "\"clientSecret\":\"s1\",\"user\":\"Administrator\"}";
        expect(200, "\"clientId\":\"c1\"", call("POST", "/admin/oauth/externalserver/", server));
        // Unlike the other validation errors, naming an unknown user gets 404.
        expect(404, "[ISS.0030.0442]", call("POST", "/admin/oauth/externalserver/", server.replace("ext1", "ext2").replace("Administrator", "nobody")));
    }

    @Test
    void serverCertificatesAndSecurityProvidersAreSet() throws Exception {
        // A new alias over the same keystore file, so the test does not depend on ks1, which
        // another test deletes.
        expect(200, "Created keystore alias ks3", call("POST", "/admin/keystore/", keystore("ks3", "changeit")));
        expect(200, "\"sslKeyAlias\":\"server\"", call("PATCH", "/admin/certificate/server", "{\"sslKeyStoreAlias\":\"ks3\",\"sslKeyAlias\":\"server\"}"));
        // The alias nokey is not in ks3's file, so the change is refused.
        expect(400, "[ISS.0030.0504]", call("PATCH", "/admin/certificate/server", "{\"sslKeyStoreAlias\":\"ks3\",\"sslKeyAlias\":\"nokey\"}"));
        expect(200, "\"SunJSSE\"", call("GET", "/admin/securityprovider/", null));
        // A provider class that cannot be loaded gives 500, and the body names the
        // ClassNotFoundException.
        expect(500, "ClassNotFoundException", call("POST", "/admin/securityprovider/", "{\"providerClass\":\"com.example.NoProvider\"}"));
    }

    @Test
    void grpcChannelsAreListedAndAnUnknownOneIsNotFound() throws Exception {
        // No channel has been configured, so the listing is an empty array and a lookup by name
        // gives 404.
        expect(200, "{\"channels\":[]}", call("GET", "/admin/grpc/channel", null));
        expect(404, "[ISS.0030.0901]", call("GET", "/admin/grpc/channel/nope", null));
    }
}
