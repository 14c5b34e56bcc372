/*
 * Starts one server in a temporary home and shares it across every test in the class. start writes
 * config files, package manifests, a user and sample content, and sets system properties. It then
 * calls Main.start and keeps the returned HTTP port. Each test checks one server part in one of
 * three ways: HTTP calls as Administrator, direct class calls, or reading files the server rewrote
 * while starting. The tests share the server, the static home and the Recorder list. stop shuts
 * the server down after all tests and waits for the statistics API to close.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.cache.config.tcstore.DatasetMgr;
import com.wm.app.b2b.server.cache.config.tcstore.DatasetThrottleManager;
import com.wm.app.b2b.server.cache.config.tcstore.DatasetWrapper;
import com.wm.app.b2b.server.cache.config.tcstore.SAGDSMManager;
import com.wm.app.b2b.server.ssllog.LoggingDestination;
import com.wm.app.b2b.server.ssllog.SSLSessionLogWriter;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.is.dynamicvariables.processors.HealthIndicatorsDynamicVariablesProcessor;
import com.zallador.is.interceptor.HttpInterceptorOutboundIFC;
import com.zallador.is.monitor.api.API;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server parts joined at start: SSL session log, outbound interceptor, health indicators, statistics engine, service results cache file, dataset managers, metering, SFTP alias migration. */
class ServerPartsTest {

    /**
     * Static so the one directory serves as the server home from start to stop for every test;
     * JUnit removes it after the class.
     */
    @TempDir
    static Path home;

    /**
     * The value Main.start returned; every test that calls the server over plain HTTP builds its
     * URLs from it.
     */
    private static int port;

    /** The interceptor that watt.server.http.interceptor.outbound.impl names. */
    public static class Recorder implements HttpInterceptorOutboundIFC {
        /**
         * The server creates its own instance from the class name in the system property, and the
         * test has no handle on that instance. This list is static so the test can still read it.
         * It is filled in call order and never cleared, so the outbound test counts every
         * intercepted call made during the class.
         */
        static final List<String> seen = new ArrayList<>();

        /**
         * The id goes last so the test can cut it off with lastIndexOf(' ').
         */
        public void preProcess(String url, String method, String version, Map<String, String> headers, byte[] data, String id) {
            seen.add("pre " + method + " " + url + " " + id);
        }

