/*
 * Keeps the configured alert notifiers in two places: a ValuesRegistry backed by notifiers.cnf in
 * the server config directory, and an in-memory map of live Notifier objects keyed by name. init
 * must run first, because it builds the registry that the create, update, delete, enable, disable
 * and lookup methods read and write. Create, update, enable and disable write a notifier's IData
 * through putWithWrite, re-read the file and then update the map, while delete removes the entry
 * from both. notifyInstantly walks the map and hands an AlertEvent to each notifier whose filters
 * match it.
 */
package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.ValuesRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotifierRegistry {
    /**
     * A ConcurrentHashMap lets notifyInstantly iterate while other calls put or remove entries,
     * without a ConcurrentModificationException.
     */
    private static final Map<String, Notifier> NOTIFIER_MAP = new ConcurrentHashMap<>();

    private static ValuesRegistry notifiers;
    private static File configFile;

    public static void init() {
        configFile = new File(getConfigDir(), "notifiers.cnf");
        notifiers = new ValuesRegistry(configFile);

        // Cleared before reloading, so a repeated init drops notifiers that are no longer in the
        // file.
        NOTIFIER_MAP.clear();

        if (notifiers != null) {
            String[] names = getNotifierNames();
            for (String name : names) {
                // A notifier whose stored details fail to build is logged and skipped, so one bad
                // entry does not stop the rest from loading.
                try {
                    Notifier notifier = new Notifier(getNotifierDetails(name));
                    NOTIFIER_MAP.put(name, notifier);
                } catch (Exception e) {
                    String errMsg = "Notifier["+name+"] initialization failed. " + e.getLocalizedMessage();
                    JournalLogger
                        .logError(NotifierMsgBundle.ERROR_OCCURRED, NotifierMsgBundle.FAC, new Object[] {errMsg});
                }
            }
        }
    }

    public static void createNotifier(String name, IData in) throws Exception {
        Notifier notifier = new Notifier(in);
        // onUpdate runs before anything is persisted, so if it throws, neither the file nor the
        // map changes.
        notifier.onUpdate();

        notifiers.putWithWrite(EncUtil.normalize(name), notifier.toIData());
        // Reloads the registry from disk after the write.
        notifiers.readFromFile();

        NOTIFIER_MAP.put(notifier.getName(), notifier);
    }

    public static void updateNotifier(String name, IData in) throws Exception {
        // The name must already be registered, because get returns null otherwise and the next
        // call fails.
        Notifier notifier = NOTIFIER_MAP.get(name);

        Notifier updatedNotifier = notifier.fromIData(in);
        updatedNotifier.onUpdate();

        notifiers.putWithWrite(EncUtil.normalize(name), notifier.toIData());
        notifiers.readFromFile();

        NOTIFIER_MAP.put(notifier.getName(), updatedNotifier);
    }

    public static void deleteNotifier(String name) {
        Notifier notifier = NOTIFIER_MAP.get(name);
        // The notifier's own delete runs first, then its entry is removed from the file and from
        // the map.
        notifier.delete();

        notifiers.removeWithWrite(EncUtil.normalize(name));

        NOTIFIER_MAP.remove(name);
    }

    public static void enableNotifier(String name) {
        Notifier notifier = NOTIFIER_MAP.get(name);
        // Sets the flag on the live instance, then persists it; the map put stores that same
        // instance again.
        notifier.setEnabled(true);

        notifiers.putWithWrite(EncUtil.normalize(name), notifier.toIData());
        notifiers.readFromFile();

        NOTIFIER_MAP.put(notifier.getName(), notifier);
    }

    public static void disableNotifier(String name) {
        Notifier notifier = NOTIFIER_MAP.get(name);
        notifier.setEnabled(false);

        notifiers.putWithWrite(EncUtil.normalize(name), notifier.toIData());
        notifiers.readFromFile();

        NOTIFIER_MAP.put(notifier.getName(), notifier);
    }

    public static Notifier getNotifier(String name) {
        return NOTIFIER_MAP.get(name);
    }

    public static boolean notifierExists(String name) {
        return NOTIFIER_MAP.containsKey(name);
    }

    public static IData[] getNotifiers() {
        // Sized from the registry so that each key fills one slot; with no registry the result is
        // an empty array.
        IData[] notifiersArray = new IData[notifiers != null ? notifiers.size() : 0];

        Enumeration<String> keys = notifiers != null ? notifiers.keys() : null;
        int i = 0;
        while (keys != null && keys.hasMoreElements()) {
            String key = keys.nextElement();
            notifiersArray[i++] = notifiers.getValues(key);
        }

        return notifiersArray;
    }

    public static Values getNotifierDetails(String name) {
        return notifiers.getValues(name);
    }

    public static final String[] getNotifierNames() {
        // defensive copying
        Values tmp = new Values();
        tmp.copyFrom(notifiers);

        return tmp.getValueKeys();
    }

    public static void notifyInstantly(AlertEvent event) {
        // A notifier fires only when it is enabled, set to notify instantly, subscribed to the
        // event's channel id, and the event's severity id is at or below its cutoff; for example,
        // a cutoff of 2 accepts severity ids 1 and 2 but not 3.
        for (Notifier notifier : NOTIFIER_MAP.values()) {
            if (notifier.isEnabled() && notifier.isNotifyInstantly()) {

                boolean isNotifierSubscribedToChannel =
                    Arrays.stream(notifier.getChannelIds()).anyMatch(i -> i == event.getChannelId());

                if (isNotifierSubscribedToChannel) {
                    // The cutoff is read as a long and narrowed to int for the comparison.
                    int severityCutoff = Long.valueOf(notifier.getSeverityCutoff()).intValue();

                    if (event.getSeverity().getId() <= severityCutoff) {
                        notifier.notifyInstantly(event);
                    }
                }
            }
        }
    }

    private static File getConfigDir() {
        return Server.getResources().getConfigDir();
    }

}
