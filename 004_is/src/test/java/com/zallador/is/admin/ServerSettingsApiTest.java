/*
 * Starts one server for the whole class in a temporary home and drives its Administrator REST
 * endpoints over HTTP. Before the server starts, the home is seeded with a config folder, an
 * Orders package holding one interface node, a copy of the Sample package and a URL alias file.
 * Each test sends requests through call and checks the status and a fragment of the body with
 * expect. Some tests also read server.cnf or other config files to check that a change was written
 * to disk. All tests share the one server and its home, so settings written by one test stay in
 * place for the others.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.expect;
import static com.zallador.is.admin.AdminServer.request;
import static com.zallador.is.admin.AdminServer.send;
import static com.zallador.is.admin.AdminServer.port;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.is.monitor.api.API;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server settings family of the Administrator API over HTTP, in a server started from its main class. */
class ServerSettingsApiTest {

    /**
     * Being static, one directory serves the whole class; it already exists when start runs and
     * backs the server until stop.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // The config folder must exist before urlAliases.cnf is written into it below.
        Files.createDirectories(home.resolve("config"));
        Files.createDirectories(home.resolve("packages/Orders/ns/orders"));
        // The node's comment refers to %flag%.
        // globalVariablesOfServerAndPackageAreKeptInTheirFiles later adds that variable to Orders
        // and expects this node, orders, as its dependent.
        Files.writeString(home.resolve("packages/Orders/ns/orders/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Values version=\"2.0\"><value name=\"node_type\">interface</value><value name=\"node_comment\">sends to %flag%</value></Values>\n");
        // The path is resolved against the working directory, so the tests must run from the
        // directory that holds 002_com.
        Path sample = Path.of("002_com/example/packages/Sample").toAbsolutePath();
        // Files.walk yields the start directory first and each directory before its contents. The
        // start relativizes to "", so it is copied onto packages/Sample itself. Copying a
        // directory only creates an empty one, so every folder exists before its files arrive.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, home.resolve("packages/Sample").resolve(sample.relativize(p).toString()));
        }
        // The file is written before the server starts, so the alias kept is loaded at startup;
        // urlAliasIsServedFromTheStartAndRefusedTwice relies on that.
        new IDataXMLCoder().writeToFile(home.resolve("config/urlAliases.cnf").toFile(), IDataFactory.create(new Object[][] { { "aliasList", new IData[] {
            IDataFactory.create(new Object[][] { { "alias", "kept" }, { "urlPath", "invoke/wm.server.query/getServerInstanceName" } }) } } }));
        // The server is started only after every file above is in place.
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    // a frame of this class: the thread dump below looks for it
    private static HttpResponse<String> call(String method, String path, String json) throws Exception {
        // While this call waits for the response, the test thread's stack holds
        // ServerSettingsApiTest.call, which the thread dump request in
        // serverMemoryStatisticsSessionsAndThreadsAreMeasured matches.
        return AdminServer.call(method, path, json);
    }

    private static String serverCnf() throws Exception {
        // The file is read afresh on each call, so assertions see what is on disk after the
        // preceding request.
        return Files.readString(home.resolve("config/server.cnf"));
    }

    @Test
    void threadPoolIsChangedStoredAndCheckedAgainstItsMaximum() throws Exception {
        // The first read expects 75 and 10 from the start-up configuration; no other test here
        // touches the thread pool.
        expect(200, "\"maximumThreads\":75,\"minimumThreads\":10", call("GET", "/admin/server/threadpool", null));
        expect(200, "\"maximumThreads\":60,\"minimumThreads\":12", call("PATCH", "/admin/server/threadpool", "{\"maximumThreads\":60,\"minimumThreads\":12}"));
        // The stored key carries the maximum, 60.
        assertTrue(serverCnf().contains("watt.server.threadPool=60"));
        // A minimum of 200 above the stored maximum of 60 is refused with ISS.0030.0250.
        expect(400, "[ISS.0030.0250]", call("PATCH", "/admin/server/threadpool", "{\"minimumThreads\":200}"));
    }

    @Test
    void extendedSettingIsChangedAndListedAsAltered() throws Exception {
        // The answer carries the new value as the number 25, not the string sent.
        expect(200, "\"watt.server.clientTimeout\":25,\"message\":\"[ISS.0030.0437]",
            call("PATCH", "/admin/server/setting/watt.server.clientTimeout", "{\"value\":\"25\"}"));
        // The short name without the watt.server prefix finds the same setting, and expand=true
        // adds its default, 10.
        expect(200, "{\"key\":\"watt.server.clientTimeout\",\"value\":25,\"default\":10",
            call("GET", "/admin/server/setting/clientTimeout?expand=true", null));
        assertTrue(serverCnf().contains("watt.server.clientTimeout=25"));
        // Only the start of a non-empty settings list is checked.
        expect(200, "{\"settings\":[{\"key\":", call("GET", "/admin/server/setting?altered=true&expand=true", null));
        // A value that is not a number is refused.
        expect(400, "[ISS.0030.0204]", call("PATCH", "/admin/server/setting/watt.server.clientTimeout", "{\"value\":\"soon\"}"));
    }

    @Test
    void outboundHttpSessionEmailAndSsoSettingsAreReadBackChanged() throws Exception {
        // Each settings group gets one valid PATCH echoed back, then one malformed PATCH refused;
        // here retries "x" is not a number.
        expect(200, "\"userAgent\":\"Probe/1\"", call("PATCH", "/admin/server/httpout", "{\"userAgent\":\"Probe/1\",\"retries\":3}"));
        expect(400, "[ISS.0030.0248]", call("PATCH", "/admin/server/httpout", "{\"retries\":\"x\"}"));
        expect(200, "\"sessionMax\":500", call("PATCH", "/admin/server/session", "{\"sessionMax\":500}"));
        expect(400, "[ISS.0030.0247]", call("PATCH", "/admin/server/session", "{\"sessionLimitEnable\":\"maybe\"}"));
        expect(200, "\"smtpServer\":\"mail.local\",\"port\":2525", call("PATCH", "/admin/server/notification", "{\"smtpServer\":\"mail.local\",\"port\":2525}"));
        expect(400, "[ISS.0030.0247]", call("PATCH", "/admin/server/notification", "{\"tlsSettings\":\"Sometimes\"}"));
        expect(200, "{\"mwsSso\":{\"samlUrl\":\"http://localhost:1/saml\"}}", call("PATCH", "/admin/server/sso", "{\"samlUrl\":\"http://localhost:1/saml\"}"));
        // An empty SSO body is refused with ISS.0030.0245.
        expect(400, "[ISS.0030.0245]", call("PATCH", "/admin/server/sso", "{}"));
        assertTrue(serverCnf().contains("watt.server.smtpServer=mail.local"));
    }

    @Test
    void serverMemoryStatisticsSessionsAndThreadsAreMeasured() throws Exception {
        // The server runs in this JVM, so the reported total is the same maxMemory in kilobytes;
        // 536870912 bytes gives 524288.
        expect(200, "\"totalMemory\":" + Runtime.getRuntime().maxMemory() / 1024, call("GET", "/admin/server/memory", null));
        expect(200, "\"svrTMax\":\"", call("GET", "/admin/server/statistics", null));
        expect(200, "\"currentSessionID\":\"", call("GET", "/admin/sessions", null));
        expect(400, "[ISS.0030.0451]", call("POST", "/admin/sessions?action=killAll", null));
        // The limit of 1000 is high enough for the main thread to appear in the list.
        expect(200, "\"name\":\"main\"", call("GET", "/admin/thread?limit=1000", null));
        // The dump asks for this test's own thread, which is blocked inside call while the server
        // answers.
        expect(200, "ServerSettingsApiTest.call", call("GET", "/admin/thread-dump/" + Thread.currentThread().getId(), null));
        expect(400, "[ISS.0030.0450]", call("POST", "/admin/thread/1?action=stop", null));
    }

    @Test
    void serverAboutAndActionsAnswer() throws Exception {
        expect(200, "\"productname\":\"Integration Server\"", call("GET", "/admin/server", null));
        expect(400, "[ISS.0030.0220]", call("POST", "/admin/server?action=explode", null));
    }

    @Test
    void licenceIsCheckedAndAKeyFileTheCheckRefusesIsNotTaken() throws Exception {
        // The fresh home reports the licence status as Invalid.
        expect(200, "\"status\":\"Invalid\"", call("GET", "/admin/license/", null));
        // The key file is written under the temporary home, and its path is passed as the
        // LicenseKeyFile value.
        Path key = Files.writeString(home.resolve("key.xml"), "<license/>");
        expect(400, "Invalid license key file", call("PATCH", "/admin/license/", "{\"LicenseKeyFile\":\"" + key + "\"}"));
        // A body without LicenseKeyFile is refused with ISS.0030.0215.
        expect(400, "[ISS.0030.0215]", call("PATCH", "/admin/license/", "{}"));
        expect(400, "[ISS.0030.0955]", call("GET", "/admin/healthgauge/", null));
    }

    @Test
    void globalVariablesOfServerAndPackageAreKeptInTheirFiles() throws Exception {
        // secure was not sent, so it comes back false.
        expect(200, "{\"key\":\"region\",\"value\":\"eu\",\"secure\":false}", call("POST", "/admin/globalvariable", "{\"key\":\"region\",\"value\":\"eu\"}"));
        expect(200, "\"value\":\"us\"", call("PUT", "/admin/globalvariable/region", "{\"value\":\"us\"}"));
        // The server variable is stored as XML element text, hence the >us< match.
        assertTrue(Files.readString(home.resolve("config/globalVariables.cnf")).contains(">us<"));
        // A secure value is masked in the answer, and the next line checks that its plain text is
        // not in the file either.
        expect(200, "\"value\":\"******\",\"secure\":true", call("POST", "/admin/globalvariable", "{\"key\":\"token\",\"value\":\"s3cret\",\"secure\":true}"));
        assertFalse(Files.readString(home.resolve("config/globalVariables.cnf")).contains("s3cret"));
        // This variable is scoped to the Orders package, not to the server.
        expect(200, "\"value\":\"on\"", call("POST", "/admin/globalvariable/package/Orders", "{\"key\":\"flag\",\"value\":\"on\"}"));
        expect(200, "\"packageName\":\"Orders\"", call("GET", "/admin/globalvariable", null));
        expect(200, "\"scope\":\"package\",\"dependents\":[\"orders\"]", call("GET", "/admin/globalvariable/Orders/dependents", null));
        // Deleting answers with an empty object; a read of the deleted key then gets 404 and
        // ISS.0030.0299.
        expect(200, "{}", call("DELETE", "/admin/globalvariable/region", null));
        expect(404, "[ISS.0030.0299]", call("GET", "/admin/globalvariable/region", null));
    }

    @Test
    void globalVariablesExportFileIsImportedAsAnUpload() throws Exception {
        call("POST", "/admin/globalvariable", "{\"key\":\"zone\",\"value\":\"b\"}");
        // The regular expression keeps only the Base64 text of the bytes field. The \/ escapes
        // JSON may put in it are turned back into /, which belongs to the Base64 alphabet.
        String file = call("GET", "/admin/globalvariable/file/export", null).body().replaceAll(".*\"bytes\":\"([^\"]+)\".*", "$1").replace("\\/", "/");
        // zone is deleted so that only the import can bring it back.
        call("DELETE", "/admin/globalvariable/zone", null);
        // The multipart body is built by hand with boundary b1; its single part is named file and
        // carries the decoded export.
        String body = "--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"globalVariables.cnf\"\r\n\r\n"
            + new String(Base64.getDecoder().decode(file), StandardCharsets.UTF_8) + "\r\n--b1--\r\n";
        // The request is built directly so the multipart Content-Type can replace the default, and
        // AUTH is added by hand.
        expect(200, "\"status\":\"SUCCESS\"", send(request("POST", "/admin/globalvariable/file/import", body)
            .setHeader("Content-Type", "multipart/form-data; boundary=b1").header("Authorization", AUTH)));
        expect(200, "\"value\":\"b\"", call("GET", "/admin/globalvariable/zone", null));
    }

    @Test
    void urlAliasIsServedFromTheStartAndRefusedTwice() throws Exception {
        // /kept answers from the alias file written before start.
        expect(200, "\"productname\":\"Integration Server\"", call("GET", "/kept", null));
        String alias = "{\"alias\":\"about\",\"urlPath\":\"invoke/wm.server.query/getServerInstanceName\",\"association\":\"Server\",\"packageName\":\"Orders\"}";
        expect(200, "\"message\":\"Alias about added\"", call("POST", "/admin/urlalias/", alias));
        expect(200, "\"productname\":\"Integration Server\"", call("GET", "/about", null));
        // Adding the same alias a second time is refused with ISS.0030.0800.
        expect(400, "[ISS.0030.0800]", call("POST", "/admin/urlalias/", alias));
        expect(200, "\"alias\":\"about\"", call("DELETE", "/admin/urlalias/about", null));
        // Reading the deleted alias gets 400 with ISS.0030.0799, not 404.
        expect(400, "[ISS.0030.0799]", call("GET", "/admin/urlalias/about", null));
    }

    @Test
    void proxyAndRemoteServerAliasesAreStoredAndUsed() throws Exception {
        // The password is masked in the answer.
        expect(200, "\"password\":\"******\"", call("POST", "/admin/proxy/",
            "{\"proxyAlias\":\"corp\",\"host\":\"localhost\",\"port\":3128,\"protocol\":\"HTTP\",\"isDefault\":true,\"status\":\"Enabled\",\"username\":\"u\",\"password\":\"p\"}"));
        expect(200, "disabled", call("POST", "/admin/proxy/corp?action=disable", null));
        expect(200, "\"status\":\"Disabled\"", call("GET", "/admin/proxy/corp", null));
        // GOPHER is not an accepted proxy protocol.
        expect(400, "[ISS.0030.0344]", call("POST", "/admin/proxy/",
            "{\"proxyAlias\":\"p2\",\"host\":\"h\",\"port\":1,\"protocol\":\"GOPHER\",\"isDefault\":false,\"status\":\"Enabled\"}"));
        // The remote alias points back at this same server, so the test action below can reach it.
        expect(200, "\"alias\":\"peer\"", call("POST", "/admin/remoteserver/",
            "{\"alias\":\"peer\",\"host\":\"localhost\",\"port\":\"" + port + "\",\"user\":\"Administrator\",\"pass\":\"secret\",\"ssl\":false}"));
        expect(200, "is reachable", call("POST", "/admin/remoteserver/peer?action=test", null));
        // An alias containing a space is refused with ISS.0030.0238.
        expect(400, "[ISS.0030.0238]", call("POST", "/admin/remoteserver/", "{\"alias\":\"bad alias\",\"host\":\"h\",\"port\":\"1\",\"user\":\"u\",\"pass\":\"p\"}"));
        assertTrue(Files.readString(home.resolve("config/proxy.cnf")).contains("corp"));
    }

    @Test
    void aRemoteServerPatchKeepsTheSettingsItDoesNotName() throws Exception {
        call("POST", "/admin/remoteserver/", "{\"alias\":\"tls\",\"host\":\"localhost\",\"port\":\"5543\",\"user\":\"u\",\"pass\":\"p\",\"ssl\":true}");
        // The PATCH names only timeout, yet ssl stays true from the POST.
        expect(200, "\"ssl\":true", call("PATCH", "/admin/remoteserver/tls", "{\"timeout\":\"5\"}"));
    }

    @Test
    void csrfGuardSettingsAreChangedAndTheTokenKeptPerSession() throws Exception {
        expect(200, "\"denialAction\":\"REDIRECT\"", call("PATCH", "/admin/csrfguard", "{\"denialAction\":\"REDIRECT\",\"landingPages\":[\"index.html\"]}"));
        expect(200, "\"landingPages\":[\"index.html\"]", call("GET", "/admin/csrfguard", null));
        // IGNORE is not an accepted denial action.
        expect(400, "[ISS.0030.0328]", call("PATCH", "/admin/csrfguard", "{\"denialAction\":\"IGNORE\"}"));
        // The token comes back under the X-CSRF-TOKEN header name.
        expect(200, "\"X-CSRF-TOKEN\":\"", call("GET", "/admin/csrfguard/token", null));
    }

    @Test
    void quiesceModeIsEnteredAndLeftWithItsConfiguration() throws Exception {
        expect(200, "Quiesce configuration saved", call("POST", "/admin/quiesce/config", "{\"portAlias\":\"DefaultPrimary\",\"auditingDisabled\":true}"));
        // An unknown port alias is refused with ISS.0030.0310.
        expect(400, "[ISS.0030.0310]", call("POST", "/admin/quiesce/port", "{\"portAlias\":\"nope\"}"));
        // Auditing was set to be disabled, so entering quiesce reports the AUDIT_LOGGING asset.
        expect(200, "\"assetType\":\"AUDIT_LOGGING\"", call("POST", "/admin/quiesce?action=enterQuiesce", null));
        expect(200, "\"isQuiesceMode\":true,\"mode\":\"Quiesce\"", call("GET", "/admin/quiesce", null));
        // Entering quiesce a second time is refused.
        expect(400, "quiesce mode already", call("POST", "/admin/quiesce?action=enterQuiesce", null));
        // The saved configuration now says auditing stays on, while the server is still in quiesce
        // mode.
        expect(200, "Quiesce configuration saved", call("POST", "/admin/quiesce/config", "{\"portAlias\":\"DefaultPrimary\",\"auditingDisabled\":false}"));
        String exit = expect(200, "Server entered active mode", call("POST", "/admin/quiesce?action=exitQuiesce", null));
        // Leaving still reports AUDIT_LOGGING, so the assets restored follow the configuration in
        // force at entry, not the one saved later.
        assertTrue(exit.contains("\"assetType\":\"AUDIT_LOGGING\""), exit);
        expect(400, "[ISS.0030.0312]", call("POST", "/admin/quiesce?action=sleep", null));
    }

    @Test
    void clusterAndHotDeploymentSettingsAreStoredForTheNextStart() throws Exception {
        expect(200, "\"clusterName\":\"east\"", call("PUT", "/admin/cluster",
            "{\"clusterAware\":true,\"clusterName\":\"east\",\"tsaURLs\":\"localhost:9510\",\"clusterSessTimeout\":30,\"actionOnStartupError\":\"standalone\"}"));
        // The settings wait for a restart, so the server is still not clustered.
        expect(200, "\"currentlyClustered\":false,\"pendingRestart\":true", call("GET", "/admin/cluster", null));
        expect(400, "[ISS.0030.9997]", call("POST", "/admin/cluster?action=explode", null));
        // The answer starts with the fields sent.
        expect(200, "{\"enable\":true,\"timeout\":90", call("PATCH", "/admin/hotdeployment/", "{\"enable\":true,\"timeout\":90}"));
        // The string "yes" is refused where a boolean is expected.
        expect(400, "[ISS.0030.0291]", call("PATCH", "/admin/hotdeployment/", "{\"enable\":\"yes\"}"));
        assertTrue(serverCnf().contains("watt.server.cluster.name=east"));
        assertTrue(serverCnf().contains("watt.server.hotDeploymentTimeout=90"));
    }

    @Test
    void dashboardIsTurnedOnCountsTheServicesRunAndIsTurnedOff() throws Exception {
        // Restoring the defaults turns data collection on.
        expect(200, "\"enabledDataCollection\":true", call("POST", "/admin/dashboard/config?action=restoreDefaults", null));
        // The window starts before the three calls, so all of them fall inside it.
        long from = System.currentTimeMillis();
        for (int i = 0; i < 3; i++)
            expect(200, "42", call("GET", "/invoke/sample.math:addInts?num1=2&num2=40", null));
        String top = "/admin/dashboard/timeseries/service/topServices?startTimeStamp=" + from + "&endTimeStamp=";
        // The expected list holds exactly one entry, addInts, with a count of 3.
        String counted = "\"byExecutionCount\":[{\"svcName\":\"sample.math:addInts\",\"execCount\":3}]";
        HttpResponse<String> r = call("GET", top + System.currentTimeMillis(), null);
        // The loop polls up to 50 times, 200 ms apart (about 10 seconds), asking the monitor to
        // refresh its index before each read. The end stamp is taken anew each time, and the loop
        // stops as soon as the count appears.
        for (int i = 0; i < 50 && !r.body().contains(counted); i++) {
            API.getAdmin().refreshIndex();
            Thread.sleep(200);
            r = call("GET", top + System.currentTimeMillis(), null);
        }
        // If the count never showed up, this check fails on the last response.
        expect(200, counted, r);
        // A start of 2 after an end of 1 is refused with ISS.0030.0386.
        expect(400, "[ISS.0030.0386]", call("GET", "/admin/dashboard/timeseries/service/topServices?startTimeStamp=2&endTimeStamp=1", null));
        expect(200, "\"enabledDataCollection\":false", call("PATCH", "/admin/dashboard/config", "{\"enabledDataCollection\":false}"));
        expect(200, "{\"message\":\"", call("GET", "/admin/dashboard/current", null));
    }
}
