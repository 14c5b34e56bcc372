package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.PackageStore;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.triggers: the messaging triggers. A trigger
 * is a node of its package (ns/.../node.ndf, node_type webMethods/trigger, trigger_type naming its
 * kind); its run state (enabled, suspended) is kept in that definition.
 */
public final class triggers {

    private triggers() {
    }

    /**
     * triggers: the broker trigger named by triggerName (all when none), each with name, its retrievalState and processingState,
     * and the maxConcurrentThreads of its loaded node as maxExecutionThreads.
     */
    public static void getTriggerReport(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        List<IData> list = new ArrayList<>();
        for (Node n : Node.select(NSTriggerType.BROKER_TRIGGER, name == null ? "all" : name)) {
            IDataMap r = n.report();
            r.remove("node_nsName");
            r.put("name", n.name);
            r.put("retrievalState", n.suspended("retrieval") ? "suspended" : "active");
            r.put("processingState", n.suspended("processing") ? "suspended" : "active");
            NSNode node = Namespace.current().getNode(n.name);
            if (node instanceof NSTrigger)
                r.put("maxExecutionThreads", new IDataMap(new IDataMap(node.getAsData()).getAsIData(NSTrigger.KEY_TRIGGER)).getAsString("maxConcurrentThreads"));
            list.add(r.getIData());
        }
        if (name != null && list.isEmpty())
            list.add(new IDataMap("message", "Trigger " + name + " does not exist").getIData());
        p.put("triggers", list.toArray(new IData[0]));
    }

    /** Sets the retrieval and processing suspension (retrievalSuspend, processingSuspend: true, false or ignore) of the trigger, or of all. */
    public static void suspendTrigger(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("triggerName");
        List<Node> nodes = Node.select(NSTriggerType.BROKER_TRIGGER, name);
        if (nodes.isEmpty()) {
            messaging.Store.fail(p, "Trigger " + name + " does not exist");
            return;
        }
        for (Node n : nodes) {
            for (String what : new String[] { "retrieval", "processing" }) {
                String v = p.getAsString(what + "Suspend");
                if ("true".equals(v) || "false".equals(v))
                    n.def.put(what + "Suspended", v);
            }
            n.save();
        }
        p.put("message", nodes.size() == 1 ? "Trigger " + name + " updated" : nodes.size() + " triggers updated");
    }

    /** One trigger definition of a package. */
    static final class Node {
        final File file;
        final String name;
        final String pkg;
        final IDataMap def;

        private Node(File file, String name, String pkg, IDataMap def) {
            this.file = file;
            this.name = name;
            this.pkg = pkg;
            this.def = def;
        }

        /** The triggers of the kind, in the enabled packages. */
        static List<Node> all(String triggerType) {
            List<Node> out = new ArrayList<>();
            for (Package pk : PackageManager.getAllPackages())
                if (pk.isEnabled())
                    scan(pk, pk.getStore().getNSDir(), triggerType, out);
            return out;
        }

        private static void scan(Package pk, File dir, String triggerType, List<Node> out) {
            File[] subs = dir.listFiles(File::isDirectory);
            if (subs == null)
                return;
            for (File d : subs) {
                File ndf = new File(d, PackageStore.NODE_FILE);
                if (ndf.isFile()) {
                    try {
                        IDataMap def = new IDataMap(new XMLCoder(true).readFromFile(ndf));
                        if (NSTrigger.TYPE_KEY.equals(def.getAsString("node_type")) && triggerType.equals(def.getAsString(NSTriggerType.KEY_TRIGGER_TYPE))) {
                            String path = pk.getStore().getNSDir().toPath().relativize(d.toPath()).toString().replace(File.separatorChar, '.');
                            int dot = path.lastIndexOf('.');
                            out.add(new Node(ndf, dot < 0 ? path : path.substring(0, dot) + ":" + path.substring(dot + 1), pk.getName(), def));
                        }
                    } catch (IOException e) {
                        // not a readable definition: not a trigger
                    }
                }
                scan(pk, d, triggerType, out);
            }
        }

        static Node find(String triggerType, String name) throws ServiceException {
            for (Node n : all(triggerType)) {
                if (n.name.equals(name))
                    return n;
            }
            return null;
        }

        /** triggerDataList: node_nsName of each trigger of the kind. */
        static IData[] names(String triggerType) throws ServiceException {
            List<IData> list = new ArrayList<>();
            for (Node n : all(triggerType))
                list.add(new IDataMap("node_nsName", n.name).getIData());
            return list.toArray(new IData[0]);
        }

        /** The named triggers, or all of the kind when the name is "all". */
        static List<Node> select(String triggerType, String name) throws ServiceException {
            List<Node> out = new ArrayList<>();
            for (Node n : all(triggerType)) {
                if ("all".equals(name) || n.name.equals(name))
                    out.add(n);
            }
            return out;
        }

        boolean enabled() {
            return !"false".equals(def.getAsString("enabled"));
        }

        boolean suspended(String what) {
            return "true".equals(def.getAsString(what + "Suspended"));
        }

        /** The definition with node_nsName and node_pkg. */
        IDataMap report() {
            IDataMap r = new IDataMap();
            messaging.Store.copy(def, r);
            r.remove("node_type");
            r.put("node_nsName", name);
            r.put("node_pkg", pkg);
            return r;
        }

        void save() throws ServiceException {
            try {
                new XMLCoder(true).writeToFile(file, Values.use(def.getIData()));
            } catch (IOException e) {
                throw new ServiceException(e);
            }
        }

        /** Whether a trigger of the type uses the connection alias (aliasName). */
        static boolean usesAlias(String triggerType, String alias) {
            for (Node n : all(triggerType)) {
                if (alias.equals(n.def.getAsString("aliasName")))
                    return true;
            }
            return false;
        }

        /** Sets enabled and suspended of the triggers and saves them; the message names how many. */
        static void setState(IDataMap p, List<Node> nodes, boolean enabled, boolean suspended, String what) throws ServiceException {
            if (nodes.isEmpty()) {
                messaging.Store.fail(p, "Trigger " + p.getAsString("triggerName") + " does not exist");
                return;
            }
            for (Node n : nodes) {
                n.def.put("enabled", String.valueOf(enabled));
                n.def.put("suspended", String.valueOf(suspended));
                n.save();
            }
            p.put("message", nodes.size() == 1 ? "Trigger " + nodes.get(0).name + " " + what : nodes.size() + " triggers " + what);
        }
    }
}
