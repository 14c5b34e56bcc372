package com.wm.app.b2b.server.deployer;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;

/**
 * Describes a loaded package as a composite of its deployable assets. The assets with settings
 * (adapter connections and the like) are contributed by asset handlers that adapter packages
 * bring; this server has none, so a package's composite holds no components.
 */
public final class DeployerDataGenerator {

    private DeployerDataGenerator() {
    }

    public static CompositeConfig createPackageCompositeConfig(String packageName) throws DeployerException {
        if (PackageManager.getPackage(packageName) == null) {
            throw new DeployerException("Package " + packageName + " is not loaded");
        }
        return new CompositeConfig(packageName);
    }
}
