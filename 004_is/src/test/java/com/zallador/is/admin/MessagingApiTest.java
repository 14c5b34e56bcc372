/*
 * Writes a package Msg with four trigger nodes into a temporary home and opens local endpoints.
 * These are an embedded ActiveMQ broker, an RMI registry holding one bound name, a socket that
 * only listens, and mosquitto when its binary exists. The server then starts, and the tests check
 * JNDI, JMS, messaging, MQTT and streaming aliases and the triggers through the Administrator API.
 * The trigger nodes and the MQTT alias file must be on disk before AdminServer.start so the server
 * loads them. Tests that need mosquitto are skipped by assumeTrue when it is absent.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.pcbsys.nirvana.client.RealmServer;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The messaging resources of the Administrator API over HTTP: aliases of each kind and trigger settings. */
class MessagingApiTest {

    @TempDir
    static Path home;

    /**
     * Port of the RMI registry, found by binding a socket to port 0 and closing it again.
     */
    private static int rmiPort;
    /**
     * A socket that listens but never accepts a connection. Without mosquitto, its port gives
     * alias q3 a host that speaks no messaging protocol.
     */
    private static ServerSocket broker;
    /**
     * Stays null when /usr/sbin/mosquitto is not executable; tests and stop check this before
     * using it.
     */
    private static Process mosquitto;
    private static final BrokerService jms = new BrokerService();
    private static int mqttPort;
    /**
     * Holds mosquitto's log as read just after server start. The MQTT test checks that it shows
     * the client isclient0 of alias m0.
     */
    private static String brokerLogAtStart = "";
    /**
     * An empty remote object, exported and bound as "cf", so a lookup through the RMI registry
     * finds exactly one name.
     */
    private static final Remote FACTORY = new Remote() { };

    @BeforeAll
    static void start() throws Exception {
        // The JMS trigger names alias q1, which a test creates later. Its joinTimeout of -1 and
        // inDoubtDetection of true are what the JMS trigger test expects back as expiresAfter -1,
        // joinExpires false and exactlyOnceDetectDuplicates true.
        trigger("onJms", "jms-trigger", "<value name=\"aliasName\">q1</value><value name=\"joinTimeout\">-1</value><value name=\"inDoubtDetection\">true</value>");
        trigger("onMqtt", "mqtt-trigger", "<value name=\"aliasName\">m1</value><value name=\"topic\">orders/#</value>");
        trigger("onDoc", "broker-trigger", "");
        // Unlike the other three, the streaming trigger keeps its alias inside a nested trigger
        // record.
        trigger("onStream", "streaming-trigger", "<record name=\"trigger\" javaclass=\"com.wm.util.Values\"><value name=\"aliasName\">k1</value></record>");
        // Port 0 lets the broker choose a free port. The JMS test reads the real URL back from the
        // transport connector.
        jms.addConnector("tcp://localhost:0");
        jms.setPersistent(false);
        jms.setUseJmx(false);
        jms.start();
        try (ServerSocket s = new ServerSocket(0)) {
            rmiPort = s.getLocalPort();
        }
        // The registry is created on the port just freed, and the exported object is bound there
        // as cf.
        LocateRegistry.createRegistry(rmiPort).bind("cf", UnicastRemoteObject.exportObject(FACTORY, 0));
        broker = new ServerSocket(0);
        // The MQTT port and process are set up only when the binary exists, so mqttPort stays 0
        // otherwise.
        if (new File("/usr/sbin/mosquitto").canExecute()) {
            try (ServerSocket s = new ServerSocket(0)) {
                mqttPort = s.getLocalPort();
            }
            mosquitto = mosquitto(home, mqttPort);
        }
        AdminServer.start(home);
        // The log is read after start so that it includes the connection alias m0 made at startup.
        if (mosquitto != null)
            brokerLogAtStart = Files.readString(home.resolve("mosquitto.log"));
    }

    /** Starts mosquitto on the port (log: mosquitto.log in the home) and writes the enabled MQTT alias m0 of the package Msg to it into the home. */
    static Process mosquitto(Path home, int port) throws Exception {
        // Output and errors go to the same log file in the home.
        Process p = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
            .redirectOutput(home.resolve("mosquitto.log").toFile()).start();
        Files.createDirectories(home.resolve("config/cm"));
        Files.writeString(home.resolve("config/cm/connectionAliases.cnf"), "<IDataXMLCoder version=\"1.0\"><record javaclass=\"com.wm.data.ISEffMemDataImpl\">"
            + "<array name=\"aliases\" javaclass=\"com.wm.data.IData\"><record javaclass=\"com.wm.data.ISEffMemDataImpl\"><value name=\"name\">m0</value>"
            + "<value name=\"package\">Msg</value><value name=\"clientId\">isclient0</value><value name=\"host\">tcp://localhost:" + port + "</value>"
            + "<value name=\"enabled\">true</value><value name=\"cleanSessionEnabled\">true</value></record></array></record></IDataXMLCoder>\n");
        // Waits 500 ms after launching the process, before the server is started and connects to
        // it.
        Thread.sleep(500);
        return p;
    }

