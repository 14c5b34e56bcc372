package com.zallador.is.metadata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.zallador.util.IDataMap;

import org.junit.jupiter.api.Test;

/** The digest of an asset's data: 40 hex digits, blind to the stored checksum, not to the content. */
class IDataMapUtilTest {

    @Test
    void digestIgnoresOnlyTheChecksumEntry() {
        String digest = IDataMapUtil.toDigest(new IDataMap("name", "addInts", "checksum", "old"));
        assertEquals(40, digest.length());
        assertEquals(digest, IDataMapUtil.toDigest(new IDataMap("name", "addInts", "checksum", "new")));
        assertNotEquals(digest, IDataMapUtil.toDigest(new IDataMap("name", "sum", "checksum", "old")));
        assertEquals(IDataMapUtil.toDigest(new byte[0]), IDataMapUtil.toDigest((IDataMap) null));
    }
}
