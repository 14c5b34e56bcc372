/*
 * Tests the alert part of the Administrator API against a server whose home is prepared before
 * startup. The home holds a keystore whose certificate expires within five days, and a notifier
 * that passes alerts to a Java service of the package Msg, which appends alert content to
 * alerts.txt. A GreenMail SMTP server and a WebSocket listener on a free port receive the
 * notifications of notifiers created during the tests. The tests emit alerts over HTTP and then
 * filter, mark, purge and count them. They also run the scheduler's purge and certificate-expiry
 * jobs directly and check which notifications arrive.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.AUTH;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.client.WmClientUpgradeRequest;
import com.zallador.is.websocket.client.WmWebSocketClientFactory;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.util.Config;
import com.wm.util.CronJob;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alerts of the Administrator API: stored in the embedded database, listed, purged and notified. */
class AlertApiTest {

    @TempDir
    static Path home;

    private static String alertsAtStart;

    /**
     * dynamicPort lets the SMTP server take a free port; the mail test reads that port back when
     * it creates its notifier.
     */
    private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @BeforeAll
    static void start() throws Exception {
        smtp.start();
        // Port 0 makes the WebSocket listener take a free port, which the WebSocket test looks up
        // among the listeners.
        System.setProperty("watt.server.websocket.port", "0");
        // the framework is made once a JVM; a server started earlier in this JVM had its own home
        java.lang.reflect.Field instance = AlertingFramework.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next server start build a new framework over this
        // test's home.
        instance.set(null, null);
        // a keystore whose certificate expires in 5 days, and a notifier that runs a service of the package Msg
        assertEquals(0, keytool("-genkeypair", "-keystore", home.resolve("soon.p12").toString(), "-storetype", "PKCS12", "-storepass", "secret1",
            "-alias", "soon", "-dname", "CN=soon.example", "-keyalg", "RSA", "-validity", "5"));
        Files.createDirectories(home.resolve("config"));
        // Registers the keystore under the alias soonks, the name the startup alert text is
        // expected to contain.
        Files.writeString(home.resolve("config/server.cnf"), "watt.security.keyStore.soonks.location=" + home.resolve("soon.p12")
            + "\nwatt.security.keyStore.soonks.type=PKCS12\nwatt.security.keyStore.soonks.password=secret1\n");
        // Notifier svc listens on channel 5, which also carries the keystore alerts queried later,
        // with a Warning cutoff and instant delivery, and invokes the service
        // alerts.handler:onAlert.
        Files.writeString(home.resolve("config/notifiers.cnf"), "<IDataXMLCoder version=\"1.0\"><record javaclass=\"com.wm.util.ValuesRegistry\">"
            + "<record name=\"svc\" javaclass=\"com.wm.data.ISEffMemDataImpl\"><value name=\"name\">svc</value><boolean name=\"enabled\">true</boolean>"
            + "<array name=\"channelIds\" javaclass=\"java.lang.Integer\"><number type=\"java.lang.Integer\">5</number></array>"
            + "<number name=\"intervalInSeconds\" type=\"java.lang.Integer\">60</number><value name=\"severityCutoff\">Warning</value>"
            + "<boolean name=\"notifyInstantly\">true</boolean><boolean name=\"serviceInvokeEnabled\">true</boolean>"
            + "<record name=\"serviceInvokeSender\" javaclass=\"com.wm.data.ISEffMemDataImpl\"><value name=\"nsName\">alerts.handler:onAlert</value></record>"
            + "</record></record></IDataXMLCoder>\n");
        Path pkg = Files.createDirectories(home.resolve("packages/Msg/code/source/alerts"));
        // The service appends the alert's content to alerts.txt in the home, one line per alert,
        // creating the file if needed.
        Files.writeString(pkg.resolve("handler.java"), "package alerts;\npublic final class handler {\npublic static void onAlert(com.wm.data.IData p) throws Exception {\n"
            + "java.nio.file.Files.writeString(java.nio.file.Path.of(\"" + home.resolve("alerts.txt") + "\"), com.wm.data.IDataUtil.getString(p.getCursor(), \"content\") + \"\\n\","
            + " java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);\n}\n}\n");
        Path node = Files.createDirectories(home.resolve("packages/Msg/ns/alerts/handler/onAlert"));
        // The namespace path alerts/handler/onAlert matches the nsName alerts.handler:onAlert and
        // declares it a Java service.
        Files.writeString(node.resolve("node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\"><value name=\"node_type\">service</value>"
            + "<value name=\"svc_type\">java</value><value name=\"svc_subtype\">default</value></Values>\n");
        AdminServer.start(home);
        Path got = home.resolve("alerts.txt");
        // Polls up to 100 times at 100 ms, about ten seconds, for the startup alert to be written.
        for (int i = 0; i < 100 && !Files.exists(got); i++)
            Thread.sleep(100);
        // An empty string when nothing arrived lets the startup test fail with its own message
        // instead of here.
        alertsAtStart = Files.exists(got) ? Files.readString(got) : "";
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
        System.clearProperty("watt.server.websocket.port");
        smtp.stop();
    }

    /**
     * Runs the JDK's keytool with the given arguments, shows its output in the test log and
     * returns its exit code.
     */
    private static int keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        // Prefixes every path with /admin/alert, so "" is the collection and "/settings" its
        // settings.
        return AdminServer.call(method, "/admin/alert" + path, body);
    }

