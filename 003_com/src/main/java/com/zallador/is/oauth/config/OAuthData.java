package com.zallador.is.oauth.config;

/** Conversions shared by the OAuth records. */
final class OAuthData {

    private OAuthData() {
    }

    /** A number given as a Number or as text; 0 when absent or not a number. */
    static long asLong(Object v) {
        if (v instanceof Number)
            return ((Number) v).longValue();
        if (v != null) {
            try {
                return Long.parseLong(v.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static String[] split(String s) {
        return s == null || s.trim().isEmpty() ? new String[0] : s.trim().split("[\\s,]+");
    }
}
