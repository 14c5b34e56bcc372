package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;

import java.io.File;

/**
 * Where a package keeps its files: the node of "a.b:c" lives in ns/a/b/c/, its definition in
 * node.ndf there.
 */
public class PackageStore extends PackageFS {

    public static final String NODE_FILE = "node.ndf";

    private final File pkgDir;

    public PackageStore(File pkgDir) {
        this.pkgDir = pkgDir;
    }

    public File getPackageDir() {
        return pkgDir;
    }

    public File getNSDir() {
        return new File(pkgDir, "ns");
    }

    /** The directory of the node. */
    public File getNodePath(NSName name) {
        return new File(getNSDir(), name.getFullName().replace('.', File.separatorChar).replace(':', File.separatorChar));
    }

    /** True when the package holds a definition of the node. */
    public boolean descriptionExists(NSName name) {
        return new File(getNodePath(name), NODE_FILE).isFile();
    }
}
