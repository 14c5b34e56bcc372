/*
 * Administers the server's packages: it lists and inspects them, enables, disables, reloads,
 * creates, activates, deletes, installs and recovers them, and manages their jars and manifest
 * settings. Each service wraps the pipeline in an IDataMap, reads the package or file name, acts
 * through PackageManager and the file system, and writes its results back into that same pipeline.
 * The enabled flag and the package settings are kept by changing the in-memory Manifest and then
 * rewriting manifest.v3 with XMLCoder. packageDelete can move a package to replicate/salvage,
 * where packageListRecoverable and packageRecover find it again. packageInstall reads from
 * replicate/inbound and can archive the old copy to replicate/archive.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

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
            // enabled comes from the package and loaded from PackageManager, so the two flags are
            // read separately and can differ; both are stored as "true" or "false" strings.
            list.add(Values.use(IDataFactory.create(new Object[][] { { "name", p.getName() },
                { "enabled", String.valueOf(p.isEnabled()) }, { "loaded", String.valueOf(PackageManager.isLoaded(p.getName())) } })));
        }
        // With no packages the key still holds an empty array rather than being absent.
        new IDataMap(pipeline).put("packages", list.toArray(new Values[0]));
    }

    /** What the manifest and the last load say of the package named by package, and its services. */
    public static void packageInfo(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        Package pkg = PackageManager.getPackage(name);
        // For an unknown package only code, status and message are set, with code "-1".
        if (pkg == null) {
            answer(p, false, "Package " + name + " does not exist.");
            return;
        }
        Manifest mf = pkg.getManifest();
        Values props = mf.getProperties();
        p.put("enabled", Boolean.valueOf(pkg.isEnabled()));
        // Collections.list drains the enumeration of loaded entries so that it can be counted;
        // both counts go out as strings.
        p.put("loadok", String.valueOf(Collections.list(pkg.getState().getLoaded()).size()));
        p.put("loaderr", String.valueOf(pkg.getState().getLoadErrorCount()));
        p.put("startupServices", strings(mf.getStartupServices()));
        p.put("shutdownServices", strings(mf.getShutdownServices()));
        p.put("replicationServices", strings(mf.getReplicationServices()));
        p.put("version", mf.getVersion());
        // Each property is copied as a string, and every one is null when the manifest has no
        // property set.
        for (String key : new String[] { "build", "description", "patch_nums", "jvm_version", "publisher", "time", "target_server_version" })
            p.put(key, props == null ? null : props.getString(key));
        p.put("listACL", mf.getBrowseAcl());
        String[] required = mf.getRequiredPackageNames();
        // The required names are joined with commas: requirements A and B give "A,B", and none
        // gives "".
        p.put("predecessors", String.join(",", required == null ? new String[0] : required));
        List<String> dependents = new ArrayList<>();
        // Successors are found by scanning every package's manifest for a requirement that names
        // this package.
        for (Package other : PackageManager.getAllPackages()) {
            String[] req = other.getManifest().getRequiredPackageNames();
            if (req != null && Arrays.asList(req).contains(name))
                dependents.add(other.getName());
        }
        p.put("successors", String.join(",", dependents));
        // notLoaded is "true" only when the package is not loaded; otherwise null is put.
        p.put("notLoaded", PackageManager.isLoaded(name) ? null : "true");
        List<String> services = new ArrayList<>();
        for (com.wm.lang.ns.NSNode n : com.wm.app.b2b.server.ns.Namespace.current().getNodes(pkg)) {
            // Only BaseService nodes are reported, so folders and other node kinds are skipped.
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
        // The package is loaded only after setEnabled has written the manifest; when the write
        // fails, setEnabled has already filled the answer.
        if (setEnabled(p, name, true)) {
            boolean ok = PackageManager.loadPackage(name, true);
            // A false load result still leaves the manifest marked enabled, while the answer
            // carries code "-1".
            answer(p, ok, ok ? "Package " + name + " enabled." : "Package " + name + " enabled with load errors.");
        }
    }

    /** Unloads the package and marks it disabled in its manifest. */
    public static void packageDisable(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        // The package is unloaded before the manifest is rewritten; for an unknown name setEnabled
        // reports that it does not exist.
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
            // mkdirs also creates the package directory itself. The package is not loaded, so
            // packageListInactive lists it until packageActivate loads it.
            for (String sub : new String[] { "ns", "code/source", "code/classes", "code/jars", "pub", "config" })
                new File(dir, sub).mkdirs();
            // The new manifest holds only version "1.0".
            Manifest mf = new Manifest();
            mf.setVersion("1.0");
            new XMLCoder(true).writeToFile(new File(dir, Package.MANIFEST_FILE), mf.getValues());
            answer(p, true, "Package " + name + " created.");
        }
    }

    /** The package directories under packages/ that the server does not know yet (inactive). */
    public static void packageListInactive(IData pipeline) {
        List<String> inactive = new ArrayList<>();
        // listFiles gives null when the directory cannot be read, and that case is treated as an
        // empty list.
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
        // Only a directory under packages/ is required; loadPackage judges its contents, and a
        // false result is reported as "activated with load errors".
        if (!dir(name).isDirectory()) {
            answer(p, false, "Package " + name + " does not exist.");
        } else {
            boolean ok = PackageManager.loadPackage(name, true);
            answer(p, ok, ok ? "Package " + name + " activated." : "Package " + name + " activated with load errors.");
        }
    }

    /** Unloads the package and deletes its directory; with safeDelete "true", moves it to replicate/salvage instead. */
    public static void packageDelete(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        Package pkg = PackageManager.getPackage(name);
        if (pkg == null) {
            answer(p, false, "Package " + name + " does not exist.");
            return;
        }
        // System packages are refused before anything is removed or moved.
        if (pkg.isSystemPackage()) {
            answer(p, false, "Package " + name + " is a system package.");
            return;
        }
        // The package is removed from the server before its files are touched.
        PackageManager.removePackage(name);
        if ("true".equals(p.getAsString("safeDelete"))) {
            File salvage = new File(replicate("salvage"), name);
            // An earlier salvage copy of the same name is deleted first, because commons-io
            // moveDirectory fails when the destination exists; only the latest salvage of a name
            // is kept.
            FileUtils.deleteDirectory(salvage);
            FileUtils.moveDirectory(pkg.getStore().getPackageDir(), salvage);
            answer(p, true, "Package " + name + " moved to the salvage directory.");
            return;
        }
        try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(pkg.getStore().getPackageDir().toPath())) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted: pkg/ns/a.ndf, then pkg/ns, then pkg.
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) walk.sorted(Collections.reverseOrder())::iterator)
                java.nio.file.Files.delete(f);
        }
        answer(p, true, "Package " + name + " deleted.");
    }

    /**
     * Installs the archive (a zip made by wm.server.replicator:packageRelease) or directory named
     * by file in replicate/inbound as the package of its name (target_pkg_name of a manifest.rel in
     * the zip, else the file's name without .zip); an installed package of that name is replaced,
     * first zipped to replicate/archive when archiveOnInstall, and loaded when activateOnInstall.
     */
    public static void packageInstall(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String file = p.getAsString("file");
        // A null file name becomes "" only so that the File can be built; the next check rejects
        // null.
        File src = new File(replicate("inbound"), file == null ? "" : file);
        // The name must be a plain name without separators, must exist in inbound, and must be a
        // directory or a .zip file.
        if (file == null || file.contains("/") || file.contains("\\") || !src.exists() || !(src.isDirectory() || file.endsWith(".zip"))) {
            answer(p, false, "Bad filename " + file + ": no such package archive in the inbound directory.");
            return;
        }
        // Default name: "Orders.zip" gives "Orders", and a directory name is kept as it is.
        String name = file.endsWith(".zip") ? file.substring(0, file.length() - 4) : file;
        if (src.isFile()) {
            try (ZipFile zip = new ZipFile(src)) {
                ZipEntry rel = zip.getEntry("manifest.rel");
                // A manifest.rel entry whose target_pkg_name is non-empty overrides the default
                // name.
                String target = rel == null ? null : new XMLCoder().decode(zip.getInputStream(rel)).getString("target_pkg_name");
                name = target == null || target.isEmpty() ? name : target;
            }
        }
        // The name is checked again because it may come from manifest.rel; badName keeps dir(name)
        // a direct child of packages/.
        if (badName(name)) {
            answer(p, false, "Bad filename " + file + ": invalid package name " + name + ".");
            return;
        }
        File dir = dir(name);
        // An installed package of the same name is unloaded before its directory is replaced.
        if (PackageManager.getPackage(name) != null)
            PackageManager.removePackage(name);
        if (dir.exists()) {
            if ("true".equals(p.getAsString("archiveOnInstall")))
                replicator.zip(dir, new File(replicate("archive"), name + "_" + System.currentTimeMillis() + ".zip"));
            FileUtils.deleteDirectory(dir);
        }
        if (src.isDirectory()) {
            // A directory source is copied, so it stays in inbound; a zip source is unpacked.
            FileUtils.copyDirectory(src, dir);
        } else {
            replicator.unzip(src, dir);
        }
        // manifest.rel served only to choose the name and is removed from the installed package.
        new File(dir, "manifest.rel").delete();
        // Short-circuit: loadPackage runs only when activateOnInstall is "true", and otherwise ok
        // is true.
        boolean ok = !"true".equals(p.getAsString("activateOnInstall")) || PackageManager.loadPackage(name, true);
        answer(p, ok, "Package " + name + " installed" + (ok ? "." : " with load errors."));
    }

    /** The packages in replicate/salvage that packageRecover can bring back (recoverable). */
    public static void packageListRecoverable(IData pipeline) {
        // replicate creates the salvage folder when it is missing; a null listing is still treated
        // as empty.
        File[] dirs = replicate("salvage").listFiles(File::isDirectory);
        List<String> names = new ArrayList<>();
        for (File d : dirs == null ? new File[0] : dirs)
            names.add(d.getName());
        Collections.sort(names);
        new IDataMap(pipeline).put("recoverable", names.toArray(new String[0]));
    }

    /** Moves the package back from replicate/salvage to packages/, and loads it when activateOnRecover is "true". */
    public static void packageRecover(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        File salvage = new File(replicate("salvage"), name == null ? "" : name);
        // Recovery is refused when the name is unsafe, when there is no salvage copy, or when
        // packages/ already has that directory, so it never overwrites.
        if (badName(name) || !salvage.isDirectory() || dir(name).exists()) {
            answer(p, false, "Package " + name + " cannot be recovered" + (dir(name).exists() ? ": it is installed." : "."));
            return;
        }
        // The directory is moved, so the salvage copy no longer exists afterwards.
        FileUtils.moveDirectory(salvage, dir(name));
        boolean ok = !"true".equals(p.getAsString("activateOnRecover")) || PackageManager.loadPackage(name, true);
        answer(p, ok, "Package " + name + " recovered" + (ok ? "." : " with load errors."));
    }

    /** The jars (name, size, lastModified, static) of the package in code/jars, in code/jars/static when static, in both when includeAll. */
    public static void jarList(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("package");
        // Boolean.TRUE.equals treats a missing flag as false.
        boolean all = Boolean.TRUE.equals(p.getAsBoolean("includeAll"));
        List<IData> jars = new ArrayList<>();
        // The loop runs the plain pass (false) first, then the static pass (true). For example,
        // with includeAll absent and static true, only code/jars/static is listed.
        for (boolean stat : new boolean[] { false, true }) {
            if (!all && stat != Boolean.TRUE.equals(p.getAsBoolean("static")))
                continue;
            // jarsDir throws for an unknown package. A missing directory, such as
            // code/jars/static, gives null and so lists nothing.
            File[] files = jarsDir(name, stat).listFiles((d, f) -> f.endsWith(".jar") || f.endsWith(".zip"));
            // File sorts by path name, so the jars come out in alphabetical order within each
            // pass.
            Arrays.sort(files == null ? new File[0] : files);
            for (File f : files == null ? new File[0] : files)
                jars.add(IDataFactory.create(new Object[][] { { "name", f.getName() }, { "size", Long.valueOf(f.length()) },
                    { "lastModified", Long.valueOf(f.lastModified()) }, { "static", Boolean.valueOf(stat) } }));
        }
        p.put("package", name);
        p.put("jars", jars.toArray(new IData[0]));
    }

    /** The jar's bytes (bytes); over HTTP they are the response body, as application/java-archive. */
    public static void jarFetch(IData pipeline) throws ServiceException, IOException {
        IDataMap p = new IDataMap(pipeline);
        // jar(p, true) throws for an invalid name or a missing file before any bytes are read.
        byte[] bytes = Files.readAllBytes(jar(p, true).toPath());
        p.put("bytes", bytes);
        // The header and the response body are set only when the current invocation carries a
        // ProtocolState; otherwise the bytes stay only in the pipeline.
        if (com.wm.app.b2b.server.InvokeState.getCurrentState().getProtocolInfoIf() instanceof com.wm.app.b2b.server.ProtocolState) {
            ((com.wm.app.b2b.server.ProtocolState) com.wm.app.b2b.server.InvokeState.getCurrentState().getProtocolInfoIf())
                .setResponseFieldValue("Content-Disposition", "attachment; filename=\"" + p.getAsString("jar") + "\"");
            com.wm.app.b2b.server.HTTPServerUtil.setResponse2(new IDataMap("responseBytes", bytes, "contentType", "application/java-archive").getIData(), false);
        }
    }

    /** Writes contentStream as the new jar named jar of the package (under code/jars/static when static). */
    public static void jarUpload(IData pipeline) throws ServiceException, IOException {
        // Upload refuses an existing jar; replace (true) requires that one exists.
        writeJar(new IDataMap(pipeline), false);
    }

    /** Writes contentStream over the package's existing jar named jar. */
    public static void jarReplace(IData pipeline) throws ServiceException, IOException {
        writeJar(new IDataMap(pipeline), true);
    }

    /** Deletes the package's jar named jar. */
    public static void jarDelete(IData pipeline) throws ServiceException, IOException {
        IDataMap p = new IDataMap(pipeline);
        // The static flag chooses the directory in which the jar is looked up and deleted.
        Files.delete(jar(p, true).toPath());
        p.put("message", "Jar " + p.getAsString("jar") + " deleted from package " + p.getAsString("package") + ".");
    }

    /**
     * Writes the packageSetting of the package (version, build, description, listACL,
     * reloadWithDependentPackage, target_server_version, startup, shutdown and replication
     * services, dependList of package and version) into its manifest.v3.
     */
    public static void setPackageInfo(IData pipeline) throws ServiceException, IOException {
        IDataMap p = new IDataMap(pipeline);
        Package pkg = PackageManager.getPackage(p.getAsString("package"));
        IDataMap set = p.getAsIDataMap("packageSetting");
        // A missing packageSetting is reported with the same message as a missing package.
        if (pkg == null || set == null)
            throw new ServiceException("Package " + p.getAsString("package") + " does not exist.");
        Values v = pkg.getManifest().getValues();
        for (String key : new String[] { "version", "build", "description", "listACL", "reloadWithDependentPackage", "target_server_version" }) {
            // Only keys present in packageSetting overwrite the manifest; absent keys keep their
            // values, and present ones are stored as strings.
            if (set.get(key) != null)
                v.put(key, set.getAsString(key));
        }
        String[][] lists = { { "startupServices", Manifest.KEY_STARTUP }, { "shutdownServices", Manifest.KEY_SHUTDOWN }, { "replicationServices", Manifest.KEY_REPLICATE } };
        for (String[] l : lists) {
            if (set.get(l[0]) != null) {
                // A service list becomes a Values whose keys are the names with null values,
                // replacing the whole list: [a:b, c:d] gives {a:b, c:d}.
                Values names = new Values();
                for (String n : set.getAsStringArray(l[0]))
                    names.put(n, null);
                v.put(l[1], names);
            }
        }
        if (set.get("dependList") != null) {
            Values req = new Values();
            for (IData d : set.getAsIDataArray("dependList")) {
                IDataMap dm = new IDataMap(d);
                // A dependency without a version is stored as "*.*".
                req.put(dm.getAsString("package"), dm.getAsString("version") == null ? "*.*" : dm.getAsString("version"));
            }
            v.put(Manifest.KEY_REQUIRES, req);
        }
        // The edited values are set on the manifest first, and manifest.v3 is then rewritten from
        // the manifest.
        pkg.getManifest().setValues(v);
        new XMLCoder(true).writeToFile(new File(pkg.getStore().getPackageDir(), Package.MANIFEST_FILE), pkg.getManifest().getValues());
        answer(p, true, "Package " + pkg.getName() + " updated.");
    }

    private static void writeJar(IDataMap p, boolean replace) throws ServiceException, IOException {
        File jar = jar(p, replace);
        String name = p.getAsString("jar");
        // Only uploads check for an existing jar here; for replace, jar(p, true) has already
        // required one.
        if (!replace && jar.exists())
            throw new ServiceException("Jar " + name + " already exists in package " + p.getAsString("package") + ".");
        // contentStream must be an InputStream, and this is checked before any directory is made.
        if (!(p.get("contentStream") instanceof java.io.InputStream))
            throw new ServiceException("contentStream is required.");
        // This creates code/jars/static for the first static jar.
        jar.getParentFile().mkdirs();
        // REPLACE_EXISTING is what lets jarReplace write over the old file.
        Files.copy((java.io.InputStream) p.get("contentStream"), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        p.put("message", "Jar " + name + (replace ? " replaced in" : " uploaded to") + " package " + p.getAsString("package") + ".");
    }

    /** The file of the jar named jar of the package; it must exist when existing. */
    private static File jar(IDataMap p, boolean existing) throws ServiceException {
        String name = p.getAsString("jar");
        // jarsDir runs before the name is checked, so an unknown package is reported first.
        File dir = jarsDir(p.getAsString("package"), Boolean.TRUE.equals(p.getAsBoolean("static")));
        // Rejecting a leading dot also rules out "." and "..", and with no separators the file
        // stays inside the jars directory.
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
            throw new ServiceException("Invalid jar name " + name + ".");
        File f = new File(dir, name);
        if (existing && !f.isFile())
            throw new ServiceException("Jar " + name + " does not exist in package " + p.getAsString("package") + ".");
        return f;
    }

    private static File jarsDir(String pkg, boolean stat) throws ServiceException {
        if (PackageManager.getPackage(pkg) == null)
            throw new ServiceException("Package " + pkg + " does not exist.");
        File dir = new File(PackageManager.getPackage(pkg).getStore().getPackageDir(), "code/jars");
        return stat ? new File(dir, "static") : dir;
    }

    /** The folder replicate/sub of the server home (inbound, outbound, salvage, archive), made when missing. */
    static File replicate(String sub) {
        // mkdirs runs on every call, so callers can list or write there even on first use.
        File dir = new File(Server.getResources().getRootDir(), "replicate/" + sub);
        dir.mkdirs();
        return dir;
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
        // A null name maps to the packages directory itself, so callers check names before using
        // the result.
        return new File(Server.getResources().getPackagesDir(), name == null ? "" : name);
    }

    private static boolean badName(String name) {
        return name == null || name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\");
    }

    /**
     * A null list gives an empty array, and String.valueOf turns null elements into "null".
     */
    private static String[] strings(List<?> list) {
        if (list == null)
            return new String[0];
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = String.valueOf(list.get(i));
        return out;
    }

    static void answer(IDataMap p, boolean ok, String message) {
        // Success gives code "0" and status "success"; failure gives "-1" and "failure".
        p.put("code", ok ? "0" : "-1");
        p.put("status", ok ? "success" : "failure");
        p.put("message", message);
    }
}
