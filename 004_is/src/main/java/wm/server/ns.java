package wm.server;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.NodeFactory;
import com.wm.app.b2b.server.NodeMaster;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Interface;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * The server's built-in services of the folder wm.server.ns: the namespace as a client reads and changes it
 * (NSQuery). A node goes out as its definition (getValues); in a node list its node_type is the
 * NSType itself.
 */
public final class ns {

    private ns() {
    }

    /** The node named by name under node; no node entry when there is none. */
    public static void getNode(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        NSNode node = node(IDataUtil.get(c, "name"));
        if (node != null)
            IDataUtil.put(c, "node", node);
        c.destroy();
    }

    /**
     * The nodes in the folder named by interface (the top folder when it is absent), only those of
     * package and of the types of filter when they are given, under nodes.
     */
    public static void getNodes(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        NSNode[] nodes = children(c);
        IDataUtil.put(c, "nodes", nodes == null ? new NSNode[0] : nodes);
        c.destroy();
    }

    /** As getNodes, under nodeList, each node's node_type being its NSType. */
    public static void getNodeList(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        NSNode[] nodes = children(c);
        Values[] out = new Values[nodes == null ? 0 : nodes.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = nodes[i].getValues();
            out[i].put(NSNode.KEY_TYPE, nodes[i].getNodeTypeObj());
        }
        IDataUtil.put(c, "nodeList", out);
        c.destroy();
    }

    /** status "true" when the node named by service exists, else "false". */
    public static void nodeExists(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        IDataUtil.put(c, "status", String.valueOf(node(IDataUtil.get(c, "service")) != null));
        c.destroy();
    }

    /** The enabled packages, each as pkg_name and pkg_type, under packages. */
    public static void getEnabledPackages(IData pipeline) {
        List<Values> out = new ArrayList<>();
        for (NSPackage p : PackageManager.getAllPackages()) {
            if (PackageManager.isEnabled(p.getName()))
                out.add(p.getValues());
        }
        IDataCursor c = pipeline.getCursor();
        IDataUtil.put(c, "packages", out.toArray(new Values[0]));
        c.destroy();
    }

    /**
     * Makes the node of the definition in the pipeline (node_nsName, node_pkg, node_type and the
     * keys of its type): a document type ("record"), a folder, a flow service or a node of a registered node type. It is
     * saved in its package and put in the namespace, in place of a node of the same name.
     */
    public static void makeNode(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        NSName name = NSName.create(IDataUtil.getString(c, NSNode.KEY_NSNAME));
        Package pkg = PackageManager.getPackage(IDataUtil.getString(c, NSNode.KEY_PKG));
        String type = IDataUtil.getString(c, NSNode.KEY_TYPE);
        c.destroy();
        if (name == null || pkg == null)
            throw new ServiceException("makeNode needs node_nsName and a loaded package in node_pkg");
        NodeFactory factory = NodeMaster.getFactory(type);
        NSNode node = NSInterface.TYPE_KEY.equals(type) ? new Interface(name)
            : "service".equals(type) && NSServiceType.SVC_FLOW.equals(IDataUtil.getString(pipeline.getCursor(), "svc_type"))
                ? new FlowSvcImpl(pkg, name, Values.use(pipeline))
            : factory == null ? null : factory.createFromNodeDef(pkg, name, Values.use(pipeline));
        if (node == null)
            throw new ServiceException("Cannot make a node of type " + type);
        node.setNSName(name);
        node.setPackage(pkg);
        NSFacade.saveNewNSNode(node);
    }

    /** Removes the node named by node_nsName, with all it holds, from the namespace and its package. */
    public static void deleteNode(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        String name = IDataUtil.getString(c, NSNode.KEY_NSNAME);
        c.destroy();
        NSNode node = node(name);
        if (node == null)
            throw new ServiceException("No node " + name);
        NSFacade.deleteNSNode(node);
    }

    /**
     * Saves the definition in the pipeline (node_nsName and the keys of its type) over the node of
     * that name, or makes the node when there is none.
     */
    public static void putNode(IData pipeline) throws Exception {
        NSNode node = node(IDataUtil.getString(pipeline.getCursor(), NSNode.KEY_NSNAME));
        if (node == null) {
            makeNode(pipeline);
            return;
        }
        node.setValues(Values.use(pipeline));
        NSFacade.updateNSNode(node);
    }

