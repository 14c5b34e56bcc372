/*
 * Drives the hybrid plug-ins from the command line against a server started in the same process.
 * main checks the arguments, points the server at the given home, starts it, and shuts it down in
 * a finally block. extract asks each plug-in that can extract for its components and writes one
 * descriptor. deploy reads that descriptor and hands the whole composite to every plug-in, and
 * each plug-in picks out its own type. In deploy mode main first registers a printing asset
 * handler and converts sample ART properties, and afterwards lists what the home holds.
 */
package com.zallador.is.integrationlive.deployer;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.handlers.AssetHandler;
import com.wm.app.b2b.server.deployer.handlers.AssetHandlerManager;
import com.wm.app.b2b.server.deployer.processors.AbstractDeployerImpl;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.data.IData;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.metadata.Application;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.zallador.is.scaffolding.util.ARTAssetHandlerMock;
import com.zallador.util.IDataMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The deployer's part for the hybrid assets. "extract <server home> <composite folder>" starts the
 * server on the home and writes its tenant accounts, UM connections and applications into the
 * composite through the three plug-ins; "deploy <server home> <composite folder>" starts the server
 * on another home, runs the ART asset handler's property conversion on an ART connection's
 * properties, deploys the composite through the plug-ins and lists what the home then holds.
 */
public final class DeployerExample {

    private DeployerExample() {
    }

    public static void main(String[] args) throws Exception {
        // The regex must match the whole argument, so "extracts" or "Deploy" is rejected with exit
        // status 1.
        if (args.length != 3 || !args[0].matches("extract|deploy")) {
            System.err.println("Usage: DeployerExample extract|deploy <server home> <composite folder>");
            System.exit(1);
        }
        // Set before Main.start so the server comes up on the given home.
        System.setProperty("watt.server.homeDir", args[1]);
        Main.start(new String[] { "-port", "0" });
        try {
            FileHandler fileHandler = new FileHandler(new File(args[2]));
            List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
            if ("extract".equals(args[0])) {
                extract(fileHandler, messages);
            } else {
                // The conversion messages come first in the report, ahead of the plug-ins'
                // messages.
                messages.addAll(convertArtProperties());
                deploy(fileHandler, messages);
            }
            messages.forEach(System.out::println);
            if ("deploy".equals(args[0])) {
                list();
            }
        } finally {
            // Shutdown runs even when a step throws; exit(0) is then skipped and the exception
            // leaves main.
            Server.shutdown();
        }
        System.exit(0);
    }

    private static AbstractDeployerImpl[] plugins() {
        // Returns new instances on each call. extract and deploy both run the plug-ins in this
        // order, which is also the order of their summaries in the report.
        return new AbstractDeployerImpl[] { new AccountSettingsDeployerImpl(), new UMConnectionDeployerImpl(), new ApplicationDeployerImpl() };
    }

    public static void extract(FileHandler fileHandler, List<AcdlReportMessage> messages) throws Exception {
        CompositeConfig composite = new CompositeConfig("hybrid");
        for (AbstractDeployerImpl plugin : plugins()) {
            if (plugin.canExtractAssets(fileHandler)) {
                // A plug-in that cannot extract contributes nothing. A plug-in that throws ends
                // extract before the descriptor is written.
                plugin.extract(fileHandler, messages).forEach(composite::addComponent);
            }
        }
        fileHandler.writeCompositeConfig(composite);
    }

    public static void deploy(FileHandler fileHandler, List<AcdlReportMessage> messages) throws Exception {
        // Fails with FileNotFoundException when the folder holds no descriptor, before any plug-in
        // runs.
        CompositeConfig composite = fileHandler.readCompositeConfig();
        for (AbstractDeployerImpl plugin : plugins()) {
            // With the base deploy, each plug-in handles only its own type and reports component
            // failures as messages, so one plug-in's failures do not stop the next.
            plugin.deploy(composite, fileHandler, messages);
        }
    }

    /** An ART connection's configuration variables, converted to components that a handler prints. */
    private static List<AcdlReportMessage> convertArtProperties() throws Exception {
        // Each call registers one more handler in the process-wide manager. The handler prints
        // every component's properties but shows only the length of a secure value.
        AssetHandlerManager.instance().register(new AssetHandler() {
            public void preDeploy(CompositeConfig composite, List<AcdlReportMessage> messages) {
                for (ComponentConfig component : composite.getComponents()) {
                    System.out.println("ART connection " + component.getDisplayName() + " (" + component.getImplementationType() + ")");
                    for (PropertyConfig property : component.getProperties()) {
                        System.out.println("  " + property.getName() + " = " + (property.isSecure() ? "(secure, " + property.getValue().length() + " chars)" : property.getValue()));
                    }
                }
            }

            public void postDeploy(CompositeConfig composite, List<AcdlReportMessage> messages) {
            }
        });
        Properties properties = new Properties();
        String prefix = "artConnection.sample.db.orders.";
        properties.setProperty(prefix + "connectionSettings.serverName", "localhost");
        properties.setProperty(prefix + "connectionSettings.user", "dbuser");
        properties.setProperty(prefix + "connectionSettings.password", CipherUtil.encrypt("dbsecret"));
        properties.setProperty(prefix + "connectionManagerSettings.poolable", "true");
        properties.setProperty(prefix + "connectionManagerSettings.maximumPoolSize", "10");
        return new ARTAssetHandlerMock().preProcessProperties(properties, "artConnection");
    }

    private static void list() throws Exception {
        IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
        for (String alias : accounts.getAllAccountAliases()) {
            System.out.println("account " + alias + " " + accounts.getAccount(alias).getiLiveURL());
        }
        // Lists connections through the same service the tests call, with an empty input.
        IDataMap out = new IDataMap(Service.doInvoke("wm.client.integrationlive.connections", "listUMConnections", new IDataMap().getIData()));
        for (IData c : out.getAsIDataArray("UMConnections", new IData[0])) {
            IDataMap connection = new IDataMap(c);
            System.out.println("connection " + connection.get("aliasName") + " tenant " + connection.get("tenantAlias") + " stage " + connection.get("stage"));
        }
        for (Application application : ApplicationManager.getAllApplications()) {
            System.out.println("application " + application.getName() + " connections " + application.getConnections());
        }
    }
}
