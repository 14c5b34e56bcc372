package com.wm.app.b2b.server.jdbc;

import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.data.IData;
import com.wm.jdbc.IJDBCFunctionConfig;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;

/** The JDBC alias files of a server that is not running (config/jdbc/...), read directly. */
public final class JDBCOfflineConfig {

    private JDBCOfflineConfig() {
    }

    public static IData getIDataFromXML(File file) throws IOException {
        return new IDataXMLCoder().readFromFile(file);
    }

    /** A function alias of its file (config/jdbc/function/NAME.xml). */
    public static IJDBCFunctionConfig loadFnConfig(File file) throws IOException {
        JDBCFunctionConfig config = new JDBCFunctionConfig();
        config.setFromData(getIDataFromXML(file));
        return config;
    }
}
