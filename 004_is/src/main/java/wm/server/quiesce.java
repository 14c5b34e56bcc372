/*
 * Serves the quiesce administration services from the pipeline. Reads go straight to
 * QuiesceModeManager or Config. Writes set Config properties and then persist them through
 * access.saveSettings. Mode changes pass the manager's report list to answer, which turns it into
 * the status, message and report outputs.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.quiesce.framework.QuiesceAssetHandlerReport;
import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.data.IData;
import com.wm.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.quiesce: the server's mode, the quiesce
 * port and options (kept in config/server.cnf), entering and leaving quiesce mode. The change
 * services answer status ("0" when done) and message.
 */
public final class quiesce {

    private quiesce() {
    }

    public static void getCurrentMode(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // The mode is read once and returned in two forms, as a boolean and as the label "Quiesce"
        // or "Active".
        boolean q = QuiesceModeManager.getInstance().isQuiesceMode();
        p.put("isQuiesceMode", q);
        p.put("mode", q ? "Quiesce" : "Active");
    }

    /** The quiesce port: portAlias, portKey and portPackage (the primary port when none is set). */
    public static void getQuiescePortDetails(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        ServerListenerIf l = QuiesceModeManager.getQuiescePort();
        // When no port is returned, the three outputs are left as they were in the pipeline, not
        // cleared.
        if (l != null) {
            p.put("portAlias", l.getAlias());
            p.put("portKey", l.getKey());
            p.put("portPackage", l.getPackage());
        }
    }

    public static void getQuiesceOptions(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String o : QuiesceModeManager.OPTIONS) {
            // An option that is not stored reads as false, and each value is returned as the text
            // "true" or "false", not as a boolean.
            p.put(o, String.valueOf(Config.getBooleanProperty(false, QuiesceModeManager.optionKey(o))));
        }
    }

    public static void setQuiescePort(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // The alias is stored as given, without checking that a port of that alias exists.
        Config.setProperty(QuiesceModeManager.PORT_ALIAS, p.getAsString("portAlias"));
        access.saveSettings();
        p.put("status", "0");
        p.put("message", "Quiesce port set to " + p.getAsString("portAlias"));
    }

    /** Stores the quiesce port and the options given. */
    public static void setQuiesceConfig(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String o : QuiesceModeManager.OPTIONS) {
            // Only options present in the pipeline are changed, and absent ones keep their stored
            // value. The options are set before the branch below, so the saveSettings call on
            // either path comes after them.
            if (p.get(o) != null) {
                Config.setProperty(QuiesceModeManager.optionKey(o), String.valueOf(p.getAsBoolean(o)));
            }
        }
        if (p.get("portAlias") != null) {
            // setQuiescePort saves, sets status "0" and writes its own message. The put that
            // follows replaces that message, so this service always answers "Quiesce configuration
            // saved".
            setQuiescePort(pipeline);
        } else {
            access.saveSettings();
            p.put("status", "0");
        }
        p.put("message", "Quiesce configuration saved");
    }

    public static void setQuiesceMode(IData pipeline) {
        answer(new IDataMap(pipeline), QuiesceModeManager.getInstance().enterQuiesceMode(), "Server entered quiesce mode", "The server is in quiesce mode already");
    }

    public static void setActiveMode(IData pipeline) {
        answer(new IDataMap(pipeline), QuiesceModeManager.getInstance().exitQuiesceMode(), "Server entered active mode", "The server is in active mode already");
    }

    /**
     * A null list means the manager refused the change, giving status "1" with the refusal text.
     * Otherwise each handler report becomes one assetType/message record. An empty list still
     * gives status "0" and an empty report array.
     */
    private static void answer(IDataMap p, List<QuiesceAssetHandlerReport> reports, String done, String refused) {
        if (reports == null) {
            p.put("status", "1");
            p.put("message", refused);
            return;
        }
        List<IData> out = new ArrayList<>();
        for (QuiesceAssetHandlerReport r : reports) {
            // String.valueOf turns the asset type into text, so a null type appears as "null".
            out.add(new IDataMap("assetType", String.valueOf(r.getAssetType()), "message", r.getMessage()).getIData());
        }
        p.put("status", "0");
        p.put("message", done);
        p.put("report", out.toArray(new IData[0]));
    }
}
