package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCoder;

import java.io.File;

/**
 * Named values kept in one file, read through a coder when the registry is made and written back
 * whole by writeToFile. A file that is missing or unreadable gives an empty registry; the read
 * error is kept for getError.
 */
public class IDataRegistry {

    private final File file;
    private final IDataCoder coder;
    private IData data;
    private Exception error;

    public IDataRegistry(File file, IDataCoder coder) {
        this.file = file;
        this.coder = coder;
        this.data = IDataFactory.create();
        if (file.exists()) {
            try {
                data = coder.readFromFile(file);
            } catch (Exception e) {
                error = e;
            }
        }
    }

    public synchronized Object get(String key) {
        return IDataUtil.get(data.getCursor(), key);
    }

    public synchronized void put(String key, Object value) {
        IDataUtil.put(data.getCursor(), key, value);
    }

    /** False when the file could not be written; getError then tells why. */
    public synchronized boolean writeToFile() {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            coder.writeToFile(file, data);
            error = null;
            return true;
        } catch (Exception e) {
            error = e;
            return false;
        }
    }

    public synchronized Exception getError() {
        return error;
    }
}
