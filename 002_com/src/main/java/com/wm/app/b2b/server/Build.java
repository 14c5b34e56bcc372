package com.wm.app.b2b.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product version and build number, read from build.properties beside this class.
 */
public class Build {

    private static final Properties props = new Properties();

    static {
        try (InputStream in = Build.class.getResourceAsStream("build.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            // no build information: the getters give their defaults
        }
    }

    public static String getVersion() {
        return props.getProperty("version", "0.0");
    }

    /** The build number, a whole number. */
    public static String getBuild() {
        return props.getProperty("build", "0");
    }
}
