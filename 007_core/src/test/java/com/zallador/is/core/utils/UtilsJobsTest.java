/*
 * Checks three helpers of the core utilities. SecureCredentials takes over and clears the caller's
 * password bytes, compares passwords, builds a Basic header and writes the password into an IData.
 * Utility.getRelativePath works on Windows paths, and StackTrace.main prints stack traces to
 * standard error, which is captured here.
 */
package com.zallador.is.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class UtilsJobsTest {

    @Test
    void secureCredentialsSealAndReadThePassword() {
        byte[] given = { 'p' };
        SecureCredentials credentials = new SecureCredentials("u", given);
        // The constructor must zero the array it was given, so the caller's copy no longer holds
        // the password; the credentials still return the original byte.
        assertArrayEquals(new byte[] { 0 }, given);
        assertArrayEquals(new byte[] { 'p' }, credentials.password());
        assertTrue(credentials.isSame(new byte[] { 'p' }));
        assertFalse(credentials.isSame(new byte[] { 'q' }));
        // getBasicAuth's result is compared with a fixed string that starts with the given prefix,
        // so any change in how user and password are joined or encoded fails here.
        assertEquals("Basic dTpw", credentials.getBasicAuth("u", "Basic "));
        IData data = IDataFactory.create();
        credentials.setKey(data, "password");
        assertEquals("p", IDataUtil.getString(data.getCursor(), "password"));
    }

    @Test
    void relativePathOfWindowsPathsOnOneDrive() {
        // The drive letters differ only in case ("C:" and "c:"), yet the path is expected to go
        // through the shared "a" folder, so the drive is treated as one drive.
        assertEquals("../d/e.txt", Utility.getRelativePath(Path.forWindows("C:/a/b/c.txt"), Path.forWindows("c:/a/d/e.txt")).toString());
    }

    @Test
    void stackTraceMainPrintsTheCallersFrames() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer; the finally block puts the real stream
        // back even if main throws, so later tests still write to the console.
        System.setErr(new PrintStream(printed, true));
        try {
            StackTrace.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String[] lines = printed.toString().split("\\R");
        // Seven lines are expected, holding two traces that start at indices 0 and 4, each with a
        // StackTrace.main frame just after its heading.
        assertEquals(7, lines.length);
        assertEquals("stack trace:", lines[0]);
        assertTrue(lines[1].startsWith("  at com.zallador.is.core.utils.StackTrace.main("));
        assertEquals("stack trace:", lines[4]);
        assertTrue(lines[5].startsWith("  at com.zallador.is.core.utils.StackTrace.main("));
    }
}
