package com.zallador.is.core.utils;

/**
 * String helpers of the plug-in.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Escapes the characters that HTML gives a meaning, so the text shows as written in an HTML
     * tool tip. Null gives "".
     */
    public static String createHTMLDisplayableText(String text) {
        if (text == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break; //$NON-NLS-1$
            case '<': sb.append("&lt;"); break; //$NON-NLS-1$
            case '>': sb.append("&gt;"); break; //$NON-NLS-1$
            case '"': sb.append("&quot;"); break; //$NON-NLS-1$
            case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
