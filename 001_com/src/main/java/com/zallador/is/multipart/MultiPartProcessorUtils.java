package com.zallador.is.multipart;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers for the headers of a multipart body. */
public final class MultiPartProcessorUtils {

    private MultiPartProcessorUtils() {
    }

    /**
     * The parameters of a Content-Disposition header value (attachment; filename="a.jar") by their
     * lower-case name, quotes taken off; null for a null value.
     */
    public static Map<String, String> getCDParams(String value) {
        if (value == null)
            return null;
        Map<String, String> params = new LinkedHashMap<>();
        String[] parts = value.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0)
                continue;
            String v = parts[i].substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                v = v.substring(1, v.length() - 1);
            params.put(parts[i].substring(0, eq).trim().toLowerCase(), v);
        }
        return params;
    }
}
