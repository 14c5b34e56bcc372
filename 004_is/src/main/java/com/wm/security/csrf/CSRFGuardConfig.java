package com.wm.security.csrf;

import java.util.ArrayList;
import java.util.List;

/** The CSRF guard's settings as the server keeps them: lists are held as text, one entry a line. */
public final class CSRFGuardConfig {

    private CSRFGuardConfig() {
    }

    /** The non-blank lines of the text, trimmed; an empty list for null. */
    public static List<String> convertStringToList(String text) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String line : text.split("\r?\n")) {
                if (!line.trim().isEmpty()) {
                    out.add(line.trim());
                }
            }
        }
        return out;
    }
}
