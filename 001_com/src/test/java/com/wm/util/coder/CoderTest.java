/*
 * Round-trips one sample Values through XMLCoder, IDataXMLCoder and IDataBinCoder and checks that
 * every value keeps its type. It also checks that IDataXMLCoder rejects XMLCoder's output, that
 * OIDs make a repeated record decode as one object, and how IDataJSONCoder maps a root array.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.util.Values;
import java.util.Date;
import org.junit.jupiter.api.Test;

class CoderTest {

    /**
     * The sample covers an Integer, a Boolean, a null, a String[], a nested record, a record array
     * holding the same record twice, and a Date. The text contains &, <, >, CR LF and quotes,
     * which the XML coders must escape and restore.
     */
    private static Values sample() {
        Values inner = new Values();
        inner.put("text", "a & <b>\r\n\"c\"");
        Values v = new Values();
        v.put("count", Integer.valueOf(3));
        v.put("flag", Boolean.TRUE);
        v.put("nothing", null);
        v.put("names", new String[] { "x", "y" });
        v.put("doc", inner);
        v.put("docs", new Values[] { inner, inner });
        v.put("when", new Date(5));
        return v;
    }

    private static void assertSample(IData d) {
        Values v = Values.use(d);
        assertEquals(Integer.valueOf(3), v.get("count"));
        assertEquals(Boolean.TRUE, v.get("flag"));
        // A null value must keep its key, so containsKey is asserted, since get alone would also
        // give null for a missing key.
        assertTrue(v.containsKey("nothing"));
        assertArrayEquals(new String[] { "x", "y" }, (String[]) v.get("names"));
        assertEquals("a & <b>\r\n\"c\"", v.getValues("doc").getString("text"));
        assertEquals("a & <b>\r\n\"c\"", ((Values[]) v.get("docs"))[1].getString("text"));
        assertEquals(new Date(5), v.get("when"));
    }

    @Test
    void xmlAndBinaryRoundTripKeepTypes() throws Exception {
        assertSample(new XMLCoder(true).decodeFromBytes(new XMLCoder(true).encodeToBytes(sample())));
        assertSample(new IDataXMLCoder().decodeFromBytes(new IDataXMLCoder().encodeToBytes(sample())));
        IDataBinCoder bin = new IDataBinCoder();
        IData back = bin.decodeFromBytes(bin.encodeToBytes(sample()));
        assertTrue(back instanceof Values);
        assertSample(back);
        // Bytes that are not binary coder output must decode to null rather than throw.
        assertNull(bin.decodeFromBytes("<html/>".getBytes()));
    }

    @Test
    void eachXmlCoderReadsOnlyItsOwnDocument() throws Exception {
        byte[] values = new XMLCoder(true).encodeToBytes(sample());
        assertThrows(InvalidDatatypeException.class, () -> new IDataXMLCoder().decodeFromBytes(values));
    }

    @Test
    void oidsShareRecords() throws Exception {
        XMLCoder coder = new XMLCoder(true);
        coder.setUseOIDs(true);
        // With setUseOIDs(true), the two entries of "docs", both the same inner record when
        // encoded, must decode to one shared instance.
        Values[] docs = (Values[]) coder.decodeFromBytes(coder.encodeToBytes(sample())).get("docs");
        assertSame(docs[0], docs[1]);
    }

    @Test
    void jsonRootArrayAndIntegers() throws Exception {
        IDataJSONCoder json = new IDataJSONCoder();
        // With this set to false, the JSON number 1 is expected back as an Integer, as the
        // assertion on root[0] checks.
        json.setDecodeIntegerAsLong(false);
        IData d = json.decodeFromBytes("[1, {\"a\": [\"x\", null]}]".getBytes());
        // A JSON array at the top level lands under the key $rootArray. Its string array with a
        // null becomes a String[], and re-encoding gives compact JSON with no spaces.
        Object[] root = (Object[]) Values.use(d).get("$rootArray");
        assertEquals(Integer.valueOf(1), root[0]);
        assertArrayEquals(new String[] { "x", null }, (String[]) Values.use((IData) root[1]).get("a"));
        assertEquals("[1,{\"a\":[\"x\",null]}]", new String(json.encodeToBytes(d)));
    }
}