        /**
         * Recording the same id as preProcess lets the test pair this entry with its pre entry.
         */
        public void postProcess(int code, String msg, Map<String, String> headers, byte[] data, String id) {
            seen.add("post " + code + " " + id);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Every file and property is in place before homeDir is set and Main.start runs. Several
        // tests only check what the server did to these files while starting, such as the cache
        // file's copy settings and the SFTP alias migration.
        Files.createDirectories(home.resolve("config/Caching"));
        Files.createDirectories(home.resolve("config/monitor"));
        // Monitor configuration with enabled true, in the same IDataXMLCoder record format the
        // server reads elsewhere.
        Files.writeString(home.resolve("config/monitor/monitor.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IDataXMLCoder version=\"1.0\">"
            + "<record javaclass=\"com.wm.data.ISMemDataImpl\"><value name=\"enabled\">true</value></record></IDataXMLCoder>\n");
        // WmRoot's load starts the statistics engine, WmPublic's unload at shutdown stops it
        for (String pkg : new String[] { "WmRoot", "WmPublic" }) {
            Files.createDirectories(home.resolve("packages/" + pkg));
            // Minimal manifests marking each package enabled with a version, so both packages
            // load.
            Files.writeString(home.resolve("packages/" + pkg + "/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
                + "<value name=\"enabled\">yes</value><value name=\"version\">1.0</value></Values>\n");
        }
        // The only user. request() sends the same name and password as Basic credentials, so every
        // authenticated call depends on this entry.
        Files.writeString(home.resolve("config/users.cnf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<record name=\"users\" javaclass=\"com.wm.util.Values\"><record name=\"Administrator\" javaclass=\"com.wm.app.b2b.server.User\">"
            + "<value name=\"name\">Administrator</value><value name=\"pass\">secret</value></record></record></Values>\n");
        // Written with copyOnRead false and no copyOnWrite at all, so any true value found later
        // was put there by the server.
        Files.writeString(home.resolve("config/Caching/ZallaDor.IS.Services.xml"), "<ehcache name=\"ZallaDor.IS.Services\">"
            + "<cache name=\"ServiceResults\" maxEntriesLocalHeap=\"100\" copyOnRead=\"false\"/></ehcache>");
        Files.createDirectories(home.resolve("config/Caching/tcstore"));
        // Embedded dataset config with one STRING-keyed dataset, ServiceResults. The dataset test
        // expects exactly that name listed for this manager.
        Files.writeString(home.resolve("config/Caching/tcstore/ZallaDor-IS-Services.xml"), "<config><embedded/>"
            + "<dataset name=\"ServiceResults\" key-type=\"STRING\"/></config>");
        Files.createDirectories(home.resolve("config/sftp"));
        // Alias file holding one alias and no migration marker; the migration test reads it back
        // after start.
        new IDataXMLCoder().writeToFile(home.resolve("config/sftp/sftpServerAliases.cnf").toFile(), IDataFactory.create(new Object[][] {
            { "SFTPServerAliases", new IData[] { IDataFactory.create(new Object[][] { { "alias", "box" }, { "hostName", "sftp.test" } }) } } }));
        System.setProperty("watt.server.http.interceptor.outbound.enabled", "true");
        // Uses the nested class's binary name, as getName returns it, so the server can load
        // Recorder by name.
        System.setProperty("watt.server.http.interceptor.outbound.impl", Recorder.class.getName());
        // Enables the inbound session log that httpsSessionIsLogged reads from
        // logs/inboundSSLSessions.log.
        System.setProperty("watt.net.ssl.server.sessionlog", "true");
        // The metering test reads what this produces in logs/metering.csv.
        System.setProperty("watt.server.metering.simulator.enabled", "true");
        Files.createDirectories(home.resolve("config/healthindicators"));
        // These paths are relative to the working directory, so the tests must run from the folder
        // that holds 002_com.
        Files.copy(Path.of("002_com/example/config/healthindicators/healthindicators.cnf"), home.resolve("config/healthindicators/healthindicators.cnf"));
        Path sample = Path.of("002_com/example/packages/Sample").toAbsolutePath();
        // Files.walk lists a directory before its contents, and Files.copy of a directory makes an
        // empty one. So each target folder exists before files are copied into it. The try closes
        // the walk stream.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, home.resolve("packages/Sample").resolve(sample.relativize(p).toString()));
        }
        System.setProperty("watt.server.homeDir", home.toString());
        // Port 0 is passed in, and the value returned is kept as the port the tests call.
        port = Main.start(new String[] { "-port", "0" });
    }

    @AfterAll
    static void stop() throws InterruptedException {
        Server.shutdown();
        // Polls up to 100 times at 100 ms, about 10 seconds, because the engine may still be open
        // when shutdown returns. The assert fails the class if it never closes.
        for (int i = 0; i < 100 && API.get().isOpened(); i++)
            Thread.sleep(100);
        assertFalse(API.get().isOpened());
        // Clears only the four properties start set.
        System.clearProperty("watt.server.http.interceptor.outbound.enabled");
        System.clearProperty("watt.server.http.interceptor.outbound.impl");
        System.clearProperty("watt.net.ssl.server.sessionlog");
        System.clearProperty("watt.server.metering.simulator.enabled");
    }

    /**
     * Asks for JSON, which the tests search as plain text, and sends Basic credentials for the
     * Administrator entry of users.cnf.
     */
    private static HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url)).header("Accept", "application/json")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:secret".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void httpsSessionIsLogged() throws Exception {
        Path ks = home.resolve("config/server.p12");
        Process kt = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "srv", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret1").inheritIO().start();
        // Exit code 0 shows the key store was written before the server is pointed at it.
        assertEquals(0, kt.waitFor());
        // These properties define the key store alias sslks, which the port's keyStore setting
        // names below.
        System.setProperty("watt.security.keyStore.sslks.location", ks.toString());
        System.setProperty("watt.security.keyStore.sslks.type", "PKCS12");
        System.setProperty("watt.security.keyStore.sslks.password", "secret1");
        Values s = new Values();
        s.put("portAlias", "sslLogged");
        s.put("protocol", "HTTPS");
        s.put("port", "0");
        s.put("enable", "yes");
        s.put("keyStore", "sslks");
        s.put("alias", "srv");
        // The port settings ask for port 0, and the real port is read back from the listener that
        // addListener created.
        int httpsPort = ((HTTPListener) ListenerAdmin.getListener(PortManager.addListener(s))).getPort();

