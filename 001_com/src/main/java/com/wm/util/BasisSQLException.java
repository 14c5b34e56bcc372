package com.wm.util;

import java.sql.SQLException;

/**
 * A failure of the data basis's database layer that did not come from the driver itself, such as a
 * JDBC driver class that cannot be loaded; the cause is kept.
 */
public class BasisSQLException extends SQLException {

    private static final long serialVersionUID = 1L;

    public BasisSQLException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
