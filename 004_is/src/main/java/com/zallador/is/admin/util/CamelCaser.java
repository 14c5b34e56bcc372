package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;

import java.util.Map;

/**
 * Turns display names into camel-cased API names: "Integration Server" gives "integrationServer".
 * The words are split on white space (or the given separator); characters other than letters and
 * digits are dropped.
 */
public final class CamelCaser {

    private CamelCaser() {
    }

    public static String convert(String name) {
        return join(name.trim().split("\\s+"));
    }

    /** The camel-cased name followed by the suffix: ("Max Threads", "Percentage") gives "maxThreadsPercentage". */
    public static String convert(String name, String suffix) {
        return convert(name) + suffix;
    }

    /** A map of the same values under camel-cased keys, the words of a key split by the separator (a regular expression). */
    public static IDataMap convertKeys(IDataMap map, String separator) {
        IDataMap out = new IDataMap();
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.put(join(e.getKey().trim().split(separator)), e.getValue());
            }
        }
        return out;
    }

    private static String join(String[] words) {
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            String word = w.replaceAll("[^\\p{L}\\p{N}]", "");
            if (word.isEmpty()) {
                continue;
            }
            sb.append(sb.length() == 0 ? Character.toLowerCase(word.charAt(0)) : Character.toUpperCase(word.charAt(0)));
            sb.append(word, 1, word.length());
        }
        return sb.toString();
    }
}
