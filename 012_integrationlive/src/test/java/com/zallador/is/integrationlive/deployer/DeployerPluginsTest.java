/*
 * Checks that the three hybrid plug-ins carry their assets through a composite folder and back. It
 * creates an account, a UM connection and an application on a temporary home, extracts them, then
 * deletes the application and the connection. It deploys twice: first with the application's data
 * file moved aside, so only that plug-in fails, then with the file restored, so every asset
 * returns. A second test gives the ART mock a key without a package part.
 */
package com.zallador.is.integrationlive.deployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.data.IData;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.zallador.is.scaffolding.util.ARTAssetHandlerMock;
import com.zallador.util.IDataMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.cloud.CloudTenantServer;

class DeployerPluginsTest {

    @TempDir
    Path home;

    private static IDataMap invoke(String folder, String service, Object... input) throws Exception {
        IDataMap out = new IDataMap(Service.doInvoke("wm.client.integrationlive." + folder, service, IDataMap.of(input).getIData()));
        // Unlike the connector test's helper, this one requires every call to report Success.
        assertEquals("Success", out.get("status"), out.getAsString("message"));
        return out;
    }

    private static String deploy(FileHandler composite) throws Exception {
        List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
        // The report is compared as the message list's toString text.
        DeployerExample.deploy(composite, messages);
        return messages.toString();
    }

    @Test
    void pluginsExtractTheHybridAssetsAndDeployThemBack() throws Exception {
        // The example home is copied so the test can change it freely.
        FileUtils.copyDirectory(Paths.get("002_com", "example").toFile(), home.toFile());
        CloudTenantServer cloud = new CloudTenantServer(0, "nsp://localhost:9900", "tenant1");
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            // No alias is given; the assets later appear under default, as in default/c1@stage00.
            invoke("account", "updateAccountInfo", "username", "u", "password", "p", "iliveURL", cloud.getURL());
            invoke("connections", "createUMConnection", "aliasName", "c1", "runAsUser", "Administrator");
            invoke("metadatashare", "saveApplication", "applicationName", "orders", "packages", new IData[] { IDataMap.of("package", "Sample",
                "details", new IData[] { IDataMap.of("serviceName", "sample.math:addInts").getIData() }).getIData() },
                "connections", new IData[] { IDataMap.of("connectionName", "c1", "connectionStage", "stage00").getIData() });
            FileHandler composite = new FileHandler(home.resolve("composite").toFile());
            List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
            DeployerExample.extract(composite, messages);
            // Summaries arrive in the order of DeployerExample's plug-ins, each with one asset
            // extracted.
            assertEquals("[INFO: iswmcloudsettings: 1 extracted, 0 failed, INFO: iswmcloudaccount: 1 extracted, 0 failed, "
                + "INFO: iswmcloudapplication: 1 extracted, 0 failed]", messages.toString());

            invoke("metadatashare", "deleteApplication", "applicationName", "orders");
            invoke("connections", "removeUMConnection", "aliasName", "c1");
            // The data file name is the URL-encoded component name, with # written as %23.
            Path data = home.resolve("composite/wmcloudapplications/wmCloudApplication%23orders.xml");
            Path aside = Files.move(data, home.resolve("aside.xml"));
            String report = deploy(composite);
            // Only the application fails, with the missing-file text from FileHandler; the
            // connection plug-in still deploys its one asset.
            assertTrue(report.contains("ERROR: Deploying iswmcloudapplication orders failed: The composite has no "), report);
            assertTrue(report.contains("WARNING: iswmcloudapplication: 0 deployed, 1 failed"), report);
            assertTrue(report.contains("INFO: iswmcloudaccount: 1 deployed, 0 failed"), report);

            Files.move(aside, data);
            report = deploy(composite);
            // The first deploy re-added c1, so this run reports Updated and no errors.
            assertTrue(report.contains("Updated default/c1@stage00") && !report.contains("ERROR"), report);
            // The restored application names the connection again.
            assertEquals("[default/c1@stage00]", ApplicationManager.getApplication("orders").getConnections().toString());
            IData[] connections = new IDataMap(Service.doInvoke("wm.client.integrationlive.connections", "listUMConnections",
                new IDataMap().getIData())).getAsIDataArray("UMConnections");
            assertEquals("c1", new IDataMap(connections[0]).get("aliasName"));
        } finally {
            cloud.stop();
            Server.shutdown();
        }
    }

    @Test
    void artConnectionPropertiesOfAConnectionNamedWithoutPackageAreConverted() {
        Properties properties = new Properties();
        properties.setProperty("artConnection.orders.connectionSettings.user", "dbuser");
        // A key with no package segment between the prefix and connectionSettings yields an empty
        // message list.
        assertEquals("[]", new ARTAssetHandlerMock().preProcessProperties(properties, "artConnection").toString());
    }
}