    /**
     * Gives the node named by name its own execute (acl), read, write and list (browseaclgroup)
     * access lists; an inh... flag true, or an empty list name, makes it inherit that list again.
     */
    public static void setACLInfo(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        String name = IDataUtil.getString(c, "name");
        if (node(name) == null)
            throw new ServiceException("No node " + name);
        String[][] kinds = { { "acl", ACLManager.KEY_EXECUTE }, { "readaclgroup", ACLManager.KEY_READ },
            { "writeaclgroup", ACLManager.KEY_WRITE }, { "browseaclgroup", ACLManager.KEY_BROWSE } };
        for (String[] k : kinds) {
            Object acl = IDataUtil.get(c, k[0]);
            boolean inherit = Boolean.parseBoolean(String.valueOf(IDataUtil.get(c, "inh" + k[1])));
            if (acl != null || inherit)
                ACLManager.setAclGroup(name, k[1], inherit || "".equals(acl) ? null : acl.toString());
        }
        c.destroy();
        ACLManager.save();
    }

    /**
     * Copies the node named by source (a folder with all it holds) to the name target in the package
     * targetpkg.
     */
    public static void copyNode(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        String source = IDataUtil.getString(c, "source");
        String target = IDataUtil.getString(c, "target");
        String pkg = IDataUtil.getString(c, "targetpkg");
        c.destroy();
        NSNode node = node(source);
        if (node == null)
            throw new ServiceException("No node " + source);
        copy(node, source, target, pkg);
    }

    /** Copies the node named by source as copyNode does, then deletes it (under the same name, only its files in its old package). */
    public static void moveNode(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        String source = IDataUtil.getString(c, "source");
        String target = IDataUtil.getString(c, "target");
        String pkg = IDataUtil.getString(c, "targetpkg");
        c.destroy();
        NSNode node = node(source);
        copyNode(pipeline);
        if (!source.equals(target))
            NSFacade.deleteNSNode(node(source));
        else if (node.getPackage() != null && !node.getPackage().getName().equals(pkg))
            org.apache.commons.io.FileUtils.deleteDirectory(((Package) node.getPackage()).getStore().getNodePath(node.getNSName()));
    }

    /** The files of the node nodename in the package pkgname (a folder with all it holds), zipped, under zipdata. */
    public static void exportNode(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        NSNode node = node(IDataUtil.getString(c, "nodename"));
        Package pkg = PackageManager.getPackage(IDataUtil.getString(c, "pkgname"));
        if (node == null || pkg == null)
            throw new ServiceException("No node " + IDataUtil.getString(c, "nodename") + " in package " + IDataUtil.getString(c, "pkgname"));
        IDataUtil.put(c, "zipdata", zip(pkg.getStore().getPackageDir(), pkg.getStore().getNodePath(node.getNSName())));
        c.destroy();
    }

    /** The files of the package pkgname, zipped, under zipdata. */
    public static void exportPackage(IData pipeline) throws Exception {
        IDataCursor c = pipeline.getCursor();
        Package pkg = PackageManager.getPackage(IDataUtil.getString(c, "pkgname"));
        if (pkg == null)
            throw new ServiceException("No package " + IDataUtil.getString(c, "pkgname"));
        IDataUtil.put(c, "zipdata", zip(pkg.getStore().getPackageDir(), pkg.getStore().getPackageDir()));
        c.destroy();
    }

    /** The folder wm.server.ns.dependency: what nodes refer to and which nodes use them (read from the nodes' files, flow.xml and node.ndf), and moves of several nodes. */
    public static final class dependency {

        private dependency() {
        }

        /** The nodes that the node named by node refers to (its files' references and its dependencies), under referenced/reference, each by name. */
        public static void getReferenced(IData pipeline) throws Exception {
            IDataCursor c = pipeline.getCursor();
            NSNode node = node(IDataUtil.get(c, "node"));
            if (node == null)
                throw new ServiceException("No node " + IDataUtil.get(c, "node"));
            List<String> names = references(node.getPackage() == null ? null : node.getPackage().getName(), node.getNSName().getFullName(), texts());
            for (com.wm.lang.ns.NSReference r : node.getDependencies()) {
                if (!names.contains(r.getName().getFullName()))
                    names.add(r.getName().getFullName());
            }
            List<IData> refs = new ArrayList<>();
            for (String name : names)
                refs.add(com.wm.data.IDataFactory.create(new Object[][] { { "name", name } }));
            IDataUtil.put(c, "referenced", com.wm.data.IDataFactory.create(new Object[][] { { "reference", refs.toArray(new IData[0]) } }));
            c.destroy();
        }

        /** Moves each node of nodes, as moveNode does with the same keys (source, target, targetpkg). */
        public static void moveNodes(IData pipeline) throws Exception {
            for (IData n : nodes(pipeline))
                moveNode(n);
        }