    private static String emit(int channel, String severity, String subject) throws Exception {
        HttpResponse<String> r = call("POST", "", "{\"channelId\":" + channel + ",\"severity\":\"" + severity + "\",\"subject\":\"" + subject
            + "\",\"contentType\":\"text/plain\",\"content\":\"" + subject + " happened\"}");
        expect(200, "\"alertId\":", r);
        // The id is taken by stripping every non-digit from the body; for example {"alertId":42}
        // gives "42", which only works while the body holds no other digits.
        return r.body().replaceAll("\\D", "");
    }

    private static CronJob job(String name) {
        // get() throws when no scheduled task has that name.
        return Arrays.stream(Scheduler.getCron().getTaskList()).filter(j -> j.getName().equals(name)).findFirst().get();
    }

    @Test
    void alertsAreStoredListedWithTheirFilterAndMarkedReadAndUnread() throws Exception {
        String id = emit(1, "Warning", "Disk low");
        emit(1, "Error", "Disk gone");
        // The severity filter keeps Disk gone and leaves out the Warning alert, as the next line
        // checks.
        expect(200, "\"subject\":\"Disk gone\"", call("GET", "?flag=all&channelIds=1&severities=Error", null));
        assertTrue(!call("GET", "?flag=all&channelIds=1&severities=Error", null).body().contains("Disk low"));
        expect(200, "\"subject\":\"Disk low\"", call("GET", "?flag=all&keyword=low&sortBy=subject&sortOrder=ASC", null));
        // Marking one alert reports exactly one updated row.
        expect(200, "{\"alertId\":" + id + ",\"updateCount\":1}", call("POST", "/id/" + id + "?action=markAsRead", null));
        assertTrue(!call("GET", "?flag=unread&channelIds=1", null).body().contains("Disk low"));
        expect(200, "\"updateCount\":1", call("POST", "/id/" + id + "?action=markAsUnread", null));
        expect(200, "\"subject\":\"Disk low\"", call("GET", "?flag=unread&channelIds=1", null));
        // An unknown id gives 404.
        expect(404, "[ISS.0086.9505]", call("POST", "/id/999999?action=markAsRead", null));
        expect(200, "\"updateCount\":", call("POST", "?action=markAllAsRead", null));
        // After markAllAsRead, no unread alert is left anywhere.
        expect(200, "\"count\":0", call("GET", "/count?flag=unread", null));
    }

    @Test
    void aBadChannelGetsTheResourceError() throws Exception {
        // An unknown channel on emit is a server error, not a bad request.
        expect(500, "Invalid channelId: 9999", call("POST", "", "{\"channelId\":9999,\"severity\":\"Error\",\"subject\":\"s\",\"contentType\":\"text/plain\",\"content\":\"c\"}"));
        // A non-numeric channel id is a bad request, and the body names the NumberFormatException.
        expect(400, "NumberFormatException", call("GET", "/channels/abc", null));
        expect(500, "[ISS.0086.9505] Channel with id 9999", call("GET", "/channels/9999", null));
    }

    @Test
    void purgeJobDeletesAlertsOlderThanTheRetentionPeriod() throws Exception {
        expect(200, "\"retentionPeriodInDays\":20", call("PATCH", "/settings", "{\"retentionPeriodInDays\":20}"));
        String old = emit(1, "Information", "Old news");
        Connection c = JDBCConnectionManager.getConnection("ISInternal");
        // Moves the old alert's timestamp back in the embedded database far enough that it falls
        // outside the 20-day retention, which the assertion below relies on.
        c.createStatement().executeUpdate("update IS_ALERT set TS = TS - 2160000000 where ID = " + old);
        JDBCConnectionManager.releaseConnection("ISInternal", c);
        emit(1, "Information", "Fresh news");
        // Runs the purge job's target directly instead of waiting for its schedule.
        job("Alert Purge Job").getTarget().run();
        String all = call("GET", "?flag=all&pageSize=100", null).body();
        assertTrue(all.contains("Fresh news") && !all.contains("Old news"), all);
    }

