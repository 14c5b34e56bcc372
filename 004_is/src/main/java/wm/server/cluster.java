package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;

/**
 * The server's built-in services of the folder wm.server.cluster: the cluster settings (clusterName,
 * clusterAware, tsaURLs, clusterSessTimeout, actionOnStartupError), kept in config/server.cnf as
 * watt.server.cluster.*; they take effect at the next start.
 */
public final class cluster {

    static final String[][] SETTINGS = {
        { "clusterAware", "watt.server.cluster.aware", "false" },
        { "clusterName", "watt.server.cluster.name", "" },
        { "tsaURLs", "watt.server.cluster.tsaURLs", "" },
        { "clusterSessTimeout", "watt.server.cluster.SessTimeout", "60" },
        { "actionOnStartupError", "watt.server.cluster.action.errorOnStartup", "standalone" },
    };
    static final String RESTART_REASON = "Cluster settings changed";

    private cluster() {
    }

    /** Stores the cluster settings given; answers message. */
    public static void setSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        store(p);
        p.put("message", "Cluster settings saved successfully; restart the server for them to take effect.");
    }

    static void store(IDataMap p) throws ServiceException {
        boolean changed = false;
        for (String[] s : SETTINGS) {
            Object v = p.get(s[0]);
            if (v != null && !String.valueOf(v).equals(Config.getProperty(s[2], s[1]))) {
                Config.setProperty(s[1], String.valueOf(v));
                changed = true;
            }
        }
        if (changed) {
            Config.notifyRestartNeeded(RESTART_REASON);
        }
        access.saveSettings();
    }
}
