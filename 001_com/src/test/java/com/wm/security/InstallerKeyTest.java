/*
 * Checks the two ways the installer key files are produced. UpdateInstanceKey.main writes a
 * password hash and a change-on-login flag into a given directory. The installerKey class, run in
 * its own JVM from a bin directory, decrypts an encrypted password with a key taken from the
 * environment and writes the same two files into the sibling conf directory. Each hash is checked
 * with PasswordUtil against the user name and password joined with no separator.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerKeyTest {

    @TempDir
    Path dir;

    @Test
    void updateInstanceKeyWritesHashAndFlag() throws Exception {
        // The value true becomes the flag text Yes, and the hash is made from the user name with
        // the password appended.
        UpdateInstanceKey.main(new String[] { dir.toString(), "manage", "true" });
        String hash = Files.readString(dir.resolve("installerKeyFile"));
        assertTrue(PasswordUtil.checkPassword("Administratormanage", hash, "UTF8", null));
        assertEquals("Yes", Files.readString(dir.resolve("changeFlagFile")));

        Path other = Files.createDirectory(dir.resolve("placeholders"));
        // When the arguments are still unreplaced ${...} placeholders, nothing is written into the
        // directory.
        UpdateInstanceKey.main(new String[] { other.toString(), "${admin.password}", "${admin.changeOnLogin}" });
        assertEquals(0, other.toFile().list().length);
    }

    @Test
    void installerKeyDecryptsThePassword() throws Exception {
        Path bin = Files.createDirectory(dir.resolve("bin"));
        // A separate process lets the working directory be set to bin, and the files appear in
        // conf beside it; the trailing false becomes the flag No.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "com.wm.security.installerKey",
                "b4QKWZM+I/Sb6i9liMXxgdOBp7QtqpeQancYdDqB8AW0MQ==", "false");
        // The decryption key is read from this variable; the child otherwise gets a copy of the
        // current environment.
        pb.environment().put("ADMIN_PASSWORD_DECRYPT_KEY", "0123456789abcdef0123456789abcdef");
        pb.directory(bin.toFile()).redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        // The captured output is used as the failure message, so a failing run shows why it
        // failed.
        assertEquals(0, p.waitFor(), out);
        String hash = Files.readString(dir.resolve("conf/installerKeyFile"));
        assertTrue(PasswordUtil.checkPassword("Administratormanage", hash, "UTF8", null));
        assertFalse(PasswordUtil.checkPassword("Administratorother", hash, "UTF8", null));
        assertEquals("No", Files.readString(dir.resolve("conf/changeFlagFile")));
    }
}