    @Test
    void aCertificateExpiringAtStartReachesTheServiceNotifierOfAPackage() throws Exception {
        // Checks the text the service notifier wrote during startup, captured once in @BeforeAll.
        assertTrue(alertsAtStart.contains("in keystore 'soonks' is expiring"), alertsAtStart);
    }

    @Test
    void certificateExpiryJobRaisesAnAlertForAnExpiredKeystoreCertificate() throws Exception {
        Path ks = home.resolve("old.p12");
        // A start date three days back with one day of validity gives a certificate that expired
        // two days ago.
        assertEquals(0, keytool("-genkeypair", "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "old",
            "-dname", "CN=old.example", "-keyalg", "RSA", "-startdate", "-3d", "-validity", "1"));
        // Set at runtime, so the job sees the new keystore without a restart.
        Config.setProperty("watt.security.keyStore.oldks.location", ks.toString());
        Config.setProperty("watt.security.keyStore.oldks.type", "PKCS12");
        Config.setProperty("watt.security.keyStore.oldks.password", "secret1");
        job("Certificate Expiry Check").getTarget().run();
        expect(200, "in keystore 'oldks' has expired", call("GET", "?flag=all&channelIds=5&keyword=oldks", null));
    }

    @Test
    void smtpNotifierMailsAnAlertAndIsDisabledAndDeleted() throws Exception {
        expect(200, "created successfully", call("POST", "/notifier", "{\"name\":\"mail\",\"enabled\":true,\"notifyInstantly\":true,\"channelIds\":[1],"
            + "\"intervalInSeconds\":60,\"severityCutoff\":\"Warning\",\"smtpEnabled\":true,\"smtpSender\":{\"to\":\"ops@example.com\","
            + "\"from\":\"is@example.com\",\"mailhost\":\"localhost\",\"mailhostPort\":" + smtp.getSmtp().getPort() + "}}"));
        // Information is below the Warning cutoff, so only the Error alert is mailed; the final
        // count of 1 confirms it.
        emit(1, "Information", "Too minor");
        emit(1, "Error", "Mail me");
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        // The subject is the severity and the alert subject, joined by ": ".
        assertEquals("Error: Mail me", smtp.getReceivedMessages()[0].getSubject());
        expect(200, "\"name\":\"mail\"", call("GET", "/notifier", null));
        expect(200, "disabled successfully", call("POST", "/notifier/mail?action=disable", null));
        expect(200, "deleted successfully", call("DELETE", "/notifier/mail", null));
        // Once deleted, the notifier is unknown and enabling it gives 404.
        expect(404, "[ISS.0086.9505]", call("POST", "/notifier/mail?action=enable", null));
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    void webSocketNotifierPushesAlertsToItsSubscribers() throws Exception {
        expect(200, "created successfully", call("POST", "/notifier", "{\"name\":\"push\",\"enabled\":true,\"notifyInstantly\":true,\"channelIds\":[1],"
            + "\"intervalInSeconds\":60,\"severityCutoff\":\"Information\",\"webSocketEnabled\":true,\"webSocketSender\":{\"endpointURL\":\"/alerts\"}}"));
        int wsPort = 0;
        for (ServerListenerIf l : ListenerAdmin.listListeners())
            wsPort = "WebSocket".equals(l.getProtocol()) ? l.getPort() : wsPort;
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        WmClientUpgradeRequest req = WmWebSocketClientFactory.getWmClientUpgradeRequest();
        // The WebSocket endpoint is opened with the same Basic credentials as the HTTP calls.
        req.setHeader("Authorization", AUTH);
        WmWebSocketSession session = WmWebSocketClientFactory.getWmWebSocketClient().connect("ws://localhost:" + wsPort + "/alerts",
            WmWebSocketFactory.getWebSocketClientEndpoint(new WmWebSocketListener() {
                public void onConnect(WmWebSocketSession s) {
                }

                public void onText(WmWebSocketSession s, String message) {
                    // Only text frames are collected; the other callbacks do nothing.
                    got.add(message);
                }

                public void onBinary(WmWebSocketSession s, byte[] payload, int offset, int len) {
                }

                public void onClose(WmWebSocketSession s, int statusCode, String reason) {
                }

                public void onError(WmWebSocketSession s, Throwable cause) {
                }
            }), req);
        emit(1, "Warning", "Pushed");
        // Waits up to ten seconds for the push, and gets null if nothing arrives.
        String json = got.poll(10, TimeUnit.SECONDS);
        // The pushed JSON puts a space after each colon, unlike the HTTP responses.
        assertTrue(json != null && json.contains("\"subject\": \"Pushed\""), json);
        session.close();
        expect(200, "deleted successfully", call("DELETE", "/notifier/push", null));
    }
}
