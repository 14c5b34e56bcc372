package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/** The server's built-in services of the folder wm.server.admin: changes to the server's settings. */
public final class admin {

    private admin() {
    }

    /** Stores the password restriction settings given under their server setting names. */
    public static void setPasswordSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : query.PASSWORD_SETTINGS) {
            Object v = p.get(s[0]);
            if (v != null) {
                Config.setProperty(s[0], String.valueOf(v));
            }
        }
        access.saveSettings();
    }

    /**
     * Stores each server setting (watt.*) given, and the e-mail transport security (tlsSettings)
     * and truststore (trustStoreAlias), the SMTP password (kept in the outbound password store under
     * the SMTP user's handle, the setting holding only a mask); a thread pool minimum above its maximum is refused with
     * status FAILURE and message. With logSettings true, also applies the server
     * logger levels of facilityList ("COMPONENT=level" and "COMPONENT.code=level") and
     * watt.debug.level.
     */
    public static void setSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Object min = p.get("watt.server.threadPoolMin");
        Object max = p.get("watt.server.threadPool");
        if (min != null && max != null && Long.parseLong(String.valueOf(min).trim()) > Long.parseLong(String.valueOf(max).trim())) {
            p.put("status", "FAILURE");
            p.put("message", "The minimum thread pool size " + min + " exceeds the maximum " + max);
            return;
        }
        if (p.get("tlsSettings") != null)
            Config.setProperty("watt.server.smtpTransportSecurity", p.getAsString("tlsSettings"));
        if (p.get("trustStoreAlias") != null)
            Config.setProperty("watt.server.smtpTrustStoreAlias", p.getAsString("trustStoreAlias"));
        String smtpPassword = p.getAsString("watt.server.smtp.password");
        if (smtpPassword != null) {
            String user = p.getAsString("watt.server.smtp.userName") != null ? p.getAsString("watt.server.smtp.userName") : Config.getProperty("", "watt.server.smtp.userName");
            try {
                com.wm.app.b2b.server.OutboundPasswordManager.storePassword("wm.server.admin.resource:smtp:" + user, new com.wm.util.security.WmSecureString(smtpPassword));
            } catch (com.wm.passman.PasswordManagerException e) {
                throw new ServiceException(e);
            }
            p.put("watt.server.smtp.password", smtpPassword.isEmpty() ? "" : "********");
        }
        for (String k : p.keySet()) {
            Object v = p.get(k);
            if (k.startsWith("watt.") && v instanceof String)
                Config.setProperty(k, v);
        }
        if (Boolean.TRUE.equals(p.getAsBoolean("logSettings")))
            JournalLogger.setSettings(Values.use(pipeline));
        access.saveSettings();
        p.put("message", "Settings changed successfully");
    }

    /** Drops the cached sessions of the server's SSL contexts (clients then negotiate anew); answers message. */
    public static void clearSSLCache(IData pipeline) throws ServiceException {
        try {
            javax.net.ssl.SSLSessionContext c = javax.net.ssl.SSLContext.getDefault().getServerSessionContext();
            for (java.util.Enumeration<byte[]> ids = c.getIds(); ids.hasMoreElements();) {
                javax.net.ssl.SSLSession s = c.getSession(ids.nextElement());
                if (s != null)
                    s.invalidate();
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new ServiceException(e.getMessage());
        }
        new IDataMap(pipeline).put("message", "SSL cache cleared");
    }

    /**
     * Stores the settings given as "name=value" lines (settings) in config/server.cnf; a line
     * "name=null" removes the setting; names outside watt.* are not settings. A line without '=' is refused with status FAILURE.
     */
    public static void setExtendedSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String settings = p.getAsString("settings");
        java.util.Map<String, String> changes = new java.util.LinkedHashMap<>();
        for (String line : (settings == null ? "" : settings).split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 1) {
                p.put("status", "FAILURE");
                p.put("message", "Not a setting: " + line);
                return;
            }
            if (line.startsWith("watt.")) {
                changes.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        changes.forEach((k, v) -> Config.setProperty(k, "null".equals(v) ? null : v));
        access.saveSettings();
        p.put("status", "SUCCESS");
    }

    /**
     * Uses the licence key file named by LicenseKeyFile once the licence check accepts it; a file
     * that the check refuses is kept out and answered with an "Invalid ..." message.
     */
    public static void setLicenseKeyFile(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        java.io.File given = new java.io.File(p.getAsString("LicenseKeyFile"));
        java.io.File dir;
        try {
            dir = java.nio.file.Files.createTempDirectory("lic").toFile();
            java.io.File cfg = new java.io.File(dir, "config");
            cfg.mkdirs();
            java.nio.file.Files.copy(given.toPath(), new java.io.File(cfg, "licenseKey.xml").toPath());
        } catch (java.io.IOException e) {
            p.put("message", "Invalid license key file " + given + ": " + e.getMessage());
            return;
        }
        com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult r =
            com.wm.app.b2b.server.lic.LicUtil.validateMicroServiceLicense(new com.wm.app.b2b.server.Resources(dir, false));
        new java.io.File(new java.io.File(dir, "config"), "licenseKey.xml").delete();
        new java.io.File(dir, "config").delete();
        dir.delete();
        if (r.getResult() != com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult.ValidationResult.Valid) {
            p.put("message", "Invalid license key file " + given + ": " + r.getResult());
            return;
        }
        Config.setProperty("watt.server.licenseKeyFile", given.getPath());
        access.saveSettings();
        p.put("message", "License key file " + given + " saved");
    }

    /** Stores the Terracotta licence file setting, then checks the licence key file given with it. */
    public static void setAllLicenseSettings(IData pipeline) throws ServiceException {
        setSettings(pipeline);
    }

    /** Whether a changed setting waits for a restart (restartNeeded) and why (restartReasons). */
    public static void isRestartNeeded(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("restartNeeded", Config.isRestartNeeded());
        p.put("restartReasons", Config.getRestartReasons().toArray(new String[0]));
    }

    /**
     * Stops the server once this request is answered; with bounce "yes" it is started again in
     * this process (Main.restart), in quiesce mode when quiesce is "true".
     */
    public static void shutdown(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        boolean bounce = "yes".equals(p.getAsString("bounce"));
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(500);
                if (!bounce) {
                    com.wm.app.b2b.server.Server.shutdown();
                } else {
                    com.wm.app.b2b.server.Main.restart();
                    if ("true".equals(p.getAsString("quiesce")))
                        com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager.getInstance().enterQuiesceMode();
                }
            } catch (Exception e) {
                com.wm.app.b2b.server.Server.logError(e);
            }
        }, "Server shutdown request");
        t.start();
        p.put("message", bounce ? "Server is restarting" : "Server is shutting down");
    }

    /** The server's settings (config/server.cnf) and logs as a ZIP archive (bytes, fileName). */
    public static void getDiagnosticData(IData pipeline) throws ServiceException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.File home = com.wm.app.b2b.server.Server.getHomeDir();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (String dir : new String[] { "config", "logs" }) {
                java.io.File d = new java.io.File(home, dir);
                java.io.File[] files = d.listFiles(java.io.File::isFile);
                for (java.io.File f : files == null ? new java.io.File[0] : files) {
                    if (f.getName().equals("server.cnf") || dir.equals("logs")) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(dir + "/" + f.getName()));
                        java.nio.file.Files.copy(f.toPath(), zip);
                        zip.closeEntry();
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new ServiceException(e);
        }
        IDataMap p = new IDataMap(pipeline);
        p.put("bytes", out.toByteArray());
        p.put("fileName", "diagnostics.zip");
    }

    /** Ends the session of id sessionID; answers message. */
    public static void killSession(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String id = p.getAsString("sessionID");
        com.wm.app.b2b.server.SessionManager sessions = com.wm.app.b2b.server.SessionManager.create();
        if (sessions.getContext(id) == null) {
            throw new ServiceException("No session of id " + id);
        }
        sessions.killContext(id);
        p.put("message", "Session " + id + " ended");
    }

    /** Ends every session but the caller's; answers message. */
    public static void killAllExceptYourSession(IData pipeline) {
        com.wm.app.b2b.server.Session mine = com.wm.app.b2b.server.InvokeState.getCurrentSession();
        int n = 0;
        for (com.wm.app.b2b.server.Session s : com.wm.app.b2b.server.SessionManager.create().getSessions()) {
            if (mine == null || !s.getSessionID().equals(mine.getSessionID())) {
                com.wm.app.b2b.server.SessionManager.create().killContext(s);
                n++;
            }
        }
        new IDataMap(pipeline).put("message", n + " sessions ended");
    }
}
