package com.wm.net.mime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A MIME entity: its header fields and either a body or, when its Content-Type is multipart,
 * its body parts (each a MimeData). MimeDataUtil builds and writes it.
 */
public class MimeData {

    final Map<String, String> headers = new LinkedHashMap<>();
    final List<MimeData> parts = new ArrayList<>();
    byte[] body = new byte[0];

    public String getHeader(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name))
                return e.getValue();
        }
        return null;
    }

    public boolean isMultipart() {
        String type = getHeader("Content-Type");
        return type != null && type.toLowerCase().startsWith("multipart/");
    }

    public byte[] getBody() {
        return body;
    }
}
