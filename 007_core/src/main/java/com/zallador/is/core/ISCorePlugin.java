package com.zallador.is.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the com.zallador.is.core plug-in (named in META-INF/MANIFEST.MF). The host creates
 * it and calls start. A program that uses the plug-in's classes outside the host gets an instance
 * bound to no bundle on the first getDefault call; its messages then go to standard error, since
 * there is no platform log.
 */
public class ISCorePlugin extends Plugin {

    public static final String PLUGIN_ID = "com.zallador.is.core"; //$NON-NLS-1$

    private static ISCorePlugin plugin;

    public ISCorePlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static synchronized ISCorePlugin getDefault() {
        if (plugin == null) {
            new ISCorePlugin();
        }
        return plugin;
    }

    public void logInfo(String message) {
        log(IStatus.INFO, message, null, PLUGIN_ID);
    }

    public void logInfo(String message, Throwable e) {
        log(IStatus.INFO, message, e, PLUGIN_ID);
    }

    public void logInfo(String message, Throwable e, String pluginId) {
        log(IStatus.INFO, message, e, pluginId);
    }

    public void logWarning(String message) {
        log(IStatus.WARNING, message, null, PLUGIN_ID);
    }

    public void logWarning(String message, Throwable e) {
        log(IStatus.WARNING, message, e, PLUGIN_ID);
    }

    public void logWarning(String message, Throwable e, String pluginId) {
        log(IStatus.WARNING, message, e, pluginId);
    }

    public void logError(String message) {
        log(IStatus.ERROR, message, null, PLUGIN_ID);
    }

    public void logError(String message, Throwable e) {
        log(IStatus.ERROR, message, e, PLUGIN_ID);
    }

    public void logError(String message, Throwable e, String pluginId) {
        log(IStatus.ERROR, message, e, pluginId);
    }

    private void log(int severity, String message, Throwable e, String pluginId) {
        IStatus status = new Status(severity, pluginId == null ? PLUGIN_ID : pluginId, IStatus.OK,
                message == null ? "" : message, e); //$NON-NLS-1$
        if (getBundle() != null) {
            getLog().log(status);
            return;
        }
        System.err.println(status);
        if (e != null) {
            e.printStackTrace();
        }
    }
}
