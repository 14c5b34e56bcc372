/*
 * Serves the MQTT admin services over the CommonMessagingSubsystem singleton, fetched afresh on
 * each call. Alias changes pass through run, which turns any exception into success "false" and a
 * message instead of throwing. Trigger state changes first update the trigger nodes through
 * triggers.Node.setState and then sync each one's trigger configuration, so subscriptions follow
 * the stored state. Both reports return a list when no name is given, else copy one record's
 * non-null values into the pipeline.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.cm.CommonMessagingSubsystem;
import com.wm.app.b2b.server.cm.admin.ConnectionAlias;
import com.wm.data.IData;
import com.wm.lang.ns.NSTriggerType;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.mqtt: the MQTT connection aliases of
 * CommonMessagingSubsystem (enabling one connects it to its broker) and the MQTT triggers (see
 * triggers; a state change starts or stops the trigger's subscription, TriggerConfiguration).
 * The change services answer success ("false" on failure) and message.
 */
public final class mqtt {

    private mqtt() {
    }

    /** The alias named by name with its runtime data, or without a name aliasDataList. */
    public static void getConnectionAliasReport(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("name");
        CommonMessagingSubsystem cms = CommonMessagingSubsystem.getInstance();
        if (name == null) {
            List<IData> list = new ArrayList<>();
            for (ConnectionAlias a : cms.getConnectionAliases())
                list.add(a.getAsData(true));
            p.put("aliasDataList", list.toArray(new IData[0]));
            return;
        }
        ConnectionAlias a = cms.getConnectionAlias(name);
        // An unknown alias answers only message; no success key is set here.
        if (a == null) {
            p.put("message", "MQTT connection alias " + name + " does not exist");
            return;
        }
        // The dependency is set from the MQTT triggers that use this alias before getAsData is
        // called, and Store.copy then puts only the non-null values into the pipeline.
        a.setTriggerDependency(triggers.Node.usesAlias(NSTriggerType.MQTT_TRIGGER, name));
        messaging.Store.copy(new IDataMap(a.getAsData(true)), p);
    }

    public static void createConnectionAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // The whole pipeline goes to the subsystem as the alias's data; the reply's message reads
        // the alias from the name key.
        run(p, "created", () -> CommonMessagingSubsystem.getInstance().createConnectionAlias(p.getIData()));
    }

    public static void updateConnectionAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        run(p, "updated", () -> CommonMessagingSubsystem.getInstance().updateConnectionAlias(p.getIData()));
    }

    public static void deleteConnectionAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // Delete, enable and disable identify the alias by name alone.
        run(p, "deleted", () -> CommonMessagingSubsystem.getInstance().deleteConnectionAlias(p.getAsString("name")));
    }

    public static void enableConnectionAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        run(p, "enabled", () -> CommonMessagingSubsystem.getInstance().enableConnectionAlias(p.getAsString("name")));
    }

    public static void disableConnectionAlias(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        run(p, "disabled", () -> CommonMessagingSubsystem.getInstance().disableConnectionAlias(p.getAsString("name")));
    }

    /** The MQTT trigger named by triggerName with state, connected and its run status, or without a name triggerDataList. */
    public static void getTriggerReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        // A triggerName of "all" gives the same list as no name.
        if (name == null || "all".equals(name)) {
            p.put("triggerDataList", triggers.Node.names(NSTriggerType.MQTT_TRIGGER));
            return;
        }
        triggers.Node n = triggers.Node.find(NSTriggerType.MQTT_TRIGGER, name);
        // An unknown trigger returns silently, with no message or state.
        if (n == null)
            return;
        messaging.Store.copy(n.report(), p);
        // Disabled wins over suspended: an enabled trigger with suspended "true" gives SUSPENDED,
        // a disabled one always gives DISABLED.
        p.put("state", !n.enabled() ? "DISABLED" : "true".equals(n.def.getAsString("suspended")) ? "SUSPENDED" : "ENABLED");
        ConnectionAlias a = CommonMessagingSubsystem.getInstance().getConnectionAlias(n.def.getAsString("aliasName"));
        // A missing alias counts as not connected, so connected is "false".
        p.put("connected", String.valueOf(a != null && a.isConnected()));
        // The alias passed to isStarted may be null when the trigger's aliasName names no alias.
        p.put("status", CommonMessagingSubsystem.getInstance().getTriggerConfiguration().isStarted(name, a) ? "RUNNING" : "STOPPED");
    }

    public static void enableTriggers(IData pipeline) throws ServiceException {
        state(pipeline, true, false, "enabled");
    }

    public static void disableTriggers(IData pipeline) throws ServiceException {
        state(pipeline, false, false, "disabled");
    }

    public static void suspendTriggers(IData pipeline) throws ServiceException {
        // Suspending keeps the trigger enabled and sets suspended, which getTriggerReport then
        // shows as SUSPENDED.
        state(pipeline, true, true, "suspended");
    }

    private static void state(IData pipeline, boolean enabled, boolean suspended, String what) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<triggers.Node> nodes = triggers.Node.select(NSTriggerType.MQTT_TRIGGER, p.getAsString("triggerName"));
        // The nodes' stored state must change before the sync below, since sync works from the
        // trigger name alone.
        triggers.Node.setState(p, nodes, enabled, suspended, what);
        for (triggers.Node n : nodes)
            CommonMessagingSubsystem.getInstance().getTriggerConfiguration().sync(n.name);
    }

    private interface Change {
        void run() throws Exception;
    }

    /**
     * Only a change that returns normally answers success "true"; any Exception gives "false" with
     * its message, or its toString when the message is null.
     */
    private static void run(IDataMap p, String what, Change change) {
        try {
            change.run();
            p.put("success", "true");
            p.put("message", "MQTT connection alias " + p.getAsString("name") + " " + what);
        } catch (Exception e) {
            p.put("success", "false");
            p.put("message", e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }
}
