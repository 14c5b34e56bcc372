package com.wm.app.b2b.server.cache;

import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

/**
 * The server's cache managers, by name. A manager is made on first use from NAME.xml in
 * config/Caching when there is one; the Core manager otherwise gets the server's own caches
 * (those of the OAuth support), in memory.
 */
public final class CacheManagerUtil {

    public static final String PREFIX = "IS.";

    /** The caches of the Core manager when no configuration file defines them. */
    static final String[] CORE_CACHES = { "OAuthClients", "OAuthAuthCodes", "OAuthTokens", "OAuthAccessTokens",
        "OAuthRefreshTokens", "OAuthScope", "OAuthPKCE" };

    private static final String[] DEVICE_NAMES = { "CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4",
        "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9" };

    private static final Map<String, CacheManager> managers = new ConcurrentHashMap<>();

    private CacheManagerUtil() {
    }

    /** The full name of one of the server's cache managers: "Core" gives "IS.Core". */
    public static String generateCacheManagerName(String name) {
        return PREFIX + name;
    }

    public static CacheManager getCacheManager(String name) {
        if (name == null)
            return null;
        return managers.computeIfAbsent(name, CacheManagerUtil::create);
    }

    private static CacheManager create(String name) {
        File xml = new File(Server.getResources().getCachingDir(), name + ".xml");
        if (xml.isFile())
            return CacheManager.newInstance(xml.getAbsolutePath());
        if (!name.equals(generateCacheManagerName("Core")))
            return null;
        Configuration cfg = new Configuration().name(name);
        for (String c : CORE_CACHES)
            cfg.addCache(new CacheConfiguration(c, 0).eternal(false).timeToLiveSeconds(0).timeToIdleSeconds(0));
        JournalLogger.logInfo(1, 16, "Cache manager " + name + " made with the caches " + Arrays.toString(CORE_CACHES));
        return CacheManager.newInstance(cfg);
    }

    /** The names of the managers made so far, running or shut down. */
    public static java.util.Set<String> getCacheManagerNames() {
        return new java.util.TreeSet<>(managers.keySet());
    }

    /** Shuts a manager down and forgets it; the next use makes it again from its file. */
    public static void removeCacheManager(String name) {
        CacheManager m = managers.remove(name);
        if (m != null)
            m.shutdown();
    }

    /** Shuts every cache manager down. */
    public static void shutdownAll() {
        for (CacheManager m : managers.values())
            m.shutdown();
        managers.clear();
    }

    /** True when a name holds a character other than a letter, digit, '_', '.' or '-'. */
    public static boolean nameContainsSpecialChars(String name) {
        return name == null || !name.matches("[A-Za-z0-9_.\\-]*");
    }

    public static boolean nameStartOrEndWithInvalidChar(String name) {
        return name != null && !name.isEmpty() && (".-".indexOf(name.charAt(0)) >= 0 || ".-".indexOf(name.charAt(name.length() - 1)) >= 0);
    }

    /** True for a name that is a device name of some operating systems (CON, NUL, COM1, ...). */
    public static boolean nameContainsOSDeviceName(String name) {
        if (name == null)
            return false;
        String base = name.split("\\.")[0].toUpperCase(Locale.ROOT);
        return Arrays.asList(DEVICE_NAMES).contains(base);
    }

    /** A log message of the caching facility: its id and values. */
    public static String formatMessage(int msgId, int facility, Object... args) {
        return String.format("[ISS.%04d.%04d] ", facility, msgId) + Arrays.toString(args);
    }
}
