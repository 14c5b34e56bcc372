package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A package of the server: a directory under packages/ with its manifest (manifest.v3), its nodes
 * (ns/), its Java code (code/classes and code/jars) and its settings (config/).
 */
public class Package extends NSPackage {

    public static final String MANIFEST_FILE = "manifest.v3";

    private final PackageStore store;
    private final PackageState state = new PackageState();
    private Manifest manifest;
    private ClassLoader loader;

    public Package(String name, File dir) {
        super(name);
        store = new PackageStore(dir);
    }

    /** A package name is a word of letters, digits and underscores that starts with a letter. */
    public static boolean validatePackageName(String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    public PackageStore getStore() {
        return store;
    }

    public PackageState getState() {
        return state;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }

    public boolean isEnabled() {
        return manifest == null || manifest.isEnabled();
    }

    public boolean isSystemPackage() {
        return manifest != null && manifest.isSystemPkg();
    }

    /** Records a service as loaded from this package. */
    public void setServiceInfo(NSName name, BaseService service) {
        service.setPackage(this);
        state.addLoaded(name.getFullName());
    }

    /** The loader of the package's Java code, over code/classes and the jars in code/jars. */
    public synchronized ClassLoader getClassLoader() {
        if (loader == null) {
            List<URL> urls = new ArrayList<>();
            File code = new File(store.getPackageDir(), "code");
            try {
                urls.add(new File(code, "classes").toURI().toURL());
                File[] jars = new File(code, "jars").listFiles((d, n) -> n.endsWith(".jar"));
                if (jars != null) {
                    for (File j : jars)
                        urls.add(j.toURI().toURL());
                }
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            loader = new URLClassLoader("package " + name, urls.toArray(new URL[0]), Package.class.getClassLoader());
        }
        return loader;
    }

    /** Drops the loader, so the code is read again on next use. */
    synchronized void resetClassLoader() {
        if (loader instanceof URLClassLoader) {
            try {
                ((URLClassLoader) loader).close();
            } catch (IOException e) {
                // the jars are released as far as possible; the loader is dropped all the same
            }
        }
        loader = null;
    }

    /** The packages this one needs, directly or through others, whose names do not start with "Wm". */
    public String[] getNestedRequiredNonWmPackageNames() {
        Set<String> names = new LinkedHashSet<>();
        collectRequired(this, names);
        names.removeIf(n -> n.startsWith("Wm"));
        return names.toArray(new String[0]);
    }

    private static void collectRequired(Package p, Set<String> names) {
        String[] req = p.getManifest() == null ? null : p.getManifest().getRequiredPackageNames();
        if (req == null)
            return;
        for (String r : req) {
            Package dep = PackageManager.getPackage(r);
            if (names.add(r) && dep != null)
                collectRequired(dep, names);
        }
    }
}
