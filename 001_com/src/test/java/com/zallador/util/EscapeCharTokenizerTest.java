/*
 * Checks EscapeCharTokenizer: its main's self-test output, and splitting where the escape
 * character keeps a delimiter inside a token.
 */
package com.zallador.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class EscapeCharTokenizerTest {

    @Test
    void selfTestSplitsOnUnescapedDelimiters() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            EscapeCharTokenizer.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals(" token[1] = C1_SM\\\\\\ALLINT:C\\\\;;1_SM; ALLI;N;T;\n token[2] = C2_TINYINT:C2_T\\:INY;IN;T\n", out.toString());
    }

    @Test
    void emptyTokensAndTrimming() {
        // The input " a ;;b\;c" splits into " a ", an empty token and "b;c". Trimming gives "a",
        // the empty token becomes "-", and the escaped ';' stays without its backslash.
        EscapeCharTokenizer t = new EscapeCharTokenizer(" a ;;b\\;c", ";", '\\');
        t.setTrimTokens(true);
        t.setNullReplacement("-");
        assertArrayEquals(new String[] { "a", "-", "b;c" }, t.getTokens());
    }

    @Test
    void multiCharDelimiterWithEscapeNearTheEnd() {
        // The escaped "::" stays in the single token without its backslash, while a backslash
        // before 'c', which starts no delimiter, is kept.
        assertArrayEquals(new String[] { "a::b\\c" }, new EscapeCharTokenizer("a\\::b\\c", "::", '\\').getTokens());
    }
}
