/*
 * Starts a server in an empty temporary home that holds only a config folder and one component SQL
 * script. It then checks that start created the embedded database and that the ISInternal pool can
 * query it, reading the component registry and the table the script defines.
 */
package com.wm.app.b2b.server.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Main;
import com.wm.app.b2b.server.Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A fresh server home gets its embedded database (ISInternal) from EmbeddedDBCreator at start. */
class EmbeddedDBCreatorTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(home.resolve("config"));
        // a component script where the creator looks for them, the server's db/embedded
        Files.createDirectories(home.resolve("db/embedded/ISInternal/derby"));
        // The test proves the script ran by querying this table.
        Files.writeString(home.resolve("db/embedded/ISInternal/derby/tasks.sql"), "CREATE TABLE IS_TASKS (ID INT)");
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
    }

    @AfterAll
    static void stop() {
        Server.shutdown();
    }

    @Test
    void startCreatesTheEmbeddedDatabaseOfISInternal() throws Exception {
        // service.properties marks a Derby database directory, so its presence shows the database
        // was created under db/embedded/embedded.
        assertTrue(Files.isRegularFile(home.resolve("db/embedded/embedded/service.properties")));
        Connection c = JDBCConnectionManager.getConnection("ISInternal");
        // Names come back sorted, so CrossReference must come before ISInternal.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT NAME FROM DCC_COMPONENTS ORDER BY NAME")) {
            assertTrue(rs.next());
            assertEquals("CrossReference", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("ISInternal", rs.getString(1));
            assertTrue(st.executeQuery("SELECT COUNT(*) FROM IS_TASKS").next());
        } finally {
            // Returned in finally, so a failed assertion still gives the connection back to the
            // pool.
            JDBCConnectionManager.releaseConnection("ISInternal", c);
        }
    }
}
