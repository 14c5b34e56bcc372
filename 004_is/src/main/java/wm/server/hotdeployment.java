/*
 * Reads and writes the three hot deployment settings as server properties, turning the stored
 * booleans into Yes/No for callers and back again.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;

/**
 * The server's built-in services of the folder wm.server.hotdeployment: the hot deployment
 * settings Enable and AutoRecover (Yes/No) and Timeout (seconds), kept in config/server.cnf.
 */
public final class hotdeployment {

    private hotdeployment() {
    }

    public static void getHotDeploymentSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // Missing properties default to No, 60 and No, so the answer always holds all three keys.
        p.put("Enable", Config.getBooleanProperty(false, "watt.server.enableHotDeployment") ? "Yes" : "No");
        p.put("Timeout", Config.getIntProperty(60, "watt.server.hotDeploymentTimeout"));
        p.put("AutoRecover", Config.getBooleanProperty(false, "watt.server.hotDeploymentAutoRecover") ? "Yes" : "No");
    }

    public static void editHotDeploymentSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // Any Enable value other than "Yes" in any case, including none, stores false; AutoRecover
        // is handled the same way.
        Config.setProperty("watt.server.enableHotDeployment", String.valueOf("Yes".equalsIgnoreCase(p.getAsString("Enable"))));
        // Timeout is written only when it is given as an integer, so an absent value keeps the
        // stored one.
        if (p.getAsInteger("Timeout") != null) {
            Config.setProperty("watt.server.hotDeploymentTimeout", String.valueOf(p.getAsInteger("Timeout")));
        }
        Config.setProperty("watt.server.hotDeploymentAutoRecover", String.valueOf("Yes".equalsIgnoreCase(p.getAsString("AutoRecover"))));
        // The three properties are set first and then written out together.
        access.saveSettings();
    }
}
