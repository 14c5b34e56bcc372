/*
 * Installs a file-backed password store as the outbound password manager, reading the properties
 * file in the config directory once when the store is made. Each store, and each removal that
 * finds its handle, rewrites the whole file from the in-memory properties. After start-up only
 * that map is read, so changes made to the file by other means are not seen until a new store is
 * made. Reads and writes of the map are synchronized on the store.
 */
package com.wm.app.b2b.server;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.SortedPropertiesWriter;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Opens the outbound password store of a server: the file outboundPasswords.properties in its
 * config directory, one handle and password a line, rewritten on each change and readable by its
 * owner alone.
 */
public final class OutboundPasswordAdministrator {

    static final String STORE_FILE = "outboundPasswords.properties";

    private OutboundPasswordAdministrator() {
    }

    public static void init(File configDir) throws PasswordManagerException {
        OutboundPasswordManager.setPasswordManager(new FileStore(new File(configDir, STORE_FILE)));
    }

    /** Opens the password store of the config directory given by its absolute path (another installation's). */
    public static void initWithAbsolutePathnames(File configDir) throws PasswordManagerException {
        // getAbsoluteFile resolves a relative directory against the working directory; an absolute
        // one is used as given.
        init(configDir.getAbsoluteFile());
    }

    private static final class FileStore implements PasswordManager {

        private final File file;
        private final Properties passwords = new Properties();

        FileStore(File file) throws PasswordManagerException {
            this.file = file;
            // A missing file leaves the store empty; the first save creates it.
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    passwords.load(in);
                } catch (IOException e) {
                    throw new PasswordManagerException(e);
                }
            }
        }

        @Override
        public synchronized void storePassword(String handle, WmSecureString password) throws PasswordManagerException {
            passwords.setProperty(handle, password.toString());
            save();
        }

        @Override
        public synchronized WmSecureString retrievePassword(String handle) {
            String pw = passwords.getProperty(handle);
            return pw == null ? null : new WmSecureString(pw);
        }

        @Override
        public synchronized void removePassword(String handle) throws PasswordManagerException {
            // Removing a handle that is not present leaves the file untouched.
            if (passwords.remove(handle) != null) {
                save();
            }
        }

        @Override
        public synchronized boolean handleInUse(String handle) {
            return passwords.containsKey(handle);
        }

        @Override
        public String adminHandlePrefix() {
            return "wm.is.admin";
        }

        private void save() throws PasswordManagerException {
            // Makes the config directory when it does not exist yet; otherwise FileOutputStream
            // could not create the file.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // Opening the stream creates the file first. Read permission is then taken from
                // everyone and given back to the owner alone, as far as the file system honours
                // these calls.
                file.setReadable(false, false);
                file.setReadable(true, true);
                new SortedPropertiesWriter(passwords).store(out, null);
            } catch (IOException e) {
                throw new PasswordManagerException(e);
            }
        }
    }
}
