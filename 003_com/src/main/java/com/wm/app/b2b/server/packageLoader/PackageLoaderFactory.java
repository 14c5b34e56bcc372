package com.wm.app.b2b.server.packageLoader;

/** The package loader's settings that the server's configuration defaults name. */
public final class PackageLoaderFactory {

    /** The number of threads that load packages at once. */
    public static final String KEY_PACKAGE_PARALLEL_THREADS = "watt.server.package.parallel.threads";
    public static final String DEFAULT_VALUE_PARALLEL_PACKAGE_THREADS = "1";

    private PackageLoaderFactory() {
    }
}
