package com.wm.app.b2b.server.ssllog;

import java.io.File;

/**
 * Watches, every 10 seconds, whether a log file that could not be opened has become writable;
 * {@link #getStatus()} then turns true and the thread ends.
 */
public class FilePoller extends Thread {

    private final File file;
    private volatile boolean status;

    public FilePoller(File file) {
        super("File poller " + file.getName());
        this.file = file;
    }

    /** True once the file (or its directory, when it does not exist yet) is writable. */
    public boolean getStatus() {
        return status;
    }

    public void run() {
        while (!status && !isInterrupted()) {
            File dir = file.getAbsoluteFile().getParentFile();
            status = file.exists() ? file.canWrite() : dir != null && dir.canWrite();
            if (!status) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
