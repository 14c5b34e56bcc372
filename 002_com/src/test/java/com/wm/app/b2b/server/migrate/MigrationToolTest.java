/*
 * Sets up an old installation with a Derby database, a Sales pool bound to the ISInternal function
 * and a server.cnf. It sets up a new installation with its own CentralUsers function and a
 * keystore configuration that names SunJSSE. It then runs the command-line driver with three
 * migrators and checks the results on disk and in the database.
 */
package com.wm.app.b2b.server.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver;
import com.wm.app.jdbc.JDBCConnPoolAdmin;
import com.wm.app.jdbc.JDBCConnPoolConfig;
import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line migration: JDBC aliases copied and rewritten, the host name moved in the tables,
 * a keystore alias moved to another provider. */
class MigrationToolTest {

    @TempDir
    Path tmp;

    @Test
    void jdbcAliasesAndServerIdMoveToTheNewInstallation() throws Exception {
        Path src = tmp.resolve("old"), dest = tmp.resolve("new");
        // Sends Derby's log into the temporary directory instead of the working directory.
        System.setProperty("derby.stream.error.file", tmp.resolve("derby.log").toString());
        // create=true makes the database on the first connection; the same URL is used again at
        // the end to read the migrated row.
        String db = "jdbc:derby:" + tmp.resolve("sales") + ";create=true";
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement()) {
            // The single row holds the old host name, which the migration is expected to replace.
            st.execute("CREATE TABLE IS_USER_TASKS (TARGET VARCHAR(64))");
            st.execute("INSERT INTO IS_USER_TASKS VALUES ('oldhost')");
        }
        JDBCConnPoolAdmin old = new JDBCConnPoolAdmin(src.resolve("config/jdbc").toFile(), "jdbc:derby:none");
        JDBCConnPoolConfig pool = (JDBCConnPoolConfig) old.createConnPoolConfig();
        pool.setName("Sales");
        pool.set("driver", JDBCConnPoolAdmin.EMBEDDED_DRIVER);
        pool.setURL(db);
        old.addConnPoolConfig(pool);
        // Binding ISInternal to Sales is why the migrated ISInternal.xml must name the pool Sales.
        old.associateFunction(old.getFunctionConfig("ISInternal"), pool);
        // Nothing reaches the old config/jdbc directory until commit.
        old.commit();
        Files.writeString(src.resolve("config/server.cnf"), "watt.server.port=5555\n");
        // The destination function directory has to exist before CentralUsers.xml is written into
        // it.
        Files.createDirectories(dest.resolve("config/jdbc/function"));
        Files.writeString(dest.resolve("config/server.cnf"), "watt.server.port=5556\n");
        JDBCFunctionConfig central = new JDBCFunctionConfig();
        central.setName("CentralUsers");
        // Written as true, yet the test expects false after migration, while the migrated
        // ISInternal keeps true.
        central.set("exposeFailFast", true);
        new com.wm.util.coder.IDataXMLCoder().writeToFile(dest.resolve("config/jdbc/function/CentralUsers.xml").toFile(), central.getAsData());
        Path ks = dest.resolve("config/security/keystore/srv_ks_config.xml");
        Files.createDirectories(ks.getParent());
        new XMLCoder(true).writeToFile(ks.toFile(), new Values(new Object[][] { { "keyStoreProviderClass", "sun.security.ssl.SunJSSE" },
            { "securityConfigParams", "<config><keystore name=\"srv\" type=\"PKCS12\" provider=\"SunJSSE\"/></config>" } }));

        // The flags name the migrators to run, turn on migration of JDBC functions, pools and
        // drivers, and give the old and new host names used for the table rewrite.
        List<MigrationEvent> events = new CmdLineToolMigrationDriver(new String[] { "-srcDir", src.toString(), "-destDir", dest.toString(),
            "-migrators", "JDBCMigrator,ServerIdMigrator,KeystoreAliasMigrator", "-migrateJDBCFunctions", "Y", "-migrateJDBCPools", "Y", "-migrateJDBCDrivers", "Y",
            "-oldHostName", "oldhost", "-newHostName", "newhost" }).run();

        // The event list doubles as the failure message, so a failed migrator shows its own
        // message.
        assertTrue(events.stream().allMatch(MigrationEvent::isSuccess), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.getMessage().equals("The server ID migration has ended.")), events.toString());
        assertTrue(Files.readString(dest.resolve("config/jdbc/pool/Sales.xml")).contains(db));
        String isInternal = Files.readString(dest.resolve("config/jdbc/function/ISInternal.xml"));
        String centralUsers = Files.readString(dest.resolve("config/jdbc/function/CentralUsers.xml"));
        assertTrue(isInternal.contains("exposeFailFast\">true<") && isInternal.contains("pool\">Sales<"), isInternal);
        assertTrue(centralUsers.contains("exposeFailFast\">false<"), centralUsers);
        Values ksConfig = new XMLCoder(true).readFromFile(ks.toFile());
        // The keystore provider class becomes BouncyCastle, and the provider attribute inside
        // securityConfigParams becomes BC.
        assertEquals("org.bouncycastle.jce.provider.BouncyCastleProvider", ksConfig.getString("keyStoreProviderClass"));
        assertTrue(ksConfig.getString("securityConfigParams").contains("provider=\"BC\""), ksConfig.toString());
        // Reopening the same database shows the row rewritten from oldhost to newhost.
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT TARGET FROM IS_USER_TASKS")) {
            assertTrue(rs.next());
            assertEquals("newhost", rs.getString(1));
        }
    }
}
