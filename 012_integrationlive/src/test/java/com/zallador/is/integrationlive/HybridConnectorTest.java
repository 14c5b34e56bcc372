package com.zallador.is.integrationlive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;
import com.zallador.util.IDataMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.cloud.CloudTenantServer;

class HybridConnectorTest {

    @TempDir
    Path home;

    private static IDataMap invoke(String folder, String service, Object... input) throws Exception {
        // Service namespaces share the wm.client.integrationlive prefix; the output is returned
        // unchecked so callers can assert Error statuses too.
        return new IDataMap(Service.doInvoke("wm.client.integrationlive." + folder, service, IDataMap.of(input).getIData()));
    }

    private static IDataMap call(CloudTenantServer cloud, String service, Object... input) throws Exception {
        // Sends to the orders application with a 20 s timeout. A call without a reply returns
        // null, as the disabled-listener check shows, so getEventData then throws, and the retry
        // loop at the end catches that like any other failure.
        nConsumeEvent reply = cloud.call(service, "orders", new IDataBinCoder().encodeToBytes(IDataMap.of(input).getIData()), 20000);
        return new IDataMap(new IDataBinCoder().decodeFromBytes(reply.getEventData()));
    }

    /** Starts the realm stand-in as its own process; its first line names its URL. */
    private static Process realm(String url, String[] started) throws Exception {
        // Runs the realm in a new JVM with this test's classpath, passing the URL and tenant1's
        // two queue names; stderr is merged into the stream that is read.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
            "com.pcbsys.nirvana.client.RealmServer", url, "tenant1_to_on_premise", "tenant1_from_on_premise").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertTrue(line != null && line.startsWith("Realm at "), line);
        started[0] = line.split(" ")[2];
        return p;
    }

    @Test
    void cloudRunsSharedServicesOfTheServerThroughTheQueues() throws Exception {
        FileUtils.copyDirectory(Paths.get("002_com", "example").toFile(), home.toFile());
        FileUtils.copyDirectory(Paths.get("012_integrationlive", "packages").toFile(), home.resolve("packages").toFile());
        String[] url = new String[1];
        Process realm = realm("nsp://localhost:0", url);
        CloudTenantServer cloud = new CloudTenantServer(0, url[0], "tenant1");
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            IDataMap out = invoke("account", "updateAccountInfo", "alias", "t1", "username", "u", "password", "p", "iliveURL", cloud.getURL());
            assertEquals("Success", out.get("status"), out.getAsString("message"));
            // The stored account must name the tenant1 queue the realm was started with.
            assertTrue(Files.readString(home.resolve("config/integrationlive/accounts.cnf")).contains("tenant1_to_on_premise"));
            // An edge status for a tenant alias that has no account sends nothing.
            invoke("account", "sendEdgeStatusToCloud", "status", "RUNNING", "tenantAlias", "t2");

            out = invoke("connections", "createUMConnection", "aliasName", "c1", "tenantAlias", "t1", "runAsUser", "Administrator", "isEnabled", "true");
            assertEquals("Success", out.get("status"), out.getAsString("message"));
            IDataMap connection = new IDataMap(invoke("connections", "listUMConnections").getAsIDataArray("UMConnections")[0]);
            // No stage was given, so the connection gets stage00.
            assertEquals("c1 t1 stage00", connection.get("aliasName") + " " + connection.get("tenantAlias") + " " + connection.get("stage"));

            IData addInts = IDataMap.of("serviceName", "sample.math:addInts", "displayName", "add").getIData();
            out = invoke("metadatashare", "saveApplication", "applicationName", "orders",
                "packages", new IData[] { IDataMap.of("package", "Sample", "details", new IData[] { addInts }).getIData() });
            assertEquals("Success", out.get("status"), out.getAsString("message"));

            // Inputs and output are strings: 2 and 40 give "42".
            IDataMap reply = call(cloud, "sample.math:addInts", "num1", "2", "num2", "40");
            assertEquals("success", reply.get("$status"), reply.getAsString("$error"));
            assertEquals("42", reply.get("value"));

            // A service outside the application's shared list comes back with $status error
            // instead of running.
            reply = call(cloud, "wm.client.integrationlive.connections:listUMConnections");
            assertEquals("error", reply.get("$status"));
            assertTrue(reply.getAsString("$error").contains("wm.client.integrationlive.connections:listUMConnections is not shared"), reply.getAsString("$error"));

            IData listener = IDataMap.of("aliasName", "c1", "stage", "stage00", "tenantAlias", "t1").getIData();
            Service.doInvoke("wm.client.integrationlive.listeners", "disableListener", listener);
            // With the listener disabled, nothing answers within 3 s, so the call returns null.
            assertNull(cloud.call("sample.math:addInts", "orders", new IDataBinCoder().encodeToBytes(IDataMap.of("num1", "1", "num2", "1").getIData()), 3000));
            Service.doInvoke("wm.client.integrationlive.listeners", "enableListener", listener);
            assertEquals("5", call(cloud, "sample.math:addInts", "num1", "2", "num2", "3").get("value"));

            // A second application, billing, now names c1 at stage00 for tenant t1.
            out = invoke("metadatashare", "saveApplication", "applicationName", "billing",
                "packages", new IData[] { IDataMap.of("package", "Sample", "details", new IData[] { addInts }).getIData() },
                "connections", new IData[] { IDataMap.of("connectionName", "c1", "connectionStage", "stage00", "tenantAlias", "t1").getIData() });
            assertEquals("Success", out.get("status"), out.getAsString("message"));
            out = invoke("connections", "removeUMConnection", "aliasName", "c1", "tenantAlias", "t1");
            // Removal is refused while an application names the connection, and the connection
            // keeps serving afterwards.
            assertEquals("Error", out.get("status"), out.getAsString("message"));
            assertEquals("6", call(cloud, "sample.math:addInts", "num1", "3", "num2", "3").get("value"));

            realm.destroy();
            realm.waitFor();
            realm = realm(url[0], url);
            // Retries every 500 ms for up to 20 s while the connection recovers; after the
            // deadline the last failure is rethrown.
            for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(500)) {
                try {
                    assertEquals("7", call(cloud, "sample.math:addInts", "num1", "3", "num2", "4").get("value"));
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
        } finally {
            cloud.stop();
            Server.shutdown();
            // realm by now holds the restarted process, which is the one to stop.
            realm.destroy();
        }
    }
}
