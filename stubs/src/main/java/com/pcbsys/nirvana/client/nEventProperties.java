/*
 * Stand-in for the messaging client's event properties (com.pcbsys.nirvana.client, served by no
 * registry): named values carried beside an event's data, read by selectors. A missing value
 * reads as null, false or 0.
 */
package com.pcbsys.nirvana.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class nEventProperties {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(getString(key));
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v == null ? 0 : Integer.parseInt(v.toString());
    }

    nEventProperties copy() {
        nEventProperties c = new nEventProperties();
        c.values.putAll(values);
        return c;
    }

    /** On the realm's wire: count, then name, kind (S or B) and value of each. */
    void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue() instanceof Boolean ? "B" : "S");
            out.writeUTF(e.getValue().toString());
        }
    }

    static nEventProperties read(DataInputStream in) throws IOException {
        nEventProperties p = new nEventProperties();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            boolean flag = in.readUTF().equals("B");
            String value = in.readUTF();
            p.values.put(key, flag ? (Object) Boolean.valueOf(value) : value);
        }
        return p;
    }
}
