/*
 * Drives the Administrator API's port resources over HTTP against one server started once for the
 * whole class in a temporary home, then checks each change on the port itself: sockets that open
 * or refuse, TLS handshakes, FTP logins, mail polling, resource access rules and gateway licence
 * refusals. Each test creates its own aliases in the Ports package, usually on a port picked by
 * freePort, and deletes them at the end, because the server and its config files are shared across
 * tests. Several tests shut the server down and start it again to prove that settings survive in
 * config/listeners.cnf or config/grpc.cnf. Keystore files are made with the JDK keytool in the
 * home directory and registered as keystore or truststore aliases. Both the API and the ports
 * themselves are reached through the helpers send and get.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.http;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.wm.app.b2b.server.PortManager;
import com.wm.app.b2b.server.Server;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ports of the Administrator API over HTTP, in a server started from its main class, and what they do on the
 * port itself: resource access, TLS, client certificates, gateway licence, gRPC channels.
 */
class PortApiTest {

    /** An e-mail port of alias, mail server port and further fields. */
    private static final String MAIL = "{\"alias\":\"%s\",\"packageName\":\"Ports\",\"type\":\"imap\",\"host\":\"localhost\",\"serverPort\":%d,\"user\":\"bob\","
        + "\"password\":\"pw\",\"authentication\":\"Basic\",\"interval\":60,\"enabled\":false,\"runAsUser\":\"Administrator\","
        + "\"globalService\":\"wm.server.query:getSessionList\"%s}";

    /**
     * Static, so one directory serves as the server home for every test in the class, and every
     * file written by keytool, export or a test lands in it.
     */
    @TempDir
    static Path home;

