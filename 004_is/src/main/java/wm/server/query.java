package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.data.IData;
import com.wm.util.Config;

/** The server's built-in services of the folder wm.server.query: what the server says about itself and its settings. */
public final class query {

    /** The password restriction settings, each under its server setting name, with its default. */
    static final String[][] PASSWORD_SETTINGS = {
        { "watt.server.enablePasswordChange", "true" },
        { "watt.server.password.mode", "lax" },
        { "watt.server.password.minLength", "8" },
        { "watt.server.password.maxLength", "64" },
        { "watt.server.password.minUpperChars", "0" },
        { "watt.server.password.minLowerChars", "0" },
        { "watt.server.password.minDigits", "0" },
        { "watt.server.password.minSpecialChars", "0" },
        { "watt.server.password.maxIdenticalCharsInARow", "3" },
        { "watt.server.password.historyLength", "0" },
    };

    private query() {
    }

    /** The product's name (productname) and the server's instance name (instancename). */
    public static void getServerInstanceName(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("productname", "Integration Server");
        p.put("instancename", ServerAPI.getInstanceName());
    }

    /** The password restriction settings as text. */
    public static void getPasswordSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : PASSWORD_SETTINGS) {
            p.put(s[0], Config.getProperty(s[1], s[0]));
        }
    }
}
