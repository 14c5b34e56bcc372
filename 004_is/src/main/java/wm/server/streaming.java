/*
 * Keeps the event specifications of streaming connection aliases as one list read through SOURCES,
 * where a record is found by its aliasName and referenceId together and each change writes the
 * whole list back. The event triggers are node files written into a package folder with XMLCoder,
 * and they are found, reported and switched through triggers.Node. createTrigger requires an
 * existing specification, and every trigger it makes starts disabled, so enableTriggers must be
 * called before it is marked enabled. The reports only reflect stored state, since no streaming
 * trigger runs here.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.PackageStore;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.streaming.StreamingSubsystem;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.streaming: the event specifications of the
 * streaming connection aliases (aliasName, referenceId, topicName, keyCoder, valueCoder), kept in
 * config/streaming/eventSources.cnf, and the event triggers (see triggers), created as nodes of a
 * package.
 */
public final class streaming {

    /**
     * One store shared by every method of this class; each method reads the whole list from it and
     * writes the whole list back.
     */
    private static final messaging.Store SOURCES = new messaging.Store("streaming/eventSources.cnf", "eventSources", "referenceId");

    private streaming() {
    }

    /** eventSourceDataList: the specifications (of aliasName when given); with referenceId too, eventSourceData. */
    public static void getEventSourceReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String alias = p.getAsNonEmptyString("aliasName");
        String ref = p.getAsNonEmptyString("referenceId");
        List<IData> list = new ArrayList<>();
        for (IData s : sources()) {
            IDataMap m = new IDataMap(s);
            // With aliasName given, specifications of other aliases are skipped, so a referenceId
            // held only by another alias is not found and the call fails below.
            if (alias != null && !alias.equals(m.getAsString("aliasName")))
                continue;
            list.add(s);
            if (ref != null && ref.equals(m.getAsString("referenceId")))
                p.put("eventSourceData", s);
        }
        if (ref != null && p.get("eventSourceData") == null)
            throw new ServiceException("Event specification " + ref + " of alias " + alias + " does not exist");
        p.put("eventSourceDataList", list.toArray(new IData[0]));
    }

    public static void createEventSource(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String alias = p.getAsNonEmptyString("aliasName");
        String ref = p.getAsNonEmptyString("referenceId");
        // Called only for its effect on an unknown alias; its result is not used.
        StreamingSubsystem.getInstance().getRuntimeConfiguration().getConnectionAlias(alias);
        if (p.getAsNonEmptyString("topicName") == null)
            throw new ServiceException("Missing required parameter: topicName");
        List<IData> all = sources();
        // A duplicate is an entry with the same aliasName and referenceId; with ignoreDuplicates
        // the call returns without writing anything.
        if (find(all, alias, ref) != null) {
            if (p.getAsBoolean("ignoreDuplicates", Boolean.FALSE).booleanValue())
                return;
            throw new ServiceException("Event specification " + ref + " of alias " + alias + " already exists");
        }
        all.add(messaging.Store.fields(p).getIData());
        SOURCES.write(all);
    }

    public static void deleteEventSource(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = sources();
        // Reads the delete_-prefixed inputs and fails when no specification matches them.
        all.remove(existing(all, p.getAsString("delete_aliasName"), p.getAsString("delete_referenceId")).getIData());
        SOURCES.write(all);
    }

    /** Sets the given fields of the specification named by aliasName and referenceId. */
    public static void updateEventSourceFlat(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<IData> all = sources();
        IDataMap s = existing(all, p.getAsString("aliasName"), p.getAsString("referenceId"));
        // s is taken from all, and all is the list written back, so the copied fields reach the
        // file through it.
        messaging.Store.copy(messaging.Store.fields(p), s);
        SOURCES.write(all);
    }

    /** The event trigger named by triggerName (triggerData), or without a name triggerDataList. */
    public static void getTriggerReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        // Without a name the answer is the list of trigger names; an unknown name below answers
        // nothing and raises no error.
        if (name == null) {
            p.put("triggerDataList", triggers.Node.names(NSTriggerType.STREAMING_TRIGGER));
            return;
        }
        triggers.Node n = triggers.Node.find(NSTriggerType.STREAMING_TRIGGER, name);
        if (n == null)
            return;
        IDataMap r = n.report();
        r.remove("node_nsName");
        r.put("name", n.name);
        // Read from the node's stored "suspended" field, compared as the string "true".
        boolean suspended = "true".equals(n.def.getAsString("suspended"));
        r.put("enabled", String.valueOf(n.enabled()));
        // no streaming trigger runs on this server
        r.put("combinedStatus", !n.enabled() ? "Disabled" : suspended ? "Suspended (Trigger Suspended)" : "Not Running");
        p.put("triggerData", r.getIData());
    }

    /** Makes the node of an event trigger (triggerName, a folder:name) in packageName, reading the event specification referenceId of aliasName. */
    public static void createTrigger(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        Package pkg = PackageManager.getPackage(p.getAsNonEmptyString("packageName"));
        // The colon must follow at least one character: "a:b" passes, while ":b" and "ab" fail.
        if (name == null || name.indexOf(':') < 1)
            throw new ServiceException("The trigger name must be a full name folder:name, not " + name);
        if (pkg == null)
            throw new ServiceException("Package " + p.getAsString("packageName") + " does not exist");
        existing(sources(), p.getAsString("aliasName"), p.getAsString("referenceId"));
        if (triggers.Node.find(NSTriggerType.STREAMING_TRIGGER, name) != null)
            throw new ServiceException("Trigger " + name + " already exists");
        // The node folder is derived from the full name inside the package.
        File dir = pkg.getStore().getNodePath(NSName.create(name));
        dir.mkdirs();
        // The node record is the pipeline fields without triggerName and packageName, plus the
        // node type, the streaming trigger type and enabled "false".
        IDataMap def = messaging.Store.fields(p);
        def.remove("triggerName");
        def.remove("packageName");
        def.put("node_type", NSTrigger.TYPE_KEY);
        def.put(NSTriggerType.KEY_TRIGGER_TYPE, NSTriggerType.STREAMING_TRIGGER);
        def.put("enabled", "false");
        try {
            new XMLCoder(true).writeToFile(new File(dir, PackageStore.NODE_FILE), Values.use(def.getIData()));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public static void deleteTrigger(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        triggers.Node n = triggers.Node.find(NSTriggerType.STREAMING_TRIGGER, p.getAsString("triggerName"));
        if (n == null)
            throw new ServiceException("Trigger " + p.getAsString("triggerName") + " does not exist");
        // The folder is deleted after its node file, and a folder that still holds other files
        // stays in place.
        n.file.delete();
        n.file.getParentFile().delete();
    }

    public static void enableTriggers(IData pipeline) throws ServiceException {
        // The three states map as enable (enabled, not suspended), disable (neither) and suspend
        // (enabled and suspended).
        state(pipeline, true, false, "enabled");
    }

    public static void disableTriggers(IData pipeline) throws ServiceException {
        state(pipeline, false, false, "disabled");
    }

    public static void suspendTriggers(IData pipeline) throws ServiceException {
        state(pipeline, true, true, "suspended");
    }

    /** Sets the state of the triggers of triggerNameList. */
    private static void state(IData pipeline, boolean enabled, boolean suspended, String what) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        List<triggers.Node> nodes = new ArrayList<>();
        // Each listed name may select several nodes, and all of them are gathered before one
        // setState call.
        for (String t : p.getAsStringArray("triggerNameList"))
            nodes.addAll(triggers.Node.select(NSTriggerType.STREAMING_TRIGGER, t));
        triggers.Node.setState(p, nodes, enabled, suspended, what);
    }

    private static List<IData> sources() throws ServiceException {
        return SOURCES.read();
    }

    /**
     * String.valueOf turns a null input into "null", so a null alias or ref matches only a stored
     * "null".
     */
    private static IDataMap find(List<IData> all, String alias, String ref) {
        for (IData s : all) {
            IDataMap m = new IDataMap(s);
            if (String.valueOf(alias).equals(m.getAsString("aliasName")) && String.valueOf(ref).equals(m.getAsString("referenceId")))
                return m;
        }
        return null;
    }

    /** The specification of alias and ref in all; fails when there is none. */
    private static IDataMap existing(List<IData> all, String alias, String ref) throws ServiceException {
        IDataMap s = find(all, alias, ref);
        if (s == null)
            throw new ServiceException("Event specification " + ref + " of alias " + alias + " does not exist");
        return s;
    }
}
