/*
 * Each test initialises the server on a fresh temporary home, writes config files and an
 * application.properties, and runs DynamicVariablesLogger.init and then
 * DynamicVariablesManager.delayedInit. It then reads the files back to see what changed. The cases
 * cover global variables, JDBC pools with their passwords, proxies, users, a Consul registry, the
 * listeners of several packages, a value containing a dollar sign, and a start without a licence.
 */
package com.zallador.is.dynamicvariables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.XMLCoder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicVariablesManagerTest {

    @TempDir
    Path home;

    /**
     * Resolves a name in the server's config directory, which is known only after Server.init.
     */
    private File conf(String name) {
        return new File(Server.getConfDir(), name);
    }

    /**
     * Takes an even number of arguments, alternating key and value, and puts each pair into a new
     * Values.
     */
    private static IData record(Object... kv) {
        Values v = new Values();
        for (int i = 0; i < kv.length; i += 2)
            v.put((String) kv[i], kv[i + 1]);
        return v;
    }

    /**
     * application.properties in the server home, applied by the processors that processors.cnf
     * names, the way the start does once past its licence check: logger first, then delayedInit.
     */
    @Test
    void appliesPropertiesToTheConfigFilesOfEachProcessor() throws Exception {
        Server.init(home.toFile());
        Resources res = Server.getResources();
        // Only greeting exists beforehand, so searchPath in the properties has to be added as a
        // new variable.
        new IDataXMLCoder().writeToFile(conf("globalVariables.cnf"),
            record("globalVariables", new IData[] { record("key", "greeting", "value", "hi", "isSecure", Boolean.FALSE) }));
        conf("jdbc/pool").mkdirs();
        new IDataXMLCoder().writeToFile(conf("jdbc/pool/Orders.xml"),
            record("dbURL", "jdbc:derby:old", "pswdHandle", "wm.is.jdbc.Orders"));
        Values proxy = new Values();
        // The port is stored as an Integer, and the later check expects an Integer 3128, so the
        // property must keep that type.
        proxy.put("corp", record("proxyAlias", "corp", "host", "old.example.com", "port", Integer.valueOf(80)));
        new XMLCoder().writeToFile(conf("proxy.cnf"), proxy);
        // users.cnf is written first so there is a user file for the properties to change.
        UserManager.init(conf("users.cnf"));
        UserManager.save();
        // $env{PATH} must be replaced by the process environment variable. The consul keys have no
        // file beforehand, and nosuchtype is mixed in with the known prefixes.
        Files.writeString(home.resolve("application.properties"), String.join("\n",
            "globalVariable.greeting.value=hello",
            "globalVariable.searchPath.value=$env{PATH}",
            "jdbc.Orders.dbURL=jdbc:derby:memory:orders",
            "jdbc.Orders.password=poolSecret",
            "proxyserver.corp.host=proxy.example.com",
            "proxyserver.corp.port=3128",
            "user.Administrator.password=newAdminPw",
            "consul.registry1.host=consul.example.com",
            "consul.registry1.password=consulSecret",
            "nosuchtype.x.y=z"));

        DynamicVariablesLogger.init(res.getLogDir(), new String[0]);
        DynamicVariablesManager.delayedInit(res);

        IData[] globals = IDataUtil.getIDataArray(new IDataXMLCoder().readFromFile(conf("globalVariables.cnf")).getCursor(), "globalVariables");
        // Two entries: the existing greeting, now hello, first and the added searchPath second.
        assertEquals(2, globals.length);
        assertEquals("hello", IDataUtil.getString(globals[0].getCursor(), "value"));
        assertEquals("searchPath", IDataUtil.getString(globals[1].getCursor(), "key"));
        assertEquals(System.getenv("PATH"), IDataUtil.getString(globals[1].getCursor(), "value"));

        assertEquals("jdbc:derby:memory:orders", IDataUtil.getString(new IDataXMLCoder().readFromFile(conf("jdbc/pool/Orders.xml")).getCursor(), "dbURL"));
        assertEquals("poolSecret", OutboundPasswordManager.retrievePassword("wm.is.jdbc.Orders").toString());
        // The password store has to be readable and writable by its owner only, which this check
        // can only read on a POSIX file system.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(conf("outboundPasswords.properties").toPath())));

        Values corp = new XMLCoder().readFromFile(conf("proxy.cnf")).getValues("corp");
        assertEquals("proxy.example.com", corp.getString("host"));
        assertEquals(Integer.valueOf(3128), corp.get("port"));

        // UserManager is initialised again so the password check reads what was saved to
        // users.cnf, not the copy in memory.
        UserManager.init(conf("users.cnf"));
        assertTrue(UserManager.getUser("Administrator").checkPassword("newAdminPw"));

        // The registry file is created under microservices, and its password is stored under the
        // handle recorded in that file.
        Values consul = new XMLCoder().readFromFile(conf("microservices/registry.cnf")).getValues("registry1");
        assertEquals("consul.example.com", consul.getString("host"));
        assertEquals("consulSecret", OutboundPasswordManager.retrievePassword(consul.getString("handle")).toString());
        // The manager returned by the holder keeps the template properties it applied.
        assertEquals("consul.example.com",
            DynamicVariablesManagerHolder.getDynamicVariablesManager().getTemplateProperties().getProperty("consul.registry1.host"));
    }

    /** A value holding a dollar sign, such as a password, is substituted as it is. */
    @Test
    void substitutesAValueHoldingADollarSign() throws Exception {
        Properties values = new Properties();
        values.setProperty("pw", "pa$word");
        // %pw% is replaced by the value of the property pw, with its $ kept as it is.
        IData d = DynamicVariablesHelper.substituteRequiredValues(record("password", "%pw%"), values);
        assertEquals("pa$word", IDataUtil.getString(d.getCursor(), "password"));
    }

    /** The listener files of every package named are changed, not only the last one's. */
    @Test
    void appliesListenerPropertiesOfEveryPackage() throws Exception {
        Server.init(home.toFile());
        for (String pkg : new String[] { "PkgA", "PkgB" }) {
            home.resolve("packages/" + pkg + "/config").toFile().mkdirs();
            Values cnf = new Values();
            // Each package gets a listener l1 whose port alias is the package name followed by
            // _mail.
            cnf.put("listeners", record("l1", record("portAlias", pkg + "_mail", "host", "old.example.com")));
            new XMLCoder().writeToFile(home.resolve("packages/" + pkg + "/config/listeners.cnf").toFile(), cnf);
        }
        // Keys take the form email.<package>.<alias>.<field>, one for each package.
        Files.writeString(home.resolve("application.properties"), "email.PkgA.PkgA_mail.host=a.example.com\nemail.PkgB.PkgB_mail.host=b.example.com\n");

        DynamicVariablesLogger.init(Server.getResources().getLogDir(), new String[0]);
        DynamicVariablesManager.delayedInit(Server.getResources());

        for (String pkg : new String[] { "PkgA", "PkgB" })
            assertEquals(pkg.substring(3).toLowerCase() + ".example.com", new XMLCoder().readFromFile(
                home.resolve("packages/" + pkg + "/config/listeners.cnf").toFile()).getValues("listeners").getValues("l1").getString("host"));
    }

    /** A user given other properties but no password keeps the password stored. */
    @Test
    void userWithoutPasswordPropertyKeepsItsPassword() throws Exception {
        Server.init(home.toFile());
        UserManager.init(conf("users.cnf"));
        // The password set here is the only one dev1 has; the properties give dev1 only a
        // description.
        UserManager.addUser("dev1", "Dev1-passw0rd");
        UserManager.save();
        Files.writeString(home.resolve("application.properties"), "user.dev1.description=developer\n");

        DynamicVariablesLogger.init(Server.getResources().getLogDir(), new String[0]);
        DynamicVariablesManager.delayedInit(Server.getResources());

        UserManager.init(conf("users.cnf"));
        assertTrue(UserManager.getUser("dev1").checkPassword("Dev1-passw0rd"));
    }

    /** The start applies nothing without a valid licence; with a template present it stops the server. */
    @Test
    void startWithoutLicenceRefusesTheTemplate() throws Exception {
        Server.init(home.toFile());
        Files.writeString(home.resolve("application.properties"), "globalVariable.greeting.value=hello\n");
        // Goes through processDynamicVariables rather than delayedInit; with no valid licence and
        // a template present it must throw DynamicVariablesCriticalException.
        assertThrows(DynamicVariablesCriticalException.class,
            () -> DynamicVariablesManager.processDynamicVariables(Server.getResources(), new String[] { "-log", "none" }));
    }
}
