package com.wm.util.security;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks the values of sensitive keys (matched without regard to case) before data is written to a
 * log: in an IData and the documents nested in it, and in text of the form key=value or
 * "key":"value".
 */
public class DataSanitizer {

    public static final String MASK = "********";

    private final String[] keys;

    public DataSanitizer(String[] keys) {
        this.keys = keys == null ? new String[0] : keys;
    }

    public static IData cloneIData(IData data) {
        return IDataUtil.deepClone(data);
    }

    public void sanitize(IData data) {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        while (c.next()) {
            Object value = c.getValue();
            if (isSensitive(c.getKey())) {
                c.setValue(MASK);
            } else if (value instanceof IData) {
                sanitize((IData) value);
            } else if (value instanceof IData[]) {
                for (IData d : (IData[]) value) {
                    sanitize(d);
                }
            }
        }
        c.destroy();
    }

    public String sanitize(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (String key : keys) {
            Matcher m = Pattern.compile("(?i)(\"?" + Pattern.quote(key) + "\"?\\s*[=:]\\s*\"?)[^\",&\\s}]*").matcher(result);
            result = m.replaceAll("$1" + Matcher.quoteReplacement(MASK));
        }
        return result;
    }

    private boolean isSensitive(String key) {
        for (String k : keys) {
            if (k.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }
}
