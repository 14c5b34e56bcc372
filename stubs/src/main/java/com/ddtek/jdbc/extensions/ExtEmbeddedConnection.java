// Stand-in for the DataDirect driver extension that unlocks an OEM-embedded connection
// (com.ddtek.jdbc.extensions), which no registry serves. No driver of this build makes such connections.
package com.ddtek.jdbc.extensions;

import java.sql.Connection;
import java.sql.SQLException;

public interface ExtEmbeddedConnection extends Connection {

    boolean unlock(String oem) throws SQLException;
}
