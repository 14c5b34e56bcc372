package com.wm.util;

import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;

/**
 * Named records kept in one configuration file (IData XML), read when the registry is made. The
 * *WithWrite calls change the records and write the whole file back; a missing or unreadable file
 * gives an empty registry.
 */
public class ValuesRegistry extends Values {

    private static final long serialVersionUID = 1L;

    private final File file;

    private transient boolean readFailed;

    public ValuesRegistry(File file) {
        this.file = file;
        readFromFile();
    }

    /** Replaces the records with those of the file. */
    public synchronized void readFromFile() {
        readFailed = false;
        for (String k : getKeys()) {
            remove(k);
        }
        if (file.isFile()) {
            try {
                copyFrom(new IDataXMLCoder().readFromFile(file));
                // each record is read as Values, the way the registry's callers take it
                for (String k : getKeys()) {
                    if (get(k) instanceof IData)
                        put(k, Values.use((IData) get(k)));
                }
            } catch (Exception e) {
                readFailed = true;
                JournalLogger.logError(999, 175, new Object[] { file + ": " + e.getMessage() });
            }
        }
    }

    public synchronized void putWithWrite(String key, IData value) {
        put(key, value);
        write();
    }

    public synchronized void removeWithWrite(String key) {
        remove(key);
        write();
    }

    private void write() {
        if (readFailed) {
            throw new IllegalStateException(file + ": file could not be read, not written");
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            new IDataXMLCoder().writeToFile(file, this);
        } catch (Exception e) {
            JournalLogger.logError(999, 175, new Object[] { file + ": " + e.getMessage() });
            throw new RuntimeException(file + ": " + e.getMessage(), e);
        }
    }
}
