// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): it runs a component's scripts
// (INSTALL/COMPONENT/TYPE/*.sql, in name order, statements parted by ';') and keeps the components
// it installed in the table DCC_COMPONENTS of that database.
package com.zallador.dcc.app;

import com.zallador.dcc.comp.ActionType;
import com.zallador.dcc.comp.InstalledComponent;
import com.zallador.dcc.db.DBMS;
import com.zallador.dcc.sql.ScriptSubstitutions;
import com.zallador.dcc.version.DCCVersion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

public final class Client {

    public InstalledComponent getInstalledComponent(Environment env, DBMS db, String component) throws SQLException {
        try (Connection c = db.connect()) {
            table(c);
            try (PreparedStatement ps = c.prepareStatement("SELECT NAME FROM DCC_COMPONENTS WHERE NAME = ?")) {
                ps.setString(1, component);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? new InstalledComponent(component) : null;
                }
            }
        }
    }

    /** Only one version of each component's scripts is known, so an installed one is current. */
    public boolean canUpdate(Environment env, DBMS db, InstalledComponent component) {
        return false;
    }

    public void process(Environment env, DBMS db, String component, DCCVersion version, ActionType action,
            ScriptSubstitutions substitutions) throws Exception {
        File dir = new File(new File(env.getInstallDir(), component), db.getType());
        File[] scripts = dir.listFiles((d, n) -> n.endsWith(".sql"));
        try (Connection c = db.connect()) {
            table(c);
            if (scripts != null) {
                Arrays.sort(scripts);
                try (Statement st = c.createStatement()) {
                    for (File f : scripts) {
                        for (String sql : substitutions.apply(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).split(";")) {
                            if (!sql.trim().isEmpty())
                                st.execute(sql.trim());
                        }
                    }
                }
            }
            if (action == ActionType.CREATE) {
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO DCC_COMPONENTS (NAME) VALUES (?)")) {
                    ps.setString(1, component);
                    ps.executeUpdate();
                }
            }
        }
    }

    private static void table(Connection c) throws SQLException {
        if (c.getMetaData().getTables(null, null, "DCC_COMPONENTS", null).next())
            return;
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE DCC_COMPONENTS (NAME VARCHAR(128) NOT NULL PRIMARY KEY)");
        }
    }
}