    /**
     * Creates the Ports package folder first because every port body names packageName Ports. Then
     * starts the server in the temporary home, makes a server key pair and registers it as
     * keystore alias ks1, which the FTPS, mutual-TLS and gRPC tests rely on.
     */
    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("packages/Ports/ns/ports"));
        AdminServer.start(home);
        // keytool runs with home as its working directory, so the relative name server.p12
        // resolves to home/server.p12. That is the same path the keystore body below gives as
        // keyStoreLocation.
        keytool("-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", "server.p12");
        call("POST", "/admin/keystore/", "{\"keyStoreName\":\"ks1\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\""
            + home.resolve("server.p12") + "\",\"keyStorePassword\":\"secret1\",\"configuredKeyAliases\":[{\"keyAlias\":\"srv\",\"password\":\"secret1\"}]}");
    }

    /**
     * Runs once after all tests. Without it the listeners opened by the server would outlive the
     * class.
     */
    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    /**
     * A null body is sent as an empty request, never as an empty string. Every request carries the
     * JSON content type and the admin Authorization header, whatever the target port.
     */
    private static HttpResponse<String> send(HttpClient c, String url, String method, String body) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(url))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Authorization", AUTH).build();
        return c.send(r, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Binds port 0 so the operating system chooses an unused port, then closes the socket before
     * returning so the server can bind that number itself.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * listListeners is a service whose reply contains "listeners". The tests use it to see whether
     * a port answers.
     */
    private static String invokeUrl(String scheme, int p) {
        return scheme + "://localhost:" + p + "/invoke/wm.server.net.listeners/listListeners";
    }

    /**
     * The second start takes no home argument, and the tests that call this check that ports and
     * their settings are still present afterwards.
     */
    private static void restart() throws Exception {
        Server.shutdown();
        AdminServer.start();
    }

    @Test
    void httpPortListensWhileEnabledAndIsGoneAfterDeleteAndRestart() throws Exception {
        // Ports are created disabled, which is why every test enables them with action=enable
        // before connecting.
        int p = freePort();
        // A non-numeric number is refused with 400 and an error naming the field. Nothing is
        // stored, so the alias bad never has to be deleted.
        expect(400, "number", call("POST", "/admin/port/http/", "{\"alias\":\"bad\",\"number\":\"abc\",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}"));
        expect(200, "\"alias\":\"extra\"", call("POST", "/admin/port/http/",
            "{\"alias\":\"extra\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}"));
        expect(200, "\"alias\":\"extra\"", call("GET", "/admin/port/http/", null));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/http/extra?action=enable", null));
        expect(200, "\"listeners\"", send(http, invokeUrl("http", p), "GET", null));
        // The port was enabled before the restart and still answers after it, so the enabled state
        // is saved, not only held in memory.
        restart();
        expect(200, "\"listeners\"", send(http, invokeUrl("http", p), "GET", null));
        // PATCH repeats number, packageName and clientAuth along with the new description. The
        // alias comes from the path.
        expect(200, "\"description\":\"second\"", call("PATCH", "/admin/port/http/extra",
            "{\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"description\":\"second\"}"));
        expect(200, "\"enabled\":false", call("POST", "/admin/port/http/extra?action=disable", null));
        // Once disabled, nothing listens on p, so the client's connection fails with an
        // IOException instead of returning a status.
        assertThrows(IOException.class, () -> send(http, invokeUrl("http", p), "GET", null));
        call("DELETE", "/admin/port/http/extra", null);
        // The restart proves the delete reached the saved configuration. The two checks below look
        // at both the API and the file.
        restart();
        expect(404, "extra", call("GET", "/admin/port/http/extra", null));
        assertFalse(Files.readString(home.resolve("config/listeners.cnf")).contains("extra"));
    }

    @Test
    void httpsPortServesWithAKeystoreMadeByKeytool() throws Exception {
        // The keystore is made under config/ with a two-day validity and is never registered
        // through the keystore API.
        Path ks = home.resolve("config/server.p12");
        Process kt = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret1").inheritIO().start();
        assertEquals(0, kt.waitFor());
        // The four watt.security.keyStore.srvks.* properties define a keystore alias srvks from
        // its location, type, password and key aliases. The port body below refers to it by that
        // alias.
        System.setProperty("watt.security.keyStore.srvks.location", ks.toString());
        System.setProperty("watt.security.keyStore.srvks.type", "PKCS12");
        System.setProperty("watt.security.keyStore.srvks.password", "secret1");
        System.setProperty("watt.security.keyStore.srvks.keyAliases", "srv");
        // The client trusts only the server certificate just generated, so the handshake succeeds
        // only if the port presents the key from srvks.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        KeyStore server = KeyStore.getInstance("PKCS12");
        server.load(Files.newInputStream(ks), "secret1".toCharArray());
        trust.setCertificateEntry("srv", (X509Certificate) server.getCertificate("srv"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpClient https = HttpClient.newBuilder().sslContext(ssl).build();

        int p = freePort();
        String body = "{\"alias\":\"secure\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"keyStore\":\"srvks\"";
        // A key alias absent from the keystore is refused with 400 naming keyAlias, and nothing is
        // created.
        expect(400, "keyAlias", call("POST", "/admin/port/https/", body + ",\"keyAlias\":\"nokey\"}"));
        expect(200, "\"keyAlias\":\"srv\"", call("POST", "/admin/port/https/", body + ",\"keyAlias\":\"srv\"}"));
        expect(200, "\"alias\":\"secure\"", call("GET", "/admin/port/https/", null));
        // Asking for an HTTPS alias through the HTTP resource is refused with 400 mentioning HTTPS
        // instead of returning the port.
        expect(400, "HTTPS", call("GET", "/admin/port/http/secure", null));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/https/secure?action=enable", null));
        expect(200, "\"listeners\"", send(https, invokeUrl("https", p), "GET", null));
        // PUT takes the alias from the path, so the replace drops the alias field from the shared
        // body. For example {"alias":"secure","number":p,... becomes {"number":p,....
        expect(200, "\"description\":\"tls\"", call("PUT", "/admin/port/https/secure", body.replace("\"alias\":\"secure\",", "")
            + ",\"keyAlias\":\"srv\",\"description\":\"tls\"}"));
        // The port still serves over TLS after the full replacement, so it keeps its keystore and
        // key alias.
        expect(200, "\"listeners\"", send(https, invokeUrl("https", p), "GET", null));
        expect(200, "\"enabled\":false", call("POST", "/admin/port/https/secure?action=disable", null));
        assertThrows(IOException.class, () -> send(https, invokeUrl("https", p), "GET", null));
        call("DELETE", "/admin/port/https/secure", null);
        expect(404, "secure", call("GET", "/admin/port/https/secure", null));
    }

    @Test
    void commonPortsListThePrimaryPortAndKeepIpAccess() throws Exception {
        // GET /admin/port lists every protocol together, and the default primary port is among
        // them.
        expect(200, "\"alias\":\"DefaultPrimary\"", call("GET", "/admin/port", null));
        expect(200, "\"primary\":true", call("GET", "/admin/port/primary", null));
        // 404 while no port is marked diagnostic. The diagnostic test creates one and deletes it
        // again.
        expect(404, "diagnostic", call("GET", "/admin/port/diagnostic", null));
        int p = freePort();
        call("POST", "/admin/port/http/", "{\"alias\":\"second\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}");
        // A disabled port cannot become primary: the call fails with 400 naming the alias until
        // the port is enabled on the next line.
        expect(400, "second", call("POST", "/admin/port?action=setPrimary&alias=second", null));
        call("POST", "/admin/port/http/second?action=enable", null);
        expect(200, "second made the primary port", call("POST", "/admin/port?action=setPrimary&alias=second", null));
        expect(200, "\"alias\":\"second\"", call("GET", "/admin/port/primary", null));
        // Puts the default port back as primary before the rest of the test, because the server is
        // shared and other tests expect DefaultPrimary.
        expect(200, "DefaultPrimary made the primary port", call("POST", "/admin/port?action=setPrimary&alias=DefaultPrimary", null));
        // denyByDefault with a single allowed address that is not the loopback address, so the
        // test's own request from localhost is refused and the connection fails below.
        expect(200, "\"accessMode\":\"denyByDefault\",\"allowList\":[\"10.1.2.3\"]",
            call("PUT", "/admin/port/http/second/ipaccess", "{\"accessMode\":\"denyByDefault\",\"allowList\":[\"10.1.2.3\"]}"));
        assertThrows(IOException.class, () -> send(http, invokeUrl("http", p), "GET", null));
        // Deleting the port's own rule makes it follow the global rule again, which the reply
        // marks with global true. The same request then succeeds.
        expect(200, "\"global\":true", call("DELETE", "/admin/port/http/second/ipaccess", null));
        expect(200, "\"listeners\"", send(http, invokeUrl("http", p), "GET", null));
        // x is not an address, so the global rule is refused with 400 naming allowList.
        expect(400, "allowList", call("PUT", "/admin/port/ipaccess", "{\"accessMode\":\"allowByDefault\",\"allowList\":[\"x\"]}"));
        expect(200, "\"denyList\":[\"10.9.9.9\"]", call("PUT", "/admin/port/ipaccess", "{\"accessMode\":\"allowByDefault\",\"denyList\":[\"10.9.9.9\"]}"));
        expect(200, "second deleted", call("DELETE", "/admin/port/http/second", null));
    }

    @Test
    void aPortSavedAfterThePrimaryPortStaysSavedAtStart() throws Exception {
        // The new port is enabled and made primary, so the saved listeners.cnf holds a primary
        // port other than DefaultPrimary when the file is edited below.
        call("POST", "/admin/port/http/", "{\"alias\":\"first\",\"number\":" + freePort() + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\"}");
        call("POST", "/admin/port/http/first?action=enable", null);
        expect(200, "first made the primary port", call("POST", "/admin/port?action=setPrimary&alias=first", null));
        // The server is stopped before the file is read and rewritten, so it cannot overwrite the
        // edit and reads the edited file at the next start.
        Server.shutdown();
        File cnf = home.resolve("config/listeners.cnf").toFile();
        Values saved = new XMLCoder(true).readFromFile(cnf);
        // A disabled HTTP entry, enable no, appended after the ones already saved, including the
        // primary port first. Its name must still be in the file after the server starts.
        Values later = new Values(new Object[][] { { "protocol", "HTTP" }, { "portAlias", "later" }, { "port", String.valueOf(freePort()) },
            { "pkg", "Ports" }, { "enable", "no" } });
        Values[] ports = saved.getValuesArray("listeners");
        // copyOf extends the saved array by two slots. For example three saved entries give a
        // length of five, and indexes 3 and 4 receive later and unmade.
        Values[] all = Arrays.copyOf(ports, ports.length + 2);
        all[ports.length] = later;
        // Port 70000 is above the TCP maximum of 65535, so this listener can never be opened. The
        // test only checks that its saved entry is kept.
        all[ports.length + 1] = new Values(new Object[][] { { "protocol", "HTTP" }, { "portAlias", "unmade" }, { "port", "70000" }, { "pkg", "Ports" } });
        saved.put("listeners", all);
        new XMLCoder(true).writeToFile(cnf, saved);
        AdminServer.start();
        // After the start the entry later is still in the file, so loading the ports did not drop
        // it.
        assertTrue(Files.readString(cnf.toPath()).contains("later"));
        // Changing the primary port rewrites listeners.cnf. The next check proves that the entry
        // that could not be opened survives that rewrite too.
        expect(200, "DefaultPrimary made the primary port", call("POST", "/admin/port?action=setPrimary&alias=DefaultPrimary", null));
        assertTrue(Files.readString(cnf.toPath()).contains("unmade"));
        call("DELETE", "/admin/port/http/first", null);
        call("DELETE", "/admin/port/http/later", null);
    }

    @Test
    void ftpPortServesTheServersUsersWhileItExists() throws Exception {
        int p = freePort();
        // 99999 is out of range and the error quotes 65,534 as the limit. The alias ftp1 is then
        // free to be created on a valid port.
        expect(400, "65,534", call("POST", "/admin/port/ftp/", "{\"alias\":\"ftp1\",\"number\":99999,\"packageName\":\"Ports\"}"));
        expect(200, "\"protocol\":\"FTP\"", call("POST", "/admin/port/ftp/", "{\"alias\":\"ftp1\",\"number\":" + p + ",\"packageName\":\"Ports\"}"));
        expect(200, "\"alias\":\"ftp1\"", call("GET", "/admin/port/ftp/", null));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/ftp/ftp1?action=enable", null));
        // A file in the user's directory under userFtpRoot, so a successful login shows exactly
        // one name in the listing.
        Files.writeString(Files.createDirectories(home.resolve("userFtpRoot/Administrator")).resolve("hello.txt"), "hi");
        FTPClient ftp = new FTPClient();
        ftp.connect("localhost", p);
        // The wrong password must fail before the right one is tried on the same connection.
        assertFalse(ftp.login("Administrator", "wrong"));
        assertTrue(ftp.login("Administrator", "secret"));
        // Passive mode makes the client open the data connection to the server, which the listing
        // needs.
        ftp.enterLocalPassiveMode();
        assertArrayEquals(new String[] { "hello.txt" }, ftp.listNames());
        ftp.disconnect();
        expect(200, "ftp1 deleted", call("DELETE", "/admin/port/ftp/ftp1", null));
        expect(200, "{\"ports\":[]}", call("GET", "/admin/port/ftp/", null));
        // After the delete the port no longer listens, so a new connection fails outright.
        assertThrows(IOException.class, () -> new FTPClient().connect("localhost", p));
    }

    @Test
    void ftpsPortsAreCreatedListedAndDeleted() throws Exception {
        // The fixed port 8990 is never enabled, so nothing binds it. Only create, list and delete
        // are checked.
        expect(200, "\"protocol\":\"FTPS\"", call("POST", "/admin/port/ftps/", "{\"alias\":\"ftps1\",\"number\":8990,\"packageName\":\"Ports\"}"));
        expect(200, "\"alias\":\"ftps1\"", call("GET", "/admin/port/ftps/", null));
        expect(200, "ftps1 deleted", call("DELETE", "/admin/port/ftps/ftps1", null));
        expect(200, "{\"ports\":[]}", call("GET", "/admin/port/ftps/", null));
    }

    @Test
    void emailPortRunsItsServiceWithEachNewMessage() throws Exception {
        // GreenMail with dynamic ports, so its SMTP, POP3 and IMAP servers do not clash with ports
        // used elsewhere.
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
        mail.start();
        try {
            mail.setUser("bob@localhost", "bob", "pw");
            // interval 1 keeps polling fast. urlEncodedBody with addGlobalVariable makes a message
            // body of key=...&value=... become the service's input.
            String body = "{\"alias\":\"mail1\",\"packageName\":\"Ports\",\"type\":\"imap\",\"host\":\"localhost\",\"serverPort\":%d,"
                + "\"user\":\"bob\",\"password\":\"pw\",\"authentication\":\"Basic\",\"interval\":1,\"enabled\":true,\"urlEncodedBody\":true,"
                + "\"runAsUser\":\"Administrator\",\"globalService\":\"wm.server.globalvariables:addGlobalVariable\"}";
            // A negative mail server port is refused with 400 quoting the number.
            expect(400, "server port number -5", call("POST", "/admin/port/email", String.format(body, -5)));
            // The reply masks the password instead of echoing it.
            expect(200, "\"password\":\"*****\"", call("POST", "/admin/port/email", String.format(body, mail.getImap().getPort())));
            expect(200, "\"alias\":\"mail1\"", call("GET", "/admin/port/email", null));
            // The body key=fromMail&value=hello, once decoded as form fields, asks the service to
            // create the global variable fromMail with the value hello.
            GreenMailUtil.sendTextEmail("bob@localhost", "alice@localhost", "new variable", "key=fromMail&value=hello", mail.getSmtp().getServerSetup());
            HttpResponse<String> r = call("GET", "/admin/globalvariable/fromMail", null);
            // Polls until the variable appears: at most 50 retries, with a 200 ms sleep after each
            // retry, about ten seconds in all. The loop ends early on the first 200.
            for (int i = 0; i < 50 && r.statusCode() != 200; i++, Thread.sleep(200))
                r = call("GET", "/admin/globalvariable/fromMail", null);
            expect(200, "\"value\":\"hello", r);
            expect(200, "mail1 disabled", call("POST", "/admin/port/email/mail1?action=Disable", null));
            expect(200, "mail1 deleted", call("DELETE", "/admin/port/email/mail1", null));
            expect(200, "{\"ports\":[]}", call("GET", "/admin/port/email", null));
            // over POP3 the message, left in the mailbox, runs the service once and not again at each poll
            call("DELETE", "/admin/globalvariable/fromMail", null);
            // Replacing imap with pop3 changes only the type field, since imap appears nowhere
            // else in the body. The message sent earlier is still in the mailbox.
            expect(200, "\"type\":\"POP3\"", call("POST", "/admin/port/email", String.format(body.replace("imap", "pop3"), mail.getPop3().getPort())));
            r = call("GET", "/admin/globalvariable/fromMail", null);
            for (int i = 0; i < 50 && r.statusCode() != 200; i++, Thread.sleep(200))
                r = call("GET", "/admin/globalvariable/fromMail", null);
            expect(200, "\"value\":\"hello", r);
            call("DELETE", "/admin/globalvariable/fromMail", null);
            // Waits 2.5 seconds, long enough at interval 1 for the port to poll again after the
            // variable was deleted.
            Thread.sleep(2500);
            expect(404, "fromMail", call("GET", "/admin/globalvariable/fromMail", null));
            call("DELETE", "/admin/port/email/mail1", null);
        } finally {
            mail.stop();
        }
    }

    @Test
    void webSocketPortUpgradesWhileItExists() throws Exception {
        int p = freePort();
        // enabled true in the create body starts the port without a separate enable call.
        expect(200, "\"enabled\":true", call("POST", "/admin/port/websocket",
            "{\"alias\":\"ws1\",\"packageName\":\"Ports\",\"number\":" + p + ",\"enabled\":true,\"secure\":false}"));
        expect(200, "\"alias\":\"ws1\"", call("GET", "/admin/port/websocket", null));
        // get() waits for the upgrade handshake to finish, so a failed upgrade fails the test.
        // abort() then closes the socket at once.
        http.newWebSocketBuilder().header("Authorization", AUTH).buildAsync(URI.create("ws://localhost:" + p + "/echo"),
            new java.net.http.WebSocket.Listener() { }).get().abort();
        call("DELETE", "/admin/port/websocket/ws1", null);
        expect(200, "{\"ports\":[]}", call("GET", "/admin/port/websocket", null));
        // After the delete, a plain request to the same port fails to connect.
        assertThrows(IOException.class, () -> send(http, "http://localhost:" + p + "/echo", "GET", null));
    }

    @Test
    void internalServerPortsWaitForTheGatewayLicence() throws Exception {
        // With no gateway licence, creating an internal server port is refused with the error code
        // in brackets.
        expect(400, "[ISS.0030.0929]", call("POST", "/admin/port/internalserver",
            "{\"alias\":\"int1\",\"packageName\":\"Ports\",\"protocol\":\"HTTP\",\"enterpriseGatewayHost\":\"localhost\",\"enterpriseGatewayPort\":7777}"));
        // The refused create left nothing behind: the Ports package lists no internal server
        // ports.
        expect(200, "{\"internalServerPorts\":[]}", call("GET", "/admin/port/internalserver/?package=Ports", null));
    }

    @Test
    void gatewayPortPairIsCreatedListedAndDeleted() throws Exception {
        // Template of one HTTP port without a thread pool. It is used for both halves of a gateway
        // pair.
        String port = "{\"alias\":\"%s\",\"number\":%d,\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"protocol\":\"HTTP\",\"threadPool\":false}";
        String body = "{\"externalPort\":" + String.format(port, "eg1", 8111) + ",\"registrationPort\":" + String.format(port, "egr1", 8112) + "}";
        // Replacing 8111 with 70000 puts the external port out of range, so the pair is refused
        // with a message quoting 65,535.
        expect(400, "65,535", call("POST", "/admin/port/enterprisegateway/", body.replace("8111", "70000")));
        expect(200, "\"registrationPort\":{\"alias\":\"egr1\"", call("POST", "/admin/port/enterprisegateway/", body));
        expect(200, "\"alias\":\"egr1\"", call("GET", "/admin/port/enterprisegateway/", null));
        // Deleting by the external alias eg1 removes the whole pair. The list is empty afterwards,
        // including egr1.
        expect(200, "eg1 deleted", call("DELETE", "/admin/port/enterprisegateway/eg1", null));
        expect(200, "{\"enterpriseGatewayPorts\":[]}", call("GET", "/admin/port/enterprisegateway/", null));
    }

    /**
     * Builds the command as the JDK keytool path, the given arguments, then four fixed options for
     * the PKCS12 store type and the shared store password. For example two arguments give an array
     * of 7. It runs in home so relative file names land there, and fails the test on a non-zero
     * exit.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 5];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.arraycopy(new String[] { "-storetype", "PKCS12", "-storepass", "secret1" }, 0, cmd, args.length + 1, 4);
        assertEquals(0, new ProcessBuilder(cmd).directory(home.toFile()).inheritIO().start().waitFor());
    }

    /**
     * Opens a PKCS12 file from home with the same store password that keytool was given.
     */
    private static KeyStore load(String file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(Files.newInputStream(home.resolve(file)), "secret1".toCharArray());
        return ks;
    }

    /**
     * Adds the admin Authorization header only for plain http URLs. Over https the request carries
     * no credentials, so the client certificate alone decides who the caller is.
     */
    private static HttpResponse<String> get(HttpClient c, String url) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Accept", "application/json");
        return c.send(url.startsWith("https") ? b.build() : b.header("Authorization", AdminServer.AUTH).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aPortThatExcludesAServiceRefusesItUntilTheRuleIsRemoved() throws Exception {
        int p = freePort();
        call("POST", "/admin/port/http/", "{\"alias\":\"ra\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"enabled\":true}");
        call("POST", "/admin/port/http/ra?action=enable", null);
        String svc = "http://localhost:" + p + "/invoke/wm.server.net.listeners/listListeners";
        // exclude lists the services the port must refuse. Only listListeners is excluded, so it
        // returns 403 while getSessionList is still served.
        expect(200, "\"accessMode\":\"exclude\"", call("PUT", "/admin/port/http/ra/resourceaccess",
            "{\"accessMode\":\"exclude\",\"nodes\":[\"wm.server.net.listeners:listListeners\"]}"));
        assertEquals(403, get(AdminServer.http, svc).statusCode());
        expect(200, "sessions", get(AdminServer.http, "http://localhost:" + p + "/invoke/wm.server.query/getSessionList"));
        // accessMode global drops the port's own list, so the excluded service answers again.
        call("PUT", "/admin/port/http/ra/resourceaccess", "{\"accessMode\":\"global\"}");
        expect(200, "\"listeners\"", get(AdminServer.http, svc));
        expect(200, "\"accessMode\":\"global\"", get(AdminServer.http, "http://localhost:" + p + "/invoke/wm.server.portAccess/getNodeList"));
        // The test expects an IOException when setPortSetting is given a null port.
        assertThrows(IOException.class, () -> PortManager.setPortSetting(null, "nodes", null));
        call("DELETE", "/admin/port/http/ra", null);
    }

    @Test
    void theDiagnosticPortIsFoundByItsType() throws Exception {
        int p = freePort();
        // diagnostic true marks this HTTP port as the diagnostic port, which GET
        // /admin/port/diagnostic then finds once it is enabled.
        call("POST", "/admin/port/http/", "{\"alias\":\"diag1\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"diagnostic\":true}");
        call("POST", "/admin/port/http/diag1?action=enable", null);
        expect(200, "\"alias\":\"diag1\"", call("GET", "/admin/port/diagnostic", null));
        expect(200, "\"listeners\"", get(AdminServer.http, "http://localhost:" + p + "/invoke/wm.server.net.listeners/listListeners"));
        call("DELETE", "/admin/port/http/diag1", null);
    }

    @Test
    void anFtpsPortServesALoginAndAListingOverTlsAndRefusesAPlainLogin() throws Exception {
        int p = freePort();
        // The FTPS port takes its TLS key from keystore alias ks1, registered in start.
        expect(200, "\"protocol\":\"FTPS\"", call("POST", "/admin/port/ftps/",
            "{\"alias\":\"ftps1\",\"number\":" + p + ",\"packageName\":\"Ports\",\"keyStore\":\"ks1\",\"keyAlias\":\"srv\"}"));
        expect(200, "\"enabled\":true", call("POST", "/admin/port/ftps/ftps1?action=enable", null));
        Files.writeString(Files.createDirectories(home.resolve("userFtpRoot/Administrator")).resolve("hello.txt"), "hi");
        // false selects explicit mode: the client connects in plain text and upgrades with AUTH
        // TLS. The accept-all trust manager takes the self-signed server certificate.
        FTPSClient ftps = new FTPSClient(false);
        ftps.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
        ftps.connect("localhost", p);
        assertTrue(ftps.login("Administrator", "secret"));
        // PROT P protects the data channel too, so the listing is also sent over TLS.
        ftps.execPROT("P");
        ftps.enterLocalPassiveMode();
        assertArrayEquals(new String[] { "hello.txt" }, ftps.listNames());
        ftps.disconnect();
        // A client that never starts TLS is refused at login with reply code 530.
        FTPClient plain = new FTPClient();
        plain.connect("localhost", p);
        assertFalse(plain.login("Administrator", "secret"));
        assertEquals(530, plain.getReplyCode());
        plain.disconnect();
        call("DELETE", "/admin/port/ftps/ftps1", null);
    }

    @Test
    void aGatewayPortIsNeverEnabledWithoutTheGatewayLicence() throws Exception {
        // The trailing %s is filled per half. The external port keeps a literal %s from the first
        // format call, and the registration port gets an empty string.
        String port = "{\"alias\":\"%s\",\"number\":%d,\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"protocol\":\"HTTP\",\"threadPool\":false%s}";
        int p = freePort();
        String body = "{\"externalPort\":" + String.format(port, "eg1", p, "%s") + ",\"registrationPort\":" + String.format(port, "egr1", freePort(), "") + "}";
        // The second format call adds enabled true to the external port only. Without the licence
        // that create is refused.
        expect(400, "[ISS.0030.0929]", call("POST", "/admin/port/enterprisegateway/", String.format(body, ",\"enabled\":true")));
        expect(200, "\"enabled\":false", call("POST", "/admin/port/enterprisegateway/", String.format(body, "")));
        // Enabling the stored pair is refused both through the gateway resource and through the
        // HTTP port resource, which names the missing licence.
        expect(400, "[ISS.0030.0929]", call("POST", "/admin/port/enterprisegateway/eg1?action=enable", null));
        expect(400, "license for Enterprise Gateway", call("POST", "/admin/port/http/eg1?action=enable", null));
        expect(200, "\"enabled\":false", call("GET", "/admin/port/enterprisegateway/eg1", null));
        // Nothing listens on p, so the plain socket connect fails.
        assertThrows(IOException.class, () -> new Socket("localhost", p).close());
        call("DELETE", "/admin/port/enterprisegateway/eg1", null);
    }

    @Test
    void unknownGatewayAliasesAndEmailPortsGetTheResourcesOwnAnswers() throws Exception {
        // An unknown gateway alias gives 404 with the error code in brackets.
        expect(404, "[ISS.0030.0604]", call("GET", "/admin/port/enterprisegateway/nosuch", null));
        // An email port exists during the gateway calls below. Its mail server port is never
        // contacted because MAIL creates it disabled.
        call("POST", "/admin/port/email", String.format(MAIL, "mail1", 1143, ""));
        String port = "{\"alias\":\"%s\",\"number\":%d,\"packageName\":\"Ports\",\"clientAuth\":\"basic\",\"protocol\":\"HTTP\",\"threadPool\":false}";
        expect(200, "\"alias\":\"egm\"", call("POST", "/admin/port/enterprisegateway/",
            "{\"externalPort\":" + String.format(port, "egm", freePort()) + ",\"registrationPort\":" + String.format(port, "egmr", freePort()) + "}"));
        // GET by the external alias answers with the pair, which includes the registration alias
        // egmr.
        expect(200, "\"alias\":\"egmr\"", call("GET", "/admin/port/enterprisegateway/egm", null));
        expect(200, "\"alias\":\"egm\"", call("GET", "/admin/port/enterprisegateway/", null));
        call("DELETE", "/admin/port/enterprisegateway/egm", null);
        call("DELETE", "/admin/port/email/mail1", null);
    }

    @Test
    void anEmailPortsTruststoreMustBeATruststoreAlias() throws Exception {
        // The truststore holds only the server certificate, exported from server.p12 into srv.cer
        // and imported into trust.p12.
        keytool("-importcert", "-noprompt", "-alias", "srv", "-file", export("server.p12", "srv", "srv.cer"), "-keystore", "trust.p12");
        call("POST", "/admin/truststore/", "{\"keyStoreName\":\"ts1\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\""
            + home.resolve("trust.p12") + "\",\"keyStorePassword\":\"secret1\"}");
        // A trustStore that is not a registered truststore alias is refused with 400 naming it.
        expect(400, "nosuch", call("POST", "/admin/port/email", String.format(MAIL, "mail2", 1144, ",\"trustStore\":\"nosuch\"")));
        expect(200, "\"trustStore\":\"ts1\"", call("POST", "/admin/port/email", String.format(MAIL, "mail2", 1144, ",\"trustStore\":\"ts1\"")));
        call("DELETE", "/admin/port/email/mail2", null);
    }

    /**
     * Writes the certificate's encoded bytes to a file in home. It returns the relative name,
     * which keytool resolves because it runs in home.
     */
    private static String export(String store, String alias, String file) throws Exception {
        Files.write(home.resolve(file), load(store).getCertificate(alias).getEncoded());
        return file;
    }

    @Test
    void aMappedClientCertificateLogsInAsItsUserAndAnUnmappedOneIsRefused() throws Exception {
        // Two self-signed client key pairs. Both certificates go into the clients truststore, so
        // both pass the TLS handshake.
        keytool("-genkeypair", "-alias", "alice", "-keyalg", "RSA", "-dname", "CN=alice", "-keystore", "alice.p12");
        keytool("-genkeypair", "-alias", "mallory", "-keyalg", "RSA", "-dname", "CN=mallory", "-keystore", "mallory.p12");
        keytool("-importcert", "-noprompt", "-alias", "alice", "-file", export("alice.p12", "alice", "alice.cer"), "-keystore", "clients.p12");
        keytool("-importcert", "-noprompt", "-alias", "mallory", "-file", export("mallory.p12", "mallory", "mallory.cer"), "-keystore", "clients.p12");
        call("POST", "/admin/truststore/", "{\"keyStoreName\":\"clients\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\""
            + home.resolve("clients.p12") + "\",\"keyStorePassword\":\"secret1\"}");
        // Only the first client certificate is mapped to a user, Administrator. The second is
        // trusted but mapped to no one.
        expect(200, "mapped to Administrator", call("POST", "/admin/certificate/client",
            "{\"user\":\"Administrator\",\"usage\":\"SSL Authentication\",\"filePath\":\"" + home.resolve("alice.cer") + "\"}"));
        int p = freePort();
        // requireClientCertification with truststore clients makes the port ask every client for a
        // certificate signed by one in that store.
        call("POST", "/admin/port/https/", "{\"alias\":\"mtls\",\"number\":" + p + ",\"packageName\":\"Ports\",\"clientAuth\":\"requireClientCertification\","
            + "\"keyStore\":\"ks1\",\"keyAlias\":\"srv\",\"trustStore\":\"clients\"}");
        expect(200, "\"enabled\":true", call("POST", "/admin/port/https/mtls?action=enable", null));
        String url = "https://localhost:" + p + "/admin/user/";
        // get sends no Authorization over https, so the reply naming Administrator comes from the
        // certificate mapping alone.
        expect(200, "Administrator", get(client("alice.p12"), url));
        // The unmapped certificate completes the handshake but is refused with 401 at the HTTP
        // level.
        assertEquals(401, get(client("mallory.p12"), url).statusCode());
        call("DELETE", "/admin/port/https/mtls", null);
    }

    /** A client presenting the key of the file, trusting the server's certificate. */
    private static HttpClient client(String keyFile) throws Exception {
        // The key manager offers the key pair from the given file. The trust store holds only the
        // server's certificate from server.p12.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyFile), "secret1".toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("srv", (X509Certificate) load("server.p12").getCertificate("srv"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return HttpClient.newBuilder().sslContext(ssl).build();
    }

    @Test
    void aGrpcChannelEnabledBeforeARestartListensAfterItOverTls() throws Exception {
        int p = freePort();
        // The channel is written straight into grpc.cnf as disabled, with keystore ks1 and entry
        // srv, and is then enabled through the API.
        Files.writeString(home.resolve("config/grpc.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IDataXMLCoder version=\"1.0\">"
            + "<record javaclass=\"com.wm.data.ISEffMemDataImpl\"><array name=\"channels\" type=\"record\" depth=\"1\">"
            + "<record javaclass=\"com.wm.data.ISEffMemDataImpl\"><value name=\"name\">ch1</value><value name=\"port\">" + p + "</value>"
            + "<value name=\"packageName\">Ports</value><value name=\"keystoreAlias\">ks1</value><value name=\"keystoreEntry\">srv</value>"
            + "<value name=\"enabled\">false</value></record></array></record></IDataXMLCoder>\n");
        expect(200, "is enabled", call("POST", "/admin/grpc/channel/ch1?action=enable", null));
        // While the server is down the channel's port refuses connections, so the listener seen
        // after the restart was opened at start.
        Server.shutdown();
        assertThrows(IOException.class, () -> new Socket("localhost", p).close());
        AdminServer.start();
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] { TrustManagerUtils.getAcceptAllTrustManager() }, null);
        try (SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket("localhost", p)) {
            s.startHandshake();
            // The first certificate in the chain carries the subject of the srv key, so the
            // channel serves with keystore ks1.
            assertEquals("CN=localhost", ((X509Certificate) s.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
        }
        int q = freePort();
        // The PATCH moves the channel to q, and the reply shows the new port.
        expect(200, "\"port\":" + q + ",", call("PATCH", "/admin/grpc/channel/ch1", "{\"port\":" + q + ",\"keyStore\":\"ks1\",\"keyAlias\":\"srv\"}"));
        keytool("-importcert", "-noprompt", "-alias", "srv", "-file", export("server.p12", "srv", "srv.cer"), "-keystore", "grpctrust.p12");
        call("POST", "/admin/truststore/", "{\"keyStoreName\":\"gts\",\"keyStoreType\":\"PKCS12\",\"keyStoreProvider\":\"SUN\",\"keyStoreLocation\":\""
            + home.resolve("grpctrust.p12") + "\",\"keyStorePassword\":\"secret1\"}");
        // Giving the channel a truststore makes it demand a client certificate signed by one in
        // gts, which holds only the server's own certificate.
        expect(200, "\"trustStore\":\"gts\"", call("PATCH", "/admin/grpc/channel/ch1", "{\"trustStore\":\"gts\"}"));
        try (SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket("localhost", q)) {
            // Pinned to TLS 1.2 because under TLS 1.3 a refused client certificate can be reported
            // only after the handshake returns. Under 1.2, startHandshake itself throws.
            s.setEnabledProtocols(new String[] { "TLSv1.2" });
            assertThrows(IOException.class, s::startHandshake);
        }
        // The client presents the server's own key pair, whose certificate is in gts, so this
        // handshake must succeed.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("server.p12"), "secret1".toCharArray());
        SSLContext mtls = SSLContext.getInstance("TLS");
        mtls.init(kmf.getKeyManagers(), new TrustManager[] { TrustManagerUtils.getAcceptAllTrustManager() }, null);
        try (SSLSocket s = (SSLSocket) mtls.getSocketFactory().createSocket("localhost", q)) {
            s.setEnabledProtocols(new String[] { "TLSv1.2" });
            s.startHandshake();
        }
    }

    @Test
    void aGrpcChannelKeepsListeningWhenItsNewPortIsTaken() throws Exception {
        int p = freePort();
        Files.writeString(home.resolve("config/grpc.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IDataXMLCoder version=\"1.0\">"
            + "<record javaclass=\"com.wm.data.ISEffMemDataImpl\"><array name=\"channels\" type=\"record\" depth=\"1\">"
            + "<record javaclass=\"com.wm.data.ISEffMemDataImpl\"><value name=\"name\">ch2</value><value name=\"port\">" + p + "</value>"
            + "<value name=\"packageName\">Ports</value><value name=\"enabled\">false</value></record></array></record></IDataXMLCoder>\n");
        // This channel names no keystore and is enabled through the API before the port change is
        // tried.
        expect(200, "is enabled", call("POST", "/admin/grpc/channel/ch2?action=enable", null));
        // The socket is held open during the PATCH, so its port is bound and the channel cannot
        // move there. The call fails with 500.
        try (ServerSocket taken = new ServerSocket(0)) {
            expect(500, "cannot listen", call("PATCH", "/admin/grpc/channel/ch2", "{\"port\":" + taken.getLocalPort() + "}"));
        }
        // The old port p still accepts a connection, so the failed move left the channel listening
        // where it was.
        new Socket("localhost", p).close();
    }
}
