/*
 * Keeps every package by name, along with the set of loaded package names. It loads a package only
 * after loading each package it requires. Around each load and unload it notifies listeners and
 * runs the package's start-up or shutdown services. init must run first, because loadPackage reads
 * the packages directory from the Resources it saves.
 */
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * The packages of the server. At start every directory under packages/ is a package; the enabled
 * ones are loaded after the packages they require: their Java sources compiled when newer than
 * their classes, their nodes put in the namespace, then their start-up services run. Listeners
 * hear of each load and unload.
 */
public final class PackageManager {

    /**
     * A TreeMap, so keys are always walked in name order whatever order directories were found in;
     * wrapped for use from several threads.
     */
    private static final Map<String, Package> packages = Collections.synchronizedMap(new TreeMap<>());
    /**
     * Copy-on-write, so listeners can be added or removed while fire is walking the list.
     */
    private static final List<PackageListener> listeners = new CopyOnWriteArrayList<>();
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<>());
    private static Resources resources;

    private PackageManager() {
    }

    public static void addPackageListener(PackageListener l) {
        listeners.add(l);
    }

    public static void removePackageListener(PackageListener l) {
        listeners.remove(l);
    }

    /** Finds the packages of a server home and loads the enabled ones. */
    public static void init(Resources res) {
        resources = res;
        // Only directories count as packages; listFiles gives null when the directory is missing
        // or unreadable, which is handled below.
        File[] dirs = res.getPackagesDir().listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs)
                packages.put(d.getName(), readPackage(d));
        }
        // Walks a copy of the names instead of the live synchronized key view, which is not safe
        // to iterate without holding the map's lock.
        for (String name : new ArrayList<>(packages.keySet())) {
            if (isEnabled(name))
                load(name, true, new HashSet<>());
        }
    }

    /**
     * A missing manifest gives an empty one; an unreadable one is recorded as an error under the
     * manifest's file name, and the package is still registered with an empty manifest.
     */
    private static Package readPackage(File dir) {
        Package pkg = new Package(dir.getName(), dir);
        File mf = new File(dir, Package.MANIFEST_FILE);
        try {
            pkg.setManifest(mf.isFile() ? new Manifest(new XMLCoder(true).readFromFile(mf)) : new Manifest(new Values()));
        } catch (IOException e) {
            pkg.getState().addError(Package.MANIFEST_FILE, e.getMessage());
            pkg.setManifest(new Manifest(new Values()));
        }
        return pkg;
    }

    public static Package getPackage(String name) {
        // Guarded because a TreeMap with natural ordering throws on a null key.
        return name == null ? null : packages.get(name);
    }

    public static Package[] getAllPackages() {
        // Holds the map's lock so the array is a consistent snapshot.
        synchronized (packages) {
            return packages.values().toArray(new Package[0]);
        }
    }

    public static boolean isEnabled(String name) {
        Package p = getPackage(name);
        return p != null && p.isEnabled();
    }

    public static boolean isLoaded(String name) {
        return loaded.contains(name);
    }

    public static Manifest getManifest(String name) {
        Package p = getPackage(name);
        return p == null ? null : p.getManifest();
    }

    /**
     * Loads a package again from its directory (reading a new one), its required packages first.
     * @return true when it loaded without errors
     */
    public static boolean loadPackage(String name, boolean runStartup) {
        // The runStartup flag also decides whether the old copy's shutdown services run.
        if (isLoaded(name))
            unloadPackage(name, runStartup);
        File dir = new File(resources.getPackagesDir(), name);
        if (!dir.isDirectory())
            return false;
        // A fresh Package replaces the old one, so manifest edits, state and class loader all
        // start anew.
        packages.put(name, readPackage(dir));
        return load(name, runStartup, new HashSet<>());
    }

    /**
     * path holds the packages on the current chain of requirements. If A requires B and B requires
     * A, load(A) adds A, load(B) adds B, and load(A) again fails to add A. A gets the circular
     * error and returns false, B then records A as not loaded, and A in turn records B.
     */
    private static boolean load(String name, boolean runStartup, Set<String> path) {
        Package pkg = getPackage(name);
        if (pkg == null || isLoaded(name))
            return pkg != null;
        if (!path.add(name)) {
            pkg.getState().addError(name, "Circular package dependency");
            return false;
        }
        // Required packages load first, so their nodes, listeners and start-up services come
        // before this package's.
        String[] req = pkg.getManifest().getRequiredPackageNames();
        if (req != null) {
            for (String r : req) {
                if (!isEnabled(r) || !load(r, runStartup, path)) {
                    pkg.getState().addError(name, "Required package " + r + " is not loaded");
                    JournalLogger.logError(2, 13, "Package " + name + " not loaded: it requires " + r);
                    return false;
                }
            }
        }
        // preload fires only once every requirement is in place; a package stopped by a
        // requirement fires no events at all.
        fire(name, true, true);
        compileSources(pkg);
        loadNodes(pkg, pkg.getStore().getNSDir());
        // Marked loaded even when compiling or some nodes failed; those failures show up only in
        // the false return value and in the state's errors.
        loaded.add(name);
        JournalLogger.logInfo(3, 13, "Package " + name + " loaded (" + Collections.list(pkg.getState().getLoaded()).size()
            + " nodes, " + pkg.getState().getLoadErrorCount() + " errors)");
        // Start-up services run after the nodes are in the namespace, so they can call this
        // package's own services.
        if (runStartup)
            runServices(pkg.getManifest().getStartupServices());
        fire(name, false, true);
        return pkg.getState().getLoadErrorCount() == 0;
    }

    /** Loads the named nodes of a package again from their definitions. */
    public static void loadPackagePartial(String name, NSName[] nodes) {
        // Names whose directory has no node.ndf are skipped without an error.
        Package pkg = getPackage(name);
        if (pkg == null || nodes == null)
            return;
        for (NSName n : nodes) {
            File dir = pkg.getStore().getNodePath(n);
            if (new File(dir, PackageStore.NODE_FILE).isFile())
                loadNode(pkg, dir);
        }
    }

    /** Runs the package's shutdown services and takes its nodes out of the namespace. */
    public static void unloadPackage(String name, boolean runShutdown) {
        Package pkg = getPackage(name);
        if (pkg == null || !isLoaded(name))
            return;
        // Shutdown services run while the package's nodes are still in the namespace; the nodes,
        // state and class loader go only afterwards.
        fire(name, true, false);
        if (runShutdown)
            runServices(pkg.getManifest().getShutdownServices());
        Namespace.current().removePackageNodes(pkg);
        pkg.getState().clear();
        pkg.resetClassLoader();
        loaded.remove(name);
        fire(name, false, false);
    }

    /** Unloads a package and forgets it (its directory is going away). */
    public static void removePackage(String name) {
        // Shutdown services run as in any unload before the entry is dropped.
        unloadPackage(name, true);
        packages.remove(name);
    }

    /** Unloads every package, in the reverse order of their names. */
    public static void shutdown() {
        List<String> names = new ArrayList<>(packages.keySet());
        Collections.reverse(names);
        for (String n : names)
            unloadPackage(n, true);
    }

    /**
     * pre together with load selects one of the four listener calls. A listener that throws is
     * logged and skipped, and neither the other listeners nor the load or unload stop.
     */
    private static void fire(String pkg, boolean pre, boolean load) {
        for (PackageListener l : listeners) {
            try {
                if (load) {
                    if (pre) l.preload(pkg); else l.postload(pkg);
                } else {
                    if (pre) l.preunload(pkg); else l.postunload(pkg);
                }
            } catch (Exception e) {
                Server.logError(e);
            }
        }
    }

    /**
     * Each name is converted with String.valueOf and invoked with an empty IData; a failing
     * service is logged and the rest still run.
     */
    private static void runServices(List<?> names) {
        if (names == null)
            return;
        for (Object n : names) {
            try {
                Service.doInvoke(NSName.create(String.valueOf(n)), IDataFactory.create());
            } catch (Exception e) {
                JournalLogger.logError(4, 13, "Service " + n + " failed: " + e);
            }
        }
    }

    /** Walks a directory of the package's ns/ tree, loading each node defined there. */
    private static void loadNodes(Package pkg, File dir) {
        // Directories are sorted and a parent is loaded before its children, so a folder is in the
        // namespace before the nodes inside it. The walk goes on below a directory whether or not
        // it defines a node.
        File[] subs = dir.listFiles(File::isDirectory);
        if (subs == null)
            return;
        Arrays.sort(subs);
        for (File d : subs) {
            if (new File(d, PackageStore.NODE_FILE).isFile())
                loadNode(pkg, d);
            loadNodes(pkg, d);
        }
    }

    private static void loadNode(Package pkg, File dir) {
        // ns/a/b/c becomes "a.b.c".
        String path = pkg.getStore().getNSDir().toPath().relativize(dir.toPath()).toString().replace(File.separatorChar, '.');
        try {
            File ndf = new File(dir, PackageStore.NODE_FILE);
            // The node file is read with the binary coder when a node.bin sits beside it, else as
            // XML.
            Values def = new File(dir, "node.bin").exists() ? Values.use(new IDataBinCoder().readFromFile(ndf))
                : new XMLCoder(true).readFromFile(ndf);
            String type = def.getString(NSNode.KEY_TYPE);
            String stored = def.getString(NSNode.KEY_NSNAME);
            Namespace ns = Namespace.current();
            // Interface nodes are folders; "a.b.c" stays a folder name with no colon.
            if ("interface".equals(type)) {
                NSName name = NSName.create(stored != null ? stored : path);
                ns.makeFolder(name, pkg).setComment(def.getString(NSNode.KEY_COMMENT));
                pkg.getState().addLoaded(name.getFullName());
                return;
            }
            int dot = path.lastIndexOf('.');
            // A name stored in the definition wins; otherwise the last dot becomes the colon, so
            // "a.b.c" gives "a.b:c" and a top-level "c" stays "c".
            NSName name = NSName.create(stored != null ? stored : dot < 0 ? path : path.substring(0, dot) + ":" + path.substring(dot + 1));
            NSNode node;
            if ("service".equals(type)) {
                // Only flow and Java services are built here; any other service type is an error
                // for this node.
                NSServiceType st = NSServiceType.create(def);
                if (st.isFlowService())
                    node = new FlowSvcImpl(pkg, name, def);
                else if (!st.isJavaService())
                    throw new ServiceException("Services of type " + st.getType() + " are not supported");
                else
                    node = new JavaService(ns, def);
            } else {
                // Every other node type needs a factory registered under its type name.
                NodeFactory f = NodeMaster.getFactory(type);
                if (f == null)
                    throw new ServiceException("No factory for nodes of type " + type);
                node = f.createFromNodeDef(pkg, name, def);
                if (node == null)
                    throw new ServiceException("Definition makes no node");
            }
            // Package and name are set whatever the constructor or factory gave.
            node.setPackage(pkg);
            node.setNSName(name);
            ns.putNode(node);
            pkg.getState().addLoaded(name.getFullName());
        } catch (Exception e) {
            pkg.getState().addError(path, e.toString());
            JournalLogger.logError(5, 13, "Node " + path + " of package " + pkg.getName() + " not loaded: " + e);
        }
    }

    /** Compiles the Java sources of code/source whose classes are missing or older. */
    private static void compileSources(Package pkg) {
        File code = new File(pkg.getStore().getPackageDir(), "code");
        File src = new File(code, "source");
        File classes = new File(code, "classes");
        List<String> stale = new ArrayList<>();
        // Nothing happens when there are no stale sources, or no code/source directory at all.
        collectStale(src, src, classes, stale);
        if (stale.isEmpty())
            return;
        // Null when the runtime has no compiler, as on a bare JRE.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            pkg.getState().addError("code/source", "No Java compiler in this runtime");
            return;
        }
        // The output directory must exist before it is passed to -d.
        classes.mkdirs();
        // The server's own classes, wherever they were loaded from, and the application class path.
        StringBuilder cp = new StringBuilder(classes.getPath());
        // Each class's code-source location is added. A class with no location, which makes a
        // lookup throw, is simply skipped.
        for (Class<?> c : new Class<?>[] { PackageManager.class, com.wm.data.IData.class }) {
            try {
                cp.append(File.pathSeparator).append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
            } catch (Exception e) {
                // no location to add
            }
        }
        cp.append(File.pathSeparator).append(System.getProperty("java.class.path"));
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-encoding", "UTF-8", "-d", classes.getPath(),
            "-cp", cp.toString()));
        args.addAll(stale);
        // With null streams the compiler writes to the standard streams; any non-zero result is
        // recorded as a single error for code/source.
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0)
            pkg.getState().addError("code/source", "Compiling the package's Java sources failed");
    }

    /**
     * Only the stale files are passed to the compiler, not the whole tree. For
     * code/source/com/x/A.java, rel is "com/x/A.java", dropping its five ".java" characters gives
     * code/classes/com/x/A.class, and the source is stale when that file is missing or older.
     */
    private static void collectStale(File root, File dir, File classes, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                collectStale(root, f, classes, out);
            } else if (f.getName().endsWith(".java")) {
                String rel = root.toPath().relativize(f.toPath()).toString();
                File cls = new File(classes, rel.substring(0, rel.length() - 5) + ".class");
                if (!cls.isFile() || cls.lastModified() < f.lastModified())
                    out.add(f.getPath());
            }
        }
    }
}