        KeyStore server = KeyStore.getInstance("PKCS12");
        server.load(Files.newInputStream(ks), "secret1".toCharArray());
        // An in-memory trust store holding only the server's own certificate, so the client trusts
        // exactly this self-signed key.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("srv", (X509Certificate) server.getCertificate("srv"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpResponse<String> r = HttpClient.newBuilder().sslContext(ssl).build()
            .send(request("https://localhost:" + httpsPort + "/invoke/wm.server.query/getServerInstanceName").build(), HttpResponse.BodyHandlers.ofString());
        // A 200 shows the TLS handshake completed and the call reached the server.
        assertEquals(200, r.statusCode(), r.body());

        Path log = home.resolve("logs/inboundSSLSessions.log");
        // The log may lag the request, so the loop polls up to 50 times at 100 ms until a session
        // entry appears.
        for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains("sessionID")); i++)
            Thread.sleep(100);
        String text = Files.readString(log);
        // The entry must carry this listener's port and the JSSE provider.
        assertTrue(text.contains("\"serverPort\":" + httpsPort) && text.contains("\"provider\":\"JSSE\""), text);
    }

    @Test
    void sslSessionLogGoesOnAfterItsFileRotates() throws Exception {
        Path log = home.resolve("logs/rotated.log");
        // The writer runs on its own thread: it is started, given two messages, and interrupted
        // once the second is in the file.
        SSLSessionLogWriter w = new SSLSessionLogWriter(log.toFile(), LoggingDestination.FILE_ONLY, 10, false);
        w.start();
        w.log("first session");
        w.log("second session");
        // Polls up to about 5 seconds; the assert below checks again, so a timeout fails the test.
        for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains("second")); i++)
            Thread.sleep(100);
        w.interrupt();
        assertTrue(Files.exists(log) && Files.readString(log).contains("second session"));
    }

    @Test
    void outboundRequestsPassTheInterceptor() throws Exception {
        // The target needs credentials but pub.client/http gets only the URL. So the inner call
        // gets 401 while the outer call still returns 200.
        String target = "http://localhost:" + port + "/invoke/wm.server.query/getServerInstanceName";
        HttpResponse<String> r = HttpClient.newHttpClient().send(request("http://localhost:" + port + "/invoke/pub.client/http")
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"url\":\"" + target + "\"}")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        // Exactly one pre and one post entry. The id cut from the end of the first entry must
        // appear in both, which ties them to one request.
        assertEquals(2, Recorder.seen.size(), Recorder.seen.toString());
        String id = Recorder.seen.get(0).substring(Recorder.seen.get(0).lastIndexOf(' ') + 1);
        assertEquals("pre GET " + target + " " + id, Recorder.seen.get(0));
        assertEquals("post 401 " + id, Recorder.seen.get(1));
    }

    @Test
    void topLevelServiceRunsAreMetered() throws Exception {
        HttpResponse<String> r = HttpClient.newHttpClient().send(request("http://localhost:" + port + "/invoke/sample.math:addInts?num1=2&num2=40").build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        // The file must hold the header plus exactly one data line: empty tenant, user
        // Administrator, a duration in digits and a count of 1.
        List<String> lines = Files.readAllLines(home.resolve("logs/metering.csv"));
        assertEquals("timestamp,svcName,tenant,user,duration(ms),trans_count", lines.get(0));
        assertTrue(lines.size() == 2 && lines.get(1).matches(".*,sample.math:addInts,,Administrator,\\d+,1"), lines.toString());
    }

    @Test
    void datasetManagersOfTheCachingFolderStart() throws Exception {
        SAGDSMManager dsm = SAGDSMManager.getInstance();
        // The manager for the services config lists just ServiceResults, the one dataset in the
        // tcstore file.
        assertEquals("[ServiceResults]", Arrays.toString(dsm.listDatasetNames("ZallaDor.IS.Services")));
        DatasetThrottleManager<String> throttle = new DatasetThrottleManager<>(dsm.getDatasetMgr("ZallaDor.IS.Services"), 1);
        DatasetWrapper<String> w = throttle.checkoutWrapper("ServiceResults", String.class);
        // A checked-out wrapper holds its dataset but is no longer available.
        assertTrue(w.getDataset() != null && !w.isAvailable());
        // Even with 1 passed in, a second checkout for the same name returns a different wrapper,
        // and two wrappers then count as active.
        assertTrue(throttle.checkoutWrapper("ServiceResults", String.class) != w && throttle.activeWrappersCount() == 2);
        DatasetThrottleManager<String> shared = new DatasetThrottleManager<>(dsm.getDatasetMgr("ZallaDor.IS.Services"), 2);
        DatasetWrapper<String> results = shared.checkoutWrapper("ServiceResults", String.class);
        // Wrappers for different dataset names hold different datasets.
        assertTrue(shared.checkoutWrapper("Other", String.class).getDataset() != results.getDataset());
    }

    @Test
    void datasetManagerWhoseFileCannotBeReadStops() {
        // URI of a file that does not exist, with a null second argument; after init and close the
        // manager must report that it needs a refresh.
        DatasetMgr m = DatasetMgr.fromFile(home.resolve("config/Caching/tcstore/none.xml").toUri().toString(), null);
        m.init();
        m.close();
        assertTrue(m.needsRefresh());
    }

    @Test
    void sftpServerAliasesAreMigratedToV2() throws Exception {
        String cnf = Files.readString(home.resolve("config/sftp/sftpServerAliases.cnf"));
        // After start the file carries the v2 marker and keeps version v1. It also gains a key
        // exchange algorithm and a minimum DH key size.
        assertTrue(cnf.contains("isMigratedToV2\">yes<") && cnf.contains("version\">v1<")
            && cnf.contains("diffie-hellman-group14-sha1") && cnf.contains("minDHKeySize"), cnf);
    }

    @Test
    void statisticsEngineStartsWithWmRoot() throws Exception {
        // Waits up to about 10 seconds, because the engine may open only after WmRoot has loaded.
        for (int i = 0; i < 100 && !API.get().isOpened(); i++)
            Thread.sleep(100);
        assertTrue(API.get().isOpened());
    }

    @Test
    void healthIndicatorsAreListedAndChangedInTheirFile() throws Exception {
        String svc = "http://localhost:" + port + "/invoke/wm.server.healthindicators/";
        HttpClient c = HttpClient.newHttpClient();
        // Both indicators from the copied healthindicators.cnf must be listed.
        String all = c.send(request(svc + "getAllHealthIndicators").build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(all.contains("\"name\":\"Memory\"") && all.contains("\"name\":\"Diskspace\""), all);
        for (String q : new String[] { "changeHealthIndicator?name=Memory&action=disable", "updateHealthIndicatorProperties?name=Diskspace&propertyName=threshold&value=30" })
            assertTrue(c.send(request(svc + q).build(), HttpResponse.BodyHandlers.ofString()).body().contains("\"status\":\"Success\""));
        // A threshold of 150 is refused with Error; the read-back below shows 30 was kept.
        String bad = c.send(request(svc + "updateHealthIndicatorProperties?name=Diskspace&propertyName=threshold&value=150").build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(bad.contains("\"status\":\"Error\""), bad);
        // read back as the dynamic variables processor lists the file
        Properties cnf = new HealthIndicatorsDynamicVariablesProcessor().getTemplateProperties();
        assertEquals("false", cnf.get("healthindicators.Memory.enabled"));
        assertEquals("true", cnf.get("healthindicators.Diskspace.enabled"));
        assertEquals("30", cnf.get("healthindicators.Diskspace.properties.threshold.value"));
    }

    @Test
    void serviceResultsCacheFileGetsTheCopySettings() throws Exception {
        String xml = Files.readString(home.resolve("config/Caching/ZallaDor.IS.Services.xml"));
        // Both copy flags must now be true, whatever the file held when start began.
        assertTrue(xml.contains("copyOnRead=\"true\"") && xml.contains("copyOnWrite=\"true\""), xml);
    }
}