    /**
     * Creates packages/Msg/ns/trig/<name>/node.ndf, a trigger node of the given trigger_type with
     * fields appended inside Values. The tests address it as trig:<name>.
     */
    private static void trigger(String name, String type, String fields) throws Exception {
        Path dir = Files.createDirectories(home.resolve("packages/Msg/ns/trig/" + name));
        Files.writeString(dir.resolve("node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
            + "<value name=\"node_type\">webMethods/trigger</value><value name=\"trigger_type\">" + type + "</value>" + fields + "</Values>\n");
    }

    @AfterAll
    static void stop() throws Exception {
        // The server is shut down before the registry object, the socket, the broker and mosquitto
        // it connects to are stopped.
        Server.shutdown();
        UnicastRemoteObject.unexportObject(FACTORY, true);
        broker.close();
        jms.stop();
        if (mosquitto != null)
            mosquitto.destroy();
    }

    @Test
    void jndiAliasIsCreatedLookedUpAndDeleted() throws Exception {
        // The RMI registry context factory with the registry's port as provider URL; the response
        // echoes the URL.
        expect(200, "\"providerURL\":\"rmi://localhost:" + rmiPort, call("POST", "/admin/jndi/", "{\"name\":\"j0\",\"description\":\"d\","
            + "\"initialContextFactory\":\"com.sun.jndi.rmi.registry.RegistryContextFactory\",\"providerURL\":\"rmi://localhost:" + rmiPort + "\"}"));
        expect(200, "\"name\":\"j0\"", call("GET", "/admin/jndi", null));
        // The lookup test lists the names bound in the registry, here only cf.
        expect(200, "[cf]", call("POST", "/admin/jndi/j0?action=testLookup", null));
        // Reusing the name j0 is refused even though the other fields differ.
        expect(400, "[ISS.0030.0329]", call("POST", "/admin/jndi/", "{\"name\":\"j0\",\"description\":\"d\",\"initialContextFactory\":\"x\",\"providerURL\":\"y\"}"));
        expect(200, "{}", call("DELETE", "/admin/jndi/j0", null));
        expect(400, "j0 does not exist", call("GET", "/admin/jndi/j0", null));
    }

    @Test
    void jmsAliasConnectsThroughItsJndiAlias() throws Exception {
        // Points the ActiveMQ JNDI factory at the embedded broker, where the name
        // ConnectionFactory resolves.
        call("POST", "/admin/jndi/", "{\"name\":\"j1\",\"description\":\"d\",\"initialContextFactory\":\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\","
            + "\"providerURL\":\"" + jms.getTransportConnectors().get(0).getPublishableConnectString() + "\"}");
        // The first %s is the alias name and the second is the connection factory name looked up
        // through j1.
        String alias = "{\"name\":\"%s\",\"description\":\"d\",\"createConnectionUsing\":\"JNDI_LOOKUP\",\"jndiAliasName\":\"j1\",\"connectionFactoryLookupName\":\"%s\"}";
        expect(200, "\"createConnectionUsing\":\"JNDI_LOOKUP\"", call("POST", "/admin/jms/", String.format(alias, "q1", "ConnectionFactory")));
        expect(200, "JMS connection alias q1 enabled", call("POST", "/admin/jms/q1?action=enable", null));
        expect(200, "\"enabled\":true,\"connected\":true", call("GET", "/admin/jms/q1", null));
        // An enabled, connected alias cannot be deleted.
        expect(400, "[ISS.0030.0495]", call("DELETE", "/admin/jms/q1", null));
        expect(200, "disabled", call("POST", "/admin/jms/q1?action=disable", null));
        // q2 looks up an unbound name, so enabling it fails with NameNotFoundException and it
        // stays disabled and deletable.
        call("POST", "/admin/jms/", String.format(alias, "q2", "nosuch"));
        expect(400, "NameNotFoundException", call("POST", "/admin/jms/q2?action=enable", null));
        expect(200, "{}", call("DELETE", "/admin/jms/q2", null));
        expect(200, "\"name\":\"q1\"", call("GET", "/admin/jms", null));
        // q3 uses the native API against a port where no realm runs: mosquitto's port, or else the
        // silent socket. Enabling fails and leaves q3 disabled.
        call("POST", "/admin/jms/", "{\"name\":\"q3\",\"description\":\"d\",\"createConnectionUsing\":\"NATIVE_WEBMETHODS_API\",\"clientId\":\"c3\",\"brokerHost\":\"localhost:"
            + (mosquitto != null ? mqttPort : broker.getLocalPort()) + "\"}");
        expect(400, "q3 cannot connect: com.pcbsys.nirvana.client.nRealmUnreachableException: No realm is running at nsp://localhost:", call("POST", "/admin/jms/q3?action=enable", null));
        expect(200, "\"enabled\":false,\"connected\":false", call("GET", "/admin/jms/q3", null));
    }

    @Test
    void jmsAliasesAtAPortWithoutJmsAreRefusedAndLeaveNoThreads() throws Exception {
        assumeTrue(mosquitto != null, "no MQTT broker (mosquitto) on this machine");
        // j2 aims the ActiveMQ client at mosquitto's port, which speaks MQTT, so no JMS provider
        // answers there.
        call("POST", "/admin/jndi/", "{\"name\":\"j2\",\"description\":\"d\",\"initialContextFactory\":\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\","
            + "\"providerURL\":\"tcp://localhost:" + mqttPort + "\"}");
        call("POST", "/admin/jms/", "{\"name\":\"q4\",\"description\":\"d\",\"createConnectionUsing\":\"JNDI_LOOKUP\",\"jndiAliasName\":\"j2\",\"connectionFactoryLookupName\":\"ConnectionFactory\"}");
        expect(400, "q4 cannot connect: com.wm.app.b2b.server.ServiceException: no JMS provider answers the connection from ConnectionFactory", call("POST", "/admin/jms/q4?action=enable", null));
        expect(200, "\"enabled\":false,\"connected\":false", call("GET", "/admin/jms/q4", null));
        call("POST", "/admin/jms/", "{\"name\":\"q5\",\"description\":\"d\",\"createConnectionUsing\":\"NATIVE_WEBMETHODS_API\",\"clientId\":\"c5\",\"brokerHost\":\"localhost:" + mqttPort + "\"}");
        expect(400, "q5 cannot connect", call("POST", "/admin/jms/q5?action=enable", null));
        // Polls up to about 5 s for threads named nSession to finish. The failed q5 connect must
        // leave none of them behind.
        for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("nSession")); i++)
            Thread.sleep(100);
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("nSession")));
    }

    @Test
    void messagingAliasOpensASessionToItsRealm() throws Exception {
        String realm;
        // Frees a port so the realm can be started on it.
        try (ServerSocket s = new ServerSocket(0)) {
            realm = "nsp://localhost:" + s.getLocalPort();
        }
        RealmServer.start(realm);
        expect(200, "\"realmUrl\":\"" + realm + "\"", call("POST", "/admin/messaging/", "{\"name\":\"u1\",\"description\":\"d\",\"type\":\"UM\","
            + "\"clientPrefix\":\"is1\",\"realmUrl\":\"" + realm + "\",\"maxRetryAttempts\":3,\"publishWaitTime\":100,\"clientAuth\":\"NONE\",\"loggingType\":\"SERVER_LOG\"}"));
        expect(200, "u1 enabled", call("POST", "/admin/messaging/u1?action=enable", null));
        expect(200, "\"enabled\":true,\"connected\":true", call("GET", "/admin/messaging/u1", null));
        expect(200, "u1 is the default", call("POST", "/admin/messaging/u1?action=default", null));
        expect(200, "\"isDefault\":true", call("GET", "/admin/messaging/u1", null));
        // restart is refused for this alias with 400.
        expect(400, "[ISS.0030.0531]", call("POST", "/admin/messaging/u1?action=restart", null));
        expect(200, "u1 disabled", call("POST", "/admin/messaging/u1?action=disable", null));
        expect(200, "{}", call("DELETE", "/admin/messaging/u1", null));
        // After the delete, the list is empty.
        expect(200, "{\"aliases\":[]}", call("GET", "/admin/messaging", null));
    }

    @Test
    void brokerAliasIsListedOnce() throws Exception {
        // A BROKER alias needs no realm URL.
        expect(200, "\"type\":\"BROKER\"", call("POST", "/admin/messaging/", "{\"name\":\"b1\",\"description\":\"d\",\"type\":\"BROKER\",\"clientPrefix\":\"is1\"}"));
        // The whole expected list holds b1 once, with its URL built from AdminServer.port, so a
        // second entry would fail the match.
        expect(200, "{\"aliases\":[{\"name\":\"b1\",\"url\":\"http://localhost:" + AdminServer.port + "/admin/messaging/b1/\"}]}", call("GET", "/admin/messaging", null));
        expect(200, "{}", call("DELETE", "/admin/messaging/b1", null));
    }

    @Test
    void mqttAliasConnectsToTheLocalBroker() throws Exception {
        assumeTrue(mosquitto != null, "no MQTT broker (mosquitto) on this machine");
        // Alias m0, written before start, must already have connected as isclient0.
        assertTrue(brokerLogAtStart.contains("as isclient0"), brokerLogAtStart);
        // A new MQTT alias starts as STOPPED until it is enabled.
        expect(200, "\"status\":\"STOPPED\"", call("POST", "/admin/mqtt/", "{\"name\":\"m1\",\"description\":\"d\",\"packageName\":\"Msg\","
            + "\"host\":\"tcp://localhost:" + mqttPort + "\",\"clientId\":\"isclient1\"}"));
        expect(200, "m1 enabled", call("POST", "/admin/mqtt/m1?action=enable", null));
        // hasTriggers is true because trigger trig:onMqtt names alias m1.
        expect(200, "\"enabled\":true,\"hasTriggers\":true,\"status\":\"RUNNING\"", call("GET", "/admin/mqtt/m1", null));
        // Deletion is refused while m1 is enabled.
        expect(400, "[ISS.0030.0294]", call("DELETE", "/admin/mqtt/m1", null));
        // m2 has no host, and its clientId is 1x; the request is refused.
        expect(400, "[ISS.0030.0279]", call("POST", "/admin/mqtt/", "{\"name\":\"m2\",\"description\":\"d\",\"packageName\":\"Msg\",\"clientId\":\"1x\"}"));
        expect(200, "m1 disabled", call("POST", "/admin/mqtt/m1?action=disable", null));
        expect(200, "{}", call("DELETE", "/admin/mqtt/m1", null));
        // After m1 is deleted, the list ends with m0's URL.
        expect(200, "/admin/mqtt/m0/\"}]}", call("GET", "/admin/mqtt", null));
    }

    @Test
    void streamingAliasEventSpecificationAndTrigger() throws Exception {
        // The port is freed and left unused, so the Kafka client cannot connect and times out.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        expect(200, "k1 created", call("POST", "/admin/streaming/connectionAlias/", "{\"name\":\"k1\",\"type\":\"KAFKA\",\"package\":\"Msg\",\"host\":\"PLAINTEXT://localhost:" + closed + "\"}"));
        expect(400, "k1 cannot connect to PLAINTEXT://localhost:" + closed + ": org.apache.kafka.common.errors.TimeoutException", call("POST", "/admin/streaming/connectionAlias/k1?action=enable", null));
        expect(200, "\"packageName\":\"Msg\",\"useSSL\":\"no\",\"enabled\":false,\"connected\":false", call("GET", "/admin/streaming/connectionAlias/k1", null));
        // Stopping an alias that is not running is refused.
        expect(400, "[ISS.0030.0930]", call("POST", "/admin/streaming/connectionAlias/k1?action=stop", null));
        // The event source is addressed by alias and reference ID, as /eventSource/k1/orders.
        expect(200, "orders created", call("POST", "/admin/streaming/eventSource", "{\"aliasName\":\"k1\",\"referenceId\":\"orders\",\"topicName\":\"t\"}"));
        expect(200, "\"topicName\":\"t\"", call("GET", "/admin/streaming/eventSource/k1/orders", null));
        expect(400, "nosuch does not exist", call("POST", "/admin/streaming/eventSource", "{\"aliasName\":\"nosuch\",\"referenceId\":\"x\",\"topicName\":\"t\"}"));
        // The new trigger streams:onOrder in package Msg consumes the event source orders of k1.
        expect(200, "created successfully", call("POST", "/admin/streaming/trigger", "{\"triggerName\":\"streams:onOrder\",\"packageName\":\"Msg\",\"aliasName\":\"k1\",\"referenceId\":\"orders\"}"));
        expect(200, "\"combinedStatus\":\"Disabled\"", call("GET", "/admin/streaming/trigger/streams:onOrder", null));
        expect(200, "enabled", call("POST", "/admin/streaming/trigger/streams:onOrder?action=enable", null));
        // Enabled, but reported Not Running while k1 is not connected.
        expect(200, "\"combinedStatus\":\"Not Running\"", call("GET", "/admin/streaming/trigger/streams:onOrder", null));
        expect(400, "[ISS.0030.0939]", call("POST", "/admin/streaming/trigger/streams:onOrder?action=pause", null));
        // Removal runs from the trigger to the event source to the alias, and the alias is
        // disabled before it is deleted.
        expect(200, "{}", call("DELETE", "/admin/streaming/trigger/streams:onOrder", null));
        expect(200, "{}", call("DELETE", "/admin/streaming/eventSource/k1/orders", null));
        expect(200, "k1 disabled", call("POST", "/admin/streaming/connectionAlias/k1?action=disable", null));
        expect(200, "{}", call("DELETE", "/admin/streaming/connectionAlias/k1", null));
    }

    @Test
    void streamingTriggerLoadsAsItsNode() throws Exception {
        // trig:onStream was written with only its alias. The loaded node reports
        // consumerExpansionDelayUnit as MINUTES.
        expect(200, "\"consumerExpansionDelayUnit\":\"MINUTES\"", call("GET", "/invoke/wm.server.ns/getNode?name=trig:onStream", null));
    }

    @Test
    void jmsTriggerIsDisabledAndEnabled() throws Exception {
        expect(200, "\"name\":\"trig:onJms\"", call("GET", "/admin/jmstrigger", null));
        expect(200, "trig:onJms disabled", call("POST", "/admin/jmstrigger/trig:onJms?action=disable", null));
        expect(200, "\"state\":\"Disabled\",\"status\":\"Not Running\",\"aliasName\":\"q1\"", call("GET", "/admin/jmstrigger/trig:onJms", null));
        expect(200, "trig:onJms enabled", call("POST", "/admin/jmstrigger/trig:onJms?action=enable", null));
        expect(200, "\"state\":\"Enabled\"", call("GET", "/admin/jmstrigger/trig:onJms", null));
        // This is read from inDoubtDetection in the node file.
        expect(200, "\"exactlyOnceDetectDuplicates\":true", call("GET", "/admin/jmstrigger/trig:onJms", null));
        expect(200, "\"joinExpires\":false,\"expiresAfter\":-1", call("GET", "/admin/jmstrigger/trig:onJms", null));
        expect(400, "[ISS.0030.0537]", call("POST", "/admin/jmstrigger/trig:onJms?action=stop", null));
    }

    @Test
    void mqttTriggerIsDisabled() throws Exception {
        expect(200, "\"name\":\"trig:onMqtt\"", call("GET", "/admin/mqtttrigger", null));
        // The MQTT trigger loads ENABLED.
        expect(200, "\"state\":\"ENABLED\"", call("GET", "/admin/mqtttrigger/trig:onMqtt", null));
        expect(200, "trig:onMqtt disabled", call("POST", "/admin/mqtttrigger/trig:onMqtt?action=disable", null));
        // After the disable, the trigger still reports its topic from the node file.
        expect(200, "\"topic\":\"orders/#\"", call("GET", "/admin/mqtttrigger/trig:onMqtt", null));
        expect(200, "\"state\":\"DISABLED\"", call("GET", "/admin/mqtttrigger/trig:onMqtt", null));
        // An unknown trigger name gives 400.
        expect(400, "[ISS.0030.0295]", call("GET", "/admin/mqtttrigger/trig:nosuch", null));
    }

    @Test
    void messagingTriggerProcessingIsSuspendedAndActivated() throws Exception {
        expect(200, "\"name\":\"trig:onDoc\"", call("GET", "/admin/messagingtrigger", null));
        // The broker trigger, written with no fields, reports one execution thread.
        expect(200, "\"maxExecutionThreads\":1,", call("GET", "/admin/messagingtrigger/trig:onDoc", null));
        // Suspends processing only, so retrieval stays active.
        expect(200, "updated", call("POST", "/admin/messagingtrigger/trig:onDoc?action=suspend&state=processing", null));
        expect(200, "\"retrievalState\":\"active\",\"processingState\":\"suspended\"", call("GET", "/admin/messagingtrigger/trig:onDoc", null));
        expect(200, "updated", call("POST", "/admin/messagingtrigger/trig:onDoc?action=activate&state=processing", null));
        expect(200, "\"processingState\":\"active\"", call("GET", "/admin/messagingtrigger/trig:onDoc", null));
        // state=both with suspend is refused.
        expect(400, "[ISS.0030.0541]", call("POST", "/admin/messagingtrigger/trig:onDoc?action=suspend&state=both", null));
    }
}
