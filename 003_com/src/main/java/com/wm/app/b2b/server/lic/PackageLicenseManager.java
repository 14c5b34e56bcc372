package com.wm.app.b2b.server.lic;

import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.PackageManager;

import java.util.HashSet;
import java.util.Set;

/** Checks the dependencies packages declare on each other. */
public final class PackageLicenseManager {

    private PackageLicenseManager() {
    }

    /**
     * True when parentPkg may depend on pkg: they differ and pkg does not already depend, directly
     * or through other packages, on parentPkg.
     */
    public static boolean addDependency(String parentPkg, String pkg) {
        if (parentPkg == null || pkg == null || parentPkg.equals(pkg))
            return false;
        return !dependsOn(pkg, parentPkg, new HashSet<>());
    }

    private static boolean dependsOn(String pkg, String target, Set<String> seen) {
        if (!seen.add(pkg))
            return false;
        Manifest m = PackageManager.getManifest(pkg);
        String[] req = m == null ? null : m.getRequiredPackageNames();
        if (req != null) {
            for (String r : req) {
                if (r.equals(target) || dependsOn(r, target, seen))
                    return true;
            }
        }
        return false;
    }
}
