package com.wm.util;

import java.nio.charset.Charset;

/** Names of character encodings. */
public final class EncodingNames {

    private EncodingNames() {
    }

    /** The IANA (MIME) name of an encoding, such as "UTF-8" for "UTF8"; the name itself when unknown. */
    public static String getIANAName(String encoding) {
        try {
            return Charset.forName(encoding).name();
        } catch (RuntimeException e) {
            return encoding;
        }
    }
}
