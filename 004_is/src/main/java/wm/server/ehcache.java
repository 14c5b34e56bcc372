/*
 * Admin services for the server's Ehcache cache managers and their caches, taking input from and
 * writing results to the pipeline. A manager name counts only if names() knows it:
 * CacheManagerUtil reports it, it is the Core manager, or the caching directory holds a matching
 * .xml file. Only then is CacheManagerUtil asked for the manager itself. Manager services change
 * the set of managers and their files. Cache services first need a running manager from alive(),
 * change its caches, then save() the manager's active configuration back to its file. Most
 * failures put a message in the pipeline rather than throwing.
 */
package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;

/** The server's built-in services of the folder wm.server.ehcache. */
public final class ehcache {

    private ehcache() {
    }

    /**
     * The services of the folder wm.server.ehcache.admin: the server's cache managers (config/Caching,
     * one Ehcache configuration file each) and their caches. The managers named IS.* are the server's
     * own. A service that cannot do its work answers with status "Error" and a message.
     */
    public static final class admin {

        private admin() {
        }

        /**
         * The directory holds one <manager>.xml per manager and may not exist yet, so every writer
         * calls mkdirs before writing.
         */
        private static File cachingDir() {
            return Server.getResources().getCachingDir();
        }

        /**
         * Managers are sorted into system and public by name prefix only, and getCacheManagers,
         * deleteCacheManager and getCache all depend on this.
         */
        private static boolean isInternal(String name) {
            return name.startsWith(CacheManagerUtil.PREFIX);
        }

        /** The managers of the server: their files, the running ones and the Core manager. */
        private static TreeSet<String> names() {
            // A sorted set keeps each name once, even when a manager is both running and backed by
            // a file, and gives alphabetical lists.
            TreeSet<String> names = new TreeSet<>(CacheManagerUtil.getCacheManagerNames());
            names.add(CacheManagerUtil.generateCacheManagerName("Core"));
            // listFiles returns null when the directory is missing or unreadable, hence the empty
            // fallback. The 4 characters cut are ".xml", so Orders.xml yields Orders.
            File[] files = cachingDir().listFiles((d, n) -> n.endsWith(".xml"));
            for (File f : files == null ? new File[0] : files)
                names.add(f.getName().substring(0, f.getName().length() - 4));
            return names;
        }

        /**
         * This only writes the pipeline, so callers must return or skip further work themselves.
         */
        private static void error(IDataMap p, String message) {
            p.put("status", "Error");
            p.put("message", message);
        }

        /** The running manager of "cacheManagerName"; null with an error in the pipeline when it is not running. */
        private static CacheManager alive(IDataMap p) {
            String name = p.getAsString("cacheManagerName");
            // Names that names() does not hold are rejected before CacheManagerUtil is asked.
            CacheManager cm = name == null || !names().contains(name) ? null : CacheManagerUtil.getCacheManager(name);
            if (cm == null)
                error(p, "Cache manager " + name + " does not exist.");
            else if (cm.getStatus() != Status.STATUS_ALIVE)
                error(p, "Cache manager " + name + " is not running.");
            // Status is read again here, and both error branches end in null, so callers only need
            // a null check.
            return cm != null && cm.getStatus() == Status.STATUS_ALIVE ? cm : null;
        }

        /**
         * The manager's file is overwritten with its active configuration, so after an add, update
         * or delete the file matches the running caches.
         */
        private static void save(CacheManager cm) throws Exception {
            File dir = cachingDir();
            dir.mkdirs();
            Files.write(new File(dir, cm.getName() + ".xml").toPath(), cm.getActiveConfigurationText().getBytes(StandardCharsets.UTF_8));
        }

        public static void getCacheManagers(IData pipeline) {
            List<IData> pub = new ArrayList<>();
            List<IData> sys = new ArrayList<>();
            // Each name becomes a one-field IData, and the TreeSet order carries into both arrays.
            for (String n : names())
                (isInternal(n) ? sys : pub).add(IDataFactory.create(new Object[][] { { "cacheManagerName", n } }));
            IDataMap p = new IDataMap(pipeline);
            p.put("publicCacheManagers", pub.toArray(new IData[0]));
            p.put("systemCacheManagers", sys.toArray(new IData[0]));
        }

