/*
 * Checks that an MQTT trigger runs its service once for each message published to its topic, and
 * stops doing so while it is suspended. start() launches a mosquitto broker on a free port and
 * writes a package Msg into the temporary home: a Java service that appends "topic payload" lines
 * to got.txt, and a trigger on orders/# bound to that service. It then starts the server and
 * connects a Paho publisher. The line count of got.txt tells how often the service ran, and both
 * tests share that file, the broker and the server.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cm.CommonMessagingSubsystem;
import com.wm.app.b2b.server.cm.admin.mqtt.MQTTConnectionAlias;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An MQTT trigger of a package against a local mosquitto: its service runs with each message published to its topic. */
class MqttTriggerTest {

    @TempDir
    static Path home;

    private static Process mosquitto;
    private static MqttClient publisher;

    @BeforeAll
    static void start() throws Exception {
        // A failed assumption marks the whole class skipped and leaves mosquitto null, which
        // stop() checks.
        assumeTrue(new File("/usr/sbin/mosquitto").canExecute(), "no MQTT broker (mosquitto) on this machine");
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again before the broker
        // binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        mosquitto = MessagingApiTest.mosquitto(home, port);
        Path pkg = home.resolve("packages/Msg");
        Files.createDirectories(pkg.resolve("code/source/orders"));
        // The absolute path of got.txt is baked into the source, and each run appends one line, so
        // the file's line count equals the runs so far.
        Files.writeString(pkg.resolve("code/source/orders/handler.java"), "package orders;\npublic final class handler {\n"
            + "public static void onOrder(com.wm.data.IData p) throws Exception {\ncom.wm.data.IDataCursor c = p.getCursor();\n"
            + "java.nio.file.Files.writeString(java.nio.file.Path.of(\"" + home.resolve("got.txt") + "\"), com.wm.data.IDataUtil.getString(c, \"topic\") + \" \""
            + " + com.wm.data.IDataUtil.getString(c, \"payload\") + \"\\n\", java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);\n}\n}\n");
        node(pkg.resolve("ns/orders/handler/onOrder"), "<value name=\"node_type\">service</value><value name=\"svc_type\">java</value><value name=\"svc_subtype\">default</value>");
        // The wildcard orders/# matches orders/new, the topic publishAndWait uses, and alias m0 is
        // the one the second test fetches.
        node(pkg.resolve("ns/orders/onMqtt"), "<value name=\"node_type\">webMethods/trigger</value><value name=\"trigger_type\">mqtt-trigger</value>"
            + "<value name=\"aliasName\">m0</value><value name=\"topic\">orders/#</value><value name=\"qos\">1</value><value name=\"serviceName\">orders.handler:onOrder</value>");
        // Started only after the package files exist, so they are loaded with the server.
        AdminServer.start(home);
        publisher = new MqttClient("tcp://localhost:" + port, "tester", new MemoryPersistence());
        publisher.connect();
    }

    private static void node(Path dir, String fields) throws Exception {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">" + fields + "</Values>\n");
    }

    @AfterAll
    static void stop() throws Exception {
        // When the assumption failed, neither publisher nor server was started.
        if (mosquitto == null)
            return;
        // The publisher disconnects while the broker still runs; the broker is destroyed last.
        publisher.disconnect();
        Server.shutdown();
        mosquitto.destroy();
    }

    /** Publishes the payload to orders/new and waits until the service has run that often. */
    private static String publishAndWait(String payload, int runs) throws Exception {
        // Polls every 100 ms, at most 100 times or about ten seconds, until got.txt has the given
        // number of lines; on timeout it still returns what is there, or an empty string, and the
        // caller's assertion decides.
        publisher.publish("orders/new", payload.getBytes(), 1, false);
        Path got = home.resolve("got.txt");
        for (int i = 0; i < 100 && (!Files.exists(got) || Files.readAllLines(got).size() < runs); i++)
            Thread.sleep(100);
        return Files.exists(got) ? Files.readString(got) : "";
    }

    @Test
    void messagesRunTheServiceUnlessTheTriggerIsSuspendedAlsoAfterARestart() throws Exception {
        expect(200, "\"status\":\"RUNNING\"", call("GET", "/admin/mqtttrigger/orders:onMqtt"));
        publishAndWait("first", 1);
        assertEquals("orders/new first\norders/new second\n", publishAndWait("second", 2));
        expect(200, "orders:onMqtt suspended", call("POST", "/admin/mqtttrigger/orders:onMqtt?action=suspend"));
        expect(200, "\"state\":\"SUSPENDED\"", call("GET", "/admin/mqtttrigger/orders:onMqtt"));
        expect(200, "\"status\":\"STOPPED\"", call("GET", "/admin/mqtttrigger/orders:onMqtt"));
        // A third run never comes, so this waits out the full poll and still finds two lines.
        assertEquals(2, publishAndWait("while suspended", 3).lines().count());
        expect(200, "orders:onMqtt enabled", call("POST", "/admin/mqtttrigger/orders:onMqtt?action=enable"));
        // After enabling, only the last line is checked.
        assertTrue(publishAndWait("third", 3).endsWith("orders/new third\n"));
        // After a restart the trigger is running again and the fourth line is the new message.
        Server.shutdown();
        AdminServer.start();
        assertTrue(publishAndWait("after restart", 4).endsWith("orders/new after restart\n"));
    }

    @Test
    void stopEndsWhileTheAliasReportsItsLostConnection() throws Exception {
        MQTTConnectionAlias m0 = (MQTTConnectionAlias) CommonMessagingSubsystem.getInstance().getConnectionAlias("m0");
        // Shutdown runs on its own thread so that this thread can hold the alias's monitor
        // meanwhile.
        Thread stop = new Thread(Server::shutdown);
        // If shutdown and the lost-connection report block each other, the preemptive timeout
        // fails the test instead of letting it hang.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            synchronized (m0) { // as the MQTT client's thread when the broker stops with the server
                stop.start();
                // Spins until the shutdown thread is inside stopConnection, so the report below
                // lands in the middle of the stop.
                while (!Arrays.toString(stop.getStackTrace()).contains("stopConnection"))
                    Thread.sleep(10);
                // Reported while the monitor is still held; shutdown must finish once it is
                // released.
                m0.connectionLost(new MqttException(MqttException.REASON_CODE_CONNECTION_LOST));
            }
            stop.join();
        });
        // Started again for the other test and for stop().
        AdminServer.start();
    }
}
