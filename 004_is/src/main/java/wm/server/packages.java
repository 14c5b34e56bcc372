package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.packages: the packages under packages/
 * over PackageManager, their enabled flag kept in each package's manifest.v3. The change services
 * answer code ("0", or "-1" on failure), status and message.
 */
public final class packages {

    private packages() {
    }

    /** The known packages (packages, Values), each with name, enabled and loaded. */
    public static void packageList(IData pipeline) {
        List<Values> list = new ArrayList<>();
        for (Package p : PackageManager.getAllPackages()) {
            list.add(Values.use(IDataFactory.create(new Object[][] { { "name", p.getName() },
                { "enabled", String.valueOf(p.isEnabled()) }, { "loaded", String.valueOf(PackageManager.isLoaded(p.getName())) } })));
        }
        new IDataMap(pipeline).put("packages", list.toArray(new Values[0]));
    }

    /** What the manifest and the last load say of the package named by package, and its services. */
    public static void packageInfo(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        Package pkg = PackageManager.getPackage(name);
        if (pkg == null) {
            answer(p, false, "Package " + name + " does not exist.");
            return;
        }
        Manifest mf = pkg.getManifest();
        Values props = mf.getProperties();
        p.put("enabled", Boolean.valueOf(pkg.isEnabled()));
        p.put("loadok", String.valueOf(Collections.list(pkg.getState().getLoaded()).size()));
        p.put("loaderr", String.valueOf(pkg.getState().getLoadErrorCount()));
        p.put("startupServices", strings(mf.getStartupServices()));
        p.put("shutdownServices", strings(mf.getShutdownServices()));
        p.put("replicationServices", strings(mf.getReplicationServices()));
        p.put("version", mf.getVersion());
        for (String key : new String[] { "build", "description", "patch_nums", "jvm_version", "publisher", "time", "target_server_version" })
            p.put(key, props == null ? null : props.getString(key));
        p.put("listACL", mf.getBrowseAcl());
        String[] required = mf.getRequiredPackageNames();
        p.put("predecessors", String.join(",", required == null ? new String[0] : required));
        List<String> dependents = new ArrayList<>();
        for (Package other : PackageManager.getAllPackages()) {
            String[] req = other.getManifest().getRequiredPackageNames();
            if (req != null && Arrays.asList(req).contains(name))
                dependents.add(other.getName());
        }
        p.put("successors", String.join(",", dependents));
        p.put("notLoaded", PackageManager.isLoaded(name) ? null : "true");
        List<String> services = new ArrayList<>();
        for (com.wm.lang.ns.NSNode n : com.wm.app.b2b.server.ns.Namespace.current().getNodes(pkg)) {
            if (n instanceof com.wm.app.b2b.server.BaseService)
                services.add(n.getNSName().getFullName());
        }
        p.put("services", services.toArray(new String[0]));
        answer(p, true, "Package " + name + " information");
    }

    /** Marks the package enabled in its manifest and loads it. */
    public static void packageEnable(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        if (setEnabled(p, name, true)) {
            boolean ok = PackageManager.loadPackage(name, true);
            answer(p, ok, ok ? "Package " + name + " enabled." : "Package " + name + " enabled with load errors.");
        }
    }

    /** Unloads the package and marks it disabled in its manifest. */
    public static void packageDisable(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        if (PackageManager.getPackage(name) != null)
            PackageManager.unloadPackage(name, true);
        if (setEnabled(p, name, false))
            answer(p, true, "Package " + name + " disabled.");
    }

    /** Loads an enabled package again from its directory. */
    public static void packageReload(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        if (PackageManager.getPackage(name) == null) {
            answer(p, false, "Package " + name + " does not exist.");
        } else if (!PackageManager.isEnabled(name)) {
            answer(p, false, "Package " + name + " is disabled.");
        } else {
            boolean ok = PackageManager.loadPackage(name, true);
            answer(p, ok, ok ? "Package " + name + " reloaded." : "Package " + name + " reloaded with load errors.");
        }
    }

    /** Makes the directory of a new package (manifest.v3, ns, code, pub), not yet active. */
    public static void packageCreate(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        File dir = dir(name);
        if (!Package.validatePackageName(name)) {
            answer(p, false, "Invalid package name " + name);
        } else if (dir.exists() || PackageManager.getPackage(name) != null) {
            answer(p, false, "Package " + name + " already exists");
        } else {
            for (String sub : new String[] { "ns", "code/source", "code/classes", "code/jars", "pub", "config" })
                new File(dir, sub).mkdirs();
            Manifest mf = new Manifest();
            mf.setVersion("1.0");
            new XMLCoder(true).writeToFile(new File(dir, Package.MANIFEST_FILE), mf.getValues());
            answer(p, true, "Package " + name + " created.");
        }
    }

    /** The package directories under packages/ that the server does not know yet (inactive). */
    public static void packageListInactive(IData pipeline) {
        List<String> inactive = new ArrayList<>();
        File[] dirs = Server.getResources().getPackagesDir().listFiles(File::isDirectory);
        if (dirs != null) {
            for (File d : dirs) {
                if (PackageManager.getPackage(d.getName()) == null)
                    inactive.add(d.getName());
            }
        }
        Collections.sort(inactive);
        new IDataMap(pipeline).put("inactive", inactive.toArray(new String[0]));
    }

    /** Makes an inactive package known to the server and loads it. */
    public static void packageActivate(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        if (!dir(name).isDirectory()) {
            answer(p, false, "Package " + name + " does not exist.");
        } else {
            boolean ok = PackageManager.loadPackage(name, true);
            answer(p, ok, ok ? "Package " + name + " activated." : "Package " + name + " activated with load errors.");
        }
    }

    /** Unloads the package and deletes its directory. */
    public static void packageDelete(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        Package pkg = PackageManager.getPackage(name);
        if (pkg == null) {
            answer(p, false, "Package " + name + " does not exist.");
            return;
        }
        if (pkg.isSystemPackage()) {
            answer(p, false, "Package " + name + " is a system package.");
            return;
        }
        PackageManager.removePackage(name);
        try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(pkg.getStore().getPackageDir().toPath())) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) walk.sorted(Collections.reverseOrder())::iterator)
                java.nio.file.Files.delete(f);
        }
        answer(p, true, "Package " + name + " deleted.");
    }

    private static boolean setEnabled(IDataMap p, String name, boolean enabled) {
        Package pkg = PackageManager.getPackage(name);
        if (pkg == null) {
            answer(p, false, "Package " + name + " does not exist.");
            return false;
        }
        pkg.getManifest().setEnabled(enabled);
        try {
            new XMLCoder(true).writeToFile(new File(pkg.getStore().getPackageDir(), Package.MANIFEST_FILE), pkg.getManifest().getValues());
        } catch (IOException e) {
            answer(p, false, "Could not write the manifest of " + name + ": " + e.getMessage());
            return false;
        }
        return true;
    }

    private static File dir(String name) {
        return new File(Server.getResources().getPackagesDir(), name == null ? "" : name);
    }

    private static String[] strings(List<?> list) {
        if (list == null)
            return new String[0];
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = String.valueOf(list.get(i));
        return out;
    }

    private static void answer(IDataMap p, boolean ok, String message) {
        p.put("code", ok ? "0" : "-1");
        p.put("status", ok ? "success" : "failure");
        p.put("message", message);
    }
}