        public static void getCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            CacheManager cm = name == null || !names().contains(name) ? null : CacheManagerUtil.getCacheManager(name);
            if (cm == null) {
                // Here a missing manager yields only message, with no status field.
                p.put("message", "Cache manager " + name + " does not exist.");
                return;
            }
            p.put("isInternal", String.valueOf(isInternal(name)));
            // diskStorePath is left out when the manager's configuration has no disk store.
            if (cm.getConfiguration().getDiskStoreConfiguration() != null)
                p.put("diskStorePath", cm.getConfiguration().getDiskStoreConfiguration().getPath());
        }

        public static void addCacheManager(IData pipeline) throws Exception {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            // Checks run in order: name syntax, then duplicate, then a non-blank tsaURL. Only the
            // first one that fails is reported.
            if (name == null || name.isEmpty() || CacheManagerUtil.nameContainsSpecialChars(name)
                || CacheManagerUtil.nameStartOrEndWithInvalidChar(name) || CacheManagerUtil.nameContainsOSDeviceName(name)) {
                error(p, "Cache manager name " + name + " is not valid: use letters, digits, '_', '.' and '-', not at its start or end.");
            } else if (names().contains(name)) {
                error(p, "Cache manager " + name + " already exists.");
            } else if (p.getAsString("tsaURL") != null && !p.getAsString("tsaURL").trim().isEmpty()) {
                error(p, "Cache manager " + name + " cannot use a Terracotta Server Array: this server has none.");
            } else {
                File dir = cachingDir();
                dir.mkdirs();
                // The disk store goes in a folder named after the manager under the server home's
                // cache directory, e.g. <home>/cache/Orders.
                String store = new File(new File(Server.getHomeDir(), "cache"), name).getAbsolutePath();
                // & is escaped before the quote so the & of &quot; is not escaped again: a path
                // a&"b is written as a&amp;&quot;b inside the attribute.
                Files.write(new File(dir, name + ".xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ehcache name=\"" + name
                    + "\" updateCheck=\"false\">\n  <diskStore path=\"" + store.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>\n</ehcache>\n")
                    .getBytes(StandardCharsets.UTF_8));
                // The manager is requested from CacheManagerUtil once its file exists, and the
                // returned value is not used here.
                CacheManagerUtil.getCacheManager(name);
            }
        }

        /** A manager has no settings but those of a Terracotta Server Array, which this server lacks. */
        public static void updateCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            // A blank or whitespace-only tsaURL counts as absent, as in addCacheManager. Without
            // one, this service leaves the pipeline as it was.
            if (p.getAsString("tsaURL") != null && !p.getAsString("tsaURL").trim().isEmpty())
                error(p, "Cache manager " + p.getAsString("cacheManagerName") + " cannot use a Terracotta Server Array: this server has none.");
        }

