package com.wm.app.b2b.server.deployer.utils;

/**
 * Component names: a run-time asset is named by its kind and its own name ("wmCloudAccount#t1/c1@dev"),
 * a namespace asset by its node name.
 */
public final class DeployerUtils {

    public static final String RUNTIME_SEPARATOR = "#";

    private DeployerUtils() {
    }

    public static String formRuntimeComponentName(String kind, String name) {
        return kind + RUNTIME_SEPARATOR + name;
    }

    public static String formComponentName(String nodeName) {
        return nodeName;
    }
}
