package com.wm.lang.schema.xsd;

import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One schema document to compile: its text ("xsd", bytes or a string), where it came from
 * ("url"), a unique name among the documents compiled together ("usage"), the namespace it takes
 * when it has none of its own ("chameleonNS"), and whether it redefines another document or is
 * redefined.
 */
public class XSDSource extends Values {

    private static final long serialVersionUID = 1L;

    public static final String KEY_XSD = "xsd";
    public static final String KEY_URL = "url";
    public static final String KEY_USAGE = "usage";
    public static final String KEY_CHAMELEON_NS = "chameleonNS";
    public static final String KEY_CONTAINS_REDEFINE = "containsRedefine";
    public static final String KEY_REDEFINE_TARGET = "isRedefineTarget";

    public XSDSource() {
    }

    XSDSource(String url, byte[] xsd) {
        put(KEY_URL, url);
        put(KEY_USAGE, url);
        put(KEY_XSD, xsd);
    }

    /** The document's bytes. */
    public byte[] getOriginalSource() {
        Object o = get(KEY_XSD);
        return o instanceof byte[] ? (byte[]) o : o == null ? new byte[0] : o.toString().getBytes(StandardCharsets.UTF_8);
    }

    public InputStream getSource() {
        return new ByteArrayInputStream(getOriginalSource());
    }

    public String getURL() {
        return getString(KEY_URL);
    }

    public String getUsage() {
        String u = getString(KEY_USAGE);
        return u != null ? u : getURL();
    }

    public String getChameleonNS() {
        return getString(KEY_CHAMELEON_NS);
    }

    public boolean containsRedefine() {
        return getBoolean(KEY_CONTAINS_REDEFINE);
    }

    public boolean isRedefineTarget() {
        return getBoolean(KEY_REDEFINE_TARGET);
    }
}