        public static void deleteCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            if (name == null || !names().contains(name)) {
                error(p, "Cache manager " + name + " does not exist.");
            } else if (isInternal(name)) {
                error(p, "Cache manager " + name + " belongs to the server and cannot be deleted.");
            } else {
                // The manager is dropped from CacheManagerUtil, then its file is deleted so
                // names() no longer finds it in the directory.
                CacheManagerUtil.removeCacheManager(name);
                new File(cachingDir(), name + ".xml").delete();
            }
        }

        public static void shutdownCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            // alive() has already written the error when the manager is missing or stopped.
            CacheManager cm = alive(p);
            if (cm != null) {
                cm.shutdown();
                p.put("status", "Success");
                p.put("message", "Cache manager " + cm.getName() + " stopped.");
            }
        }

        public static void startCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            CacheManager cm = name == null || !names().contains(name) ? null : CacheManagerUtil.getCacheManager(name);
            if (cm == null) {
                error(p, "Cache manager " + name + " does not exist.");
            } else if (cm.getStatus() == Status.STATUS_ALIVE) {
                error(p, "Cache manager " + name + " is already running.");
            } else {
                // A stopped manager is brought back by dropping it from CacheManagerUtil and
                // requesting it again, not through the stopped instance.
                CacheManagerUtil.removeCacheManager(name);
                CacheManagerUtil.getCacheManager(name);
                p.put("status", "Success");
                p.put("message", "Cache manager " + name + " started.");
            }
        }

        public static void reloadCacheManager(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            if (name == null || !names().contains(name)) {
                error(p, "Cache manager " + name + " does not exist.");
                return;
            }
            // This is the same remove-and-request sequence as start but without a status check, so
            // it also restarts a running manager.
            CacheManagerUtil.removeCacheManager(name);
            CacheManagerUtil.getCacheManager(name);
            p.put("status", "Success");
            p.put("message", "Cache manager " + name + " restarted.");
        }

        public static void getCaches(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            CacheManager cm = name == null || !names().contains(name) ? null : CacheManagerUtil.getCacheManager(name);
            List<IData> caches = new ArrayList<>();
            // A missing or stopped manager yields an empty caches array and no message.
            if (cm != null && cm.getStatus() == Status.STATUS_ALIVE)
                for (String c : new TreeSet<>(java.util.Arrays.asList(cm.getCacheNames())))
                    caches.add(IDataFactory.create(new Object[][] { { "cacheName", c } }));
            p.put("caches", caches.toArray(new IData[0]));
        }

        /** The settings of cache "cacheName"; only the names when there is no such cache. */
        public static void getCache(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsString("cacheManagerName");
            CacheManager cm = name == null || !names().contains(name) ? null : CacheManagerUtil.getCacheManager(name);
            boolean alive = cm != null && cm.getStatus() == Status.STATUS_ALIVE;
            // A cache is only looked up in a running manager, so a stopped one gives the not-found
            // message.
            Cache cache = alive ? cm.getCache(p.getAsString("cacheName")) : null;
            if (cache == null) {
                p.put("message", "Cache " + p.getAsString("cacheName") + " does not exist in cache manager " + name + ".");
                return;
            }
            CacheConfiguration c = cache.getCacheConfiguration();
            Object[][] fields = { { "timeToIdleSeconds", c.getTimeToIdleSeconds() }, { "timeToLiveSeconds", c.getTimeToLiveSeconds() },
                { "maxElementsInMemory", c.getMaxEntriesLocalHeap() }, { "maxEntriesLocalDisk", c.getMaxEntriesLocalDisk() },
                { "logging", c.getLogging() }, { "clearOnFlush", c.isClearOnFlush() }, { "copyOnRead", c.isCopyOnRead() },
                { "copyOnWrite", c.isCopyOnWrite() }, { "overflowToDisk", c.isOverflowToDisk() }, { "overflowToOffHeap", c.isOverflowToOffHeap() },
                { "maxMemoryOffHeap", c.getMaxMemoryOffHeap() }, { "memoryStoreEvictionPolicy", c.getMemoryStoreEvictionPolicy() },
                { "diskExpiryThreadIntervalSeconds", c.getDiskExpiryThreadIntervalSeconds() }, { "diskPersistent", c.isDiskPersistent() },
                { "diskSpoolBufferSizeMB", c.getDiskSpoolBufferSizeMB() }, { "eternal", c.isEternal() },
                { "diskAccessStripes", c.getDiskAccessStripes() }, { "cacheLoaderTimeoutMillis", c.getCacheLoaderTimeoutMillis() },
                { "isInternal", isInternal(name) }, { "cacheManagerAlive", alive } };
            // Fields whose getter returned null are skipped. The rest, booleans and numbers
            // included, are put as strings, e.g. timeToLiveSeconds 300 becomes "300".
            for (Object[] f : fields)
                if (f[1] != null)
                    p.put((String) f[0], f[1].toString());
        }

        public static void addCache(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            CacheManager cm = alive(p);
            if (cm == null)
                return;
            String cache = p.getAsString("cacheName");
            // An existing cache is reported here, before addCache is attempted.
            if (cm.cacheExists(cache)) {
                error(p, "Cache " + cache + " already exists in cache manager " + cm.getName() + ".");
                return;
            }
            try {
                // configuration() runs inside the try, so a bad number such as maxEntriesLocalDisk
                // "ten" ends in the "was not created" error. save follows addCache, so if the
                // write fails the error is reported while the cache is already in the running
                // manager.
                cm.addCache(new Cache(configuration(cache, p)));
                save(cm);
            } catch (Exception e) {
                error(p, "Cache " + cache + " was not created: " + e.getMessage());
            }
        }

        /** Makes the cache again with the new settings; its elements are discarded. */
        public static void updateCache(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            CacheManager cm = alive(p);
            if (cm == null)
                return;
            String cache = p.getAsString("cacheName");
            if (!cm.cacheExists(cache)) {
                error(p, "Cache " + cache + " does not exist in cache manager " + cm.getName() + ".");
                return;
            }
            CacheConfiguration old = null;
            try {
                // The new configuration is parsed before anything is removed, so input that fails
                // to parse leaves the cache untouched and old still null.
                CacheConfiguration c = configuration(cache, p);
                // The old configuration is cloned before removal so it can be added back if the
                // new cache cannot be added.
                old = cm.getCache(cache).getCacheConfiguration().clone();
                cm.removeCache(cache);
                cm.addCache(new Cache(c));
                save(cm);
            } catch (Exception e) {
                error(p, "Cache " + cache + " was not changed: " + e.getMessage());
                // The old cache is restored only when the cache is gone. If addCache succeeded and
                // save failed, the new cache stays and only the error is reported.
                if (old != null && !cm.cacheExists(cache))
                    cm.addCache(new Cache(old));
            }
        }

        public static void deleteCache(IData pipeline) throws Exception {
            IDataMap p = new IDataMap(pipeline);
            CacheManager cm = alive(p);
            if (cm == null)
                return;
            String cache = p.getAsString("cacheName");
            if (!cm.cacheExists(cache)) {
                error(p, "Cache " + cache + " does not exist in cache manager " + cm.getName() + ".");
                return;
            }
            // Unlike addCache and updateCache, a failing save here is thrown to the caller, after
            // the cache is already removed.
            cm.removeCache(cache);
            save(cm);
        }

        /**
         * This starts from a named default configuration and applies only the keys given, so
         * absent or blank keys keep Ehcache's defaults. Key names match getCache's output, e.g.
         * maxElementsInMemory sets maxEntriesLocalHeap, so its result can be sent back in.
         */
        private static CacheConfiguration configuration(String name, IDataMap p) {
            CacheConfiguration c = new CacheConfiguration().name(name);
            set(p, "maxElementsInMemory", v -> c.maxEntriesLocalHeap(Integer.parseInt(v)));
            set(p, "maxEntriesLocalDisk", v -> c.maxEntriesLocalDisk(Integer.parseInt(v)));
            set(p, "timeToIdleSeconds", v -> c.timeToIdleSeconds(Long.parseLong(v)));
            set(p, "timeToLiveSeconds", v -> c.timeToLiveSeconds(Long.parseLong(v)));
            set(p, "eternal", v -> c.eternal(Boolean.parseBoolean(v)));
            set(p, "logging", v -> c.logging(Boolean.parseBoolean(v)));
            set(p, "clearOnFlush", v -> c.clearOnFlush(Boolean.parseBoolean(v)));
            set(p, "copyOnRead", v -> c.copyOnRead(Boolean.parseBoolean(v)));
            set(p, "copyOnWrite", v -> c.copyOnWrite(Boolean.parseBoolean(v)));
            set(p, "overflowToDisk", v -> c.overflowToDisk(Boolean.parseBoolean(v)));
            set(p, "diskPersistent", v -> c.diskPersistent(Boolean.parseBoolean(v)));
            set(p, "overflowToOffHeap", v -> c.overflowToOffHeap(Boolean.parseBoolean(v)));
            set(p, "maxMemoryOffHeap", v -> c.maxMemoryOffHeap(v));
            set(p, "memoryStoreEvictionPolicy", v -> c.memoryStoreEvictionPolicy(v));
            set(p, "diskExpiryThreadIntervalSeconds", v -> c.diskExpiryThreadIntervalSeconds(Long.parseLong(v)));
            set(p, "diskSpoolBufferSizeMB", v -> c.diskSpoolBufferSizeMB(Integer.parseInt(v)));
            set(p, "diskAccessStripes", v -> c.diskAccessStripes(Integer.parseInt(v)));
            set(p, "cacheLoaderTimeoutMillis", v -> c.setCacheLoaderTimeoutMillis(Long.parseLong(v)));
            return c;
        }

        /**
         * Values are trimmed before parsing, so " 300 " becomes 300. parseInt and parseLong throw
         * NumberFormatException on text or overflow, which addCache and updateCache catch.
         * Boolean.parseBoolean turns anything but true, in any case, into false.
         */
        private static void set(IDataMap p, String key, Consumer<String> setter) {
            String v = p.getAsString(key);
            if (v != null && !v.trim().isEmpty())
                setter.accept(v.trim());
        }
    }
}