        /**
         * For each of nodes (node, packageName), under results by the node's name, the nodes of all
         * packages that use it (referencedBy, each name as package/node); nodes that none uses are left out.
         */
        public static void getDependents(IData pipeline) throws java.io.IOException {
            IDataCursor c = pipeline.getCursor();
            IData[] nodes = IDataUtil.getIDataArray(c, "nodes");
            java.util.Map<String, String> texts = texts();
            IData results = com.wm.data.IDataFactory.create();
            IDataCursor rc = results.getCursor();
            for (IData n : nodes == null ? new IData[0] : nodes) {
                IDataCursor nc = n.getCursor();
                String node = IDataUtil.getString(nc, "node");
                nc.destroy();
                List<IData> users = new ArrayList<>();
                for (String user : dependents(node, texts))
                    users.add(com.wm.data.IDataFactory.create(new Object[][] { { "name", user } }));
                if (!users.isEmpty())
                    IDataUtil.put(rc, node, com.wm.data.IDataFactory.create(new Object[][] { { "referencedBy", users.toArray(new IData[0]) } }));
            }
            rc.destroy();
            IDataUtil.put(c, "results", results);
            c.destroy();
        }

        /** The text of the files of every node of the packages, by package/node. */
        public static java.util.Map<String, String> texts() throws java.io.IOException {
            java.util.Map<String, String> texts = new java.util.TreeMap<>();
            for (Package p : PackageManager.getAllPackages()) {
                java.nio.file.Path ns = p.getStore().getNSDir().toPath();
                if (!java.nio.file.Files.isDirectory(ns))
                    continue;
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(ns)) {
                    for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator) {
                        String node = ns.relativize(f.getParent()).toString().replace(java.io.File.separatorChar, '.');
                        int last = node.lastIndexOf('.');
                        node = p.getName() + "/" + (last < 0 ? node : node.substring(0, last) + ":" + node.substring(last + 1));
                        texts.merge(node, new String(java.nio.file.Files.readAllBytes(f), java.nio.charset.StandardCharsets.UTF_8), String::concat);
                    }
                }
            }
            return texts;
        }

        /** The nodes (package/node) whose files name node, as an attribute ("node") or an element value (>node<). */
        public static List<String> dependents(String node, java.util.Map<String, String> texts) {
            List<String> users = new ArrayList<>();
            texts.forEach((user, text) -> {
                if (!user.endsWith("/" + node) && (text.contains("\"" + node + "\"") || text.contains(">" + node + "<")))
                    users.add(user);
            });
            return users;
        }

        /** The services invoked and the document types and nodes (nsName, serviceName) referred to in the files of the package's node. */
        public static List<String> references(String pkg, String node, java.util.Map<String, String> texts) {
            List<String> refs = new ArrayList<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:SERVICE=\"|\"(?:rec_ref|nsName|serviceName)\">)([^\"<]+)").matcher(texts.getOrDefault(pkg + "/" + node, ""));
            while (m.find()) {
                if (!refs.contains(m.group(1)) && !m.group(1).equals(node))
                    refs.add(m.group(1));
            }
            return refs;
        }
    }

    /** The entries of nodes in the pipeline (none when absent). */
    static IData[] nodes(IData pipeline) {
        IData[] nodes = IDataUtil.getIDataArray(pipeline.getCursor(), "nodes");
        return nodes == null ? new IData[0] : nodes;
    }

    private static void copy(NSNode node, String source, String target, String pkg) throws Exception {
        Values def = node.getValues();
        def.put(NSNode.KEY_NSNAME, target + node.getNSName().getFullName().substring(source.length()));
        def.put(NSNode.KEY_PKG, pkg);
        makeNode(def);
        if (node instanceof NSInterface) {
            for (NSNode child : ((NSInterface) node).getNodes())
                copy(child, source, target, pkg);
        }
    }

    /** The files under dir, named in the zip by their path below base. */
    private static byte[] zip(File base, File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String prefix = base.toPath().relativize(dir.toPath()).toString().replace(File.separatorChar, '/');
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            replicator.zip(base, zip, f -> prefix.isEmpty() || f.startsWith(prefix + "/"));
        }
        return out.toByteArray();
    }

    private static NSNode node(Object name) {
        return name == null ? null : Namespace.current().getNode(NSName.create(name.toString()));
    }

    private static NSNode[] children(IDataCursor c) {
        Object ifc = IDataUtil.get(c, "interface");
        NSNode folder = ifc == null ? Namespace.current().getRootNode() : node(ifc);
        if (!(folder instanceof NSInterface))
            return null;
        String pkgName = IDataUtil.getString(c, "package");
        NSPackage pkg = pkgName == null ? null : PackageManager.getPackage(pkgName);
        if (pkgName != null && pkg == null)
            return new NSNode[0];
        Object filter = IDataUtil.get(c, "filter");
        return ((NSInterface) folder).getNodes(pkg, filter instanceof NSType[] ? (NSType[]) filter : null);
    }
}
