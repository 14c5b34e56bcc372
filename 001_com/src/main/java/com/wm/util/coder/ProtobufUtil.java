package com.wm.util.coder;

/** Names of document types as protocol buffer message names. */
public class ProtobufUtil {

    private ProtobufUtil() {
    }

    /**
     * The protocol buffer name of a namespace name: the node separator ':' becomes '.', and any
     * character a protocol buffer identifier may not hold becomes '_' ("a.b:my-doc" gives
     * "a.b.my_doc"); null gives null.
     */
    public static String encodeISName(String name) {
        if (name == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (char c : name.replace(':', '.').toCharArray())
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' ? c : '_');
        return sb.toString();
    }
}
