/*
 * Pins how ValuesEmulator and IData cursors handle duplicate keys, null values, an insert after a
 * delete and a move, and typed reads of strings that do not parse cleanly.
 */
package com.wm.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IDataRulesTest {

    @Test
    void putReplacesTheFirstEntryAndAppendsNewKeys() {
        // Two entries share the key a, and the pair with a null value is not stored, so after put
        // of c the entries are a, b, a, c: three distinct keys and four entries.
        IData d = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}, {"a", "3"}, {"skipped", null}});
        assertEquals("1", ValuesEmulator.put(d, "a", "x"));
        assertNull(ValuesEmulator.put(d, "c", "4"));
        assertArrayEquals(new String[] {"a", "b", "c"}, ValuesEmulator.getKeys(d));
        assertEquals(4, ValuesEmulator.size(d));
        IDataCursor c = d.getCursor();
        // last("a") lands on the second a, which put left at its value 3.
        assertEquals(true, c.last("a"));
        assertEquals("3", c.getValue());
        c.destroy();
        // remove drops only the first a and returns its value, so the second a, holding 3, is the
        // one read next.
        assertEquals("x", ValuesEmulator.remove(d, "a"));
        assertEquals("3", ValuesEmulator.getString(d, "a"));
    }

    @Test
    void insertBeforeAfterAMoveGoesBeforeTheCursor() {
        IData d = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataCursor c = d.getCursor();
        c.last();
        // After the last entry is deleted the cursor is moved to the first, and insertBefore
        // places x ahead of a.
        c.delete();
        c.first();
        c.insertBefore("x", "0");
        c.destroy();
        assertArrayEquals(new String[] {"x", "a"}, ValuesEmulator.getKeys(d));
    }

    @Test
    void typedReadsFallBack() {
        IData d = IDataFactory.create(new Object[][] {{"n", " 42"}, {"s", "  "}, {"b", "TRUE"}});
        // The leading space keeps " 42" from parsing, so getInt returns -1 instead of throwing.
        assertEquals(-1, ValuesEmulator.getInt(d, "n"));
        // A string of blanks counts as empty and reads as null.
        assertNull(ValuesEmulator.getNonEmptyString(d, "s"));
        // Case is ignored, so TRUE reads as true; below, an Integer stored directly reads back as
        // 7.
        assertEquals(true, ValuesEmulator.getBoolean(d, "b"));
        ValuesEmulator.put(d, "m", 7);
        assertEquals(7, ValuesEmulator.getInt(d, "m"));
    }
}
