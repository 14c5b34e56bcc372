/*
 * Exercises ServerProperties in three ways: its main method as a self-test on a named file and
 * with no arguments, change callbacks registered by key pattern, and list. Events are collected in
 * a blocking queue and polled with timeouts, so the assertions hold whether a callback runs on the
 * calling thread or later.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerPropertiesTest {

    @TempDir
    Path dir;

    @Test
    void selfTestLoadsAndChangesTheNamedFile() throws Exception {
        // The file holds the two properties that the self-test output is expected to echo back.
        Path cnf = Files.writeString(dir.resolve("server.cnf"), "watt.debug.level=info\nwatt.server.port=5555\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped for a buffer so that main's printed lines can be searched. The
        // finally block restores it even when main throws.
        System.setOut(new PrintStream(out, true));
        try {
            ServerProperties.main(new String[] { cnf.toString() });
            // With no arguments, main is expected to print an index-out-of-bounds exception
            // message rather than let it escape, as the last expected line shows.
            ServerProperties.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String s = out.toString();
        // Each expected text must be followed by a newline. The pair "info" then "debug" must sit
        // on consecutive lines, so the old level is printed just before the changed one.
        for (String line : new String[] { "watt.server.port=5555", "watt.debug.level=info\nwatt.debug.level=debug",
                "watt.server.thread.usage.limit=555555", "watt.debug.level=trace", "value=123",
                "Exception: Index 0 out of bounds for length 0" }) {
            assertTrue(s.contains(line + "\n"), s);
        }
    }

    @Test
    void callbacksHearChangesOfMatchingKeys() throws Exception {
        ServerProperties props = new ServerProperties();
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        props.registerCallBack("watt\\..*", new ServerPropertyChangeEvent() {
            public void onAdd(String key, String value) { events.add("add " + key + "=" + value); }
            public void onDelete(String key, String oldValue) { events.add("delete " + key); }
            public void onChange(String key, String o, String n) { events.add("change " + key + " " + o + ">" + n); }
        });
        // "other.key" does not match the pattern watt\..*, so it must cause no event, and the
        // first event polled has to be the add of watt.a.
        props.setProperty("other.key", "1");
        props.setProperty("watt.a", "1");
        assertEquals("add watt.a=1", events.poll(5, TimeUnit.SECONDS));
        props.setProperty("watt.a", "2");
        assertEquals("change watt.a 1>2", events.poll(5, TimeUnit.SECONDS));
        // A null from a 100 ms poll shows that the change caused exactly one event and other.key
        // caused none.
        assertEquals(null, events.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    void listPrintsTheProperties() {
        ServerProperties props = new ServerProperties();
        props.setProperty("watt.a", "1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The preemptive timeout runs list on another thread and fails the test after 5 seconds
        // instead of letting it hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> props.list(new PrintStream(out, true)));
        assertTrue(out.toString().contains("watt.a=1"), out.toString());
    }

    @Test
    void everyMatchingPatternHearsTheChange() throws Exception {
        ServerProperties props = new ServerProperties();
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Both patterns match "watt.a", and each callback queues its own pattern. Two polls
        // collected into a set must therefore hold both, in any order, proving that one change
        // reaches every matching registration.
        for (String pattern : new String[] { "watt\\.a", "watt\\..*" }) {
            props.registerCallBack(pattern, new ServerPropertyChangeEvent() {
                public void onAdd(String key, String value) { events.add(pattern); }
                public void onDelete(String key, String oldValue) { }
                public void onChange(String key, String o, String n) { }
            });
        }
        props.setProperty("watt.a", "1");
        Set<String> heard = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            heard.add(events.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(Set.of("watt\\.a", "watt\\..*"), heard);
    }
}
