package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;

/** The server's built-in services of the folder wm.server.admin: changes to the server's settings. */
public final class admin {

    private admin() {
    }

    /** Stores the password restriction settings given under their server setting names. */
    public static void setPasswordSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : query.PASSWORD_SETTINGS) {
            Object v = p.get(s[0]);
            if (v != null) {
                Config.setProperty(s[0], String.valueOf(v));
            }
        }
        access.saveSettings();
    }
}
