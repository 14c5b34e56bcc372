package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/** Builds MIME entities (MimeData) from header fields and content, and writes them out as a stream. */
public final class MimeDataUtil {

    private MimeDataUtil() {
    }

    /**
     * A new entity with the header fields of headers (may be null), and content (may be null) as
     * its body; contentType, when given, is its Content-Type.
     */
    public static Object createMimeMessage(InputStream content, String contentType, IData headers) throws MimeDataException {
        MimeData m = new MimeData();
        putHeaders(m, headers);
        if (contentType != null)
            setHeader(m, "Content-Type", contentType);
        if (content != null)
            m.body = read(content);
        return m;
    }

    /**
     * Adds content, an InputStream or a MimeData, to mimeData: as a body part of a multipart
     * entity, with the header fields of headers (for a stream) and contentType, encoding and
     * partName (Content-Type, Content-Transfer-Encoding, Content-Disposition name) when given; to
     * any other entity as its body. The flags are those of the caller's form of this call; a part
     * is always written as given.
     */
    public static void addBodyPart(MimeData mimeData, Object content, String contentType, String encoding, String partName,
        boolean isStream, boolean close, IData headers, boolean isBase64) throws MimeDataException {
        MimeData part;
        if (content instanceof MimeData) {
            part = (MimeData) content;
        } else {
            part = new MimeData();
            putHeaders(part, headers);
            if (content instanceof InputStream)
                part.body = read((InputStream) content);
            else if (content != null)
                part.body = content.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (contentType != null)
            setHeader(part, "Content-Type", contentType);
        if (encoding != null)
            setHeader(part, "Content-Transfer-Encoding", encoding);
        if (partName != null)
            setHeader(part, "Content-Disposition", "form-data; name=\"" + partName + "\"");
        if (mimeData.isMultipart()) {
            mimeData.parts.add(part);
        } else {
            mimeData.body = part.body;
            part.headers.forEach((k, v) -> setHeader(mimeData, k, v));
        }
    }

    /**
     * The entity as a stream: its header fields (unless withHeaders is false, and but those named
     * in excludedHeaders), a blank line, and its body; a multipart entity gets a boundary in its
     * Content-Type and MIME-Version, and its parts written between the boundaries.
     */
    public static InputStream getEnvelopeStream(MimeData mimeData, String[] excludedHeaders, boolean withHeaders) throws MimeDataException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(mimeData, out, excludedHeaders, withHeaders, true);
        } catch (IOException e) {
            throw new MimeDataException(e.getMessage(), e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static void write(MimeData m, ByteArrayOutputStream out, String[] excluded, boolean withHeaders, boolean top) throws IOException {
        String boundary = null;
        if (m.isMultipart()) {
            boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
            String type = m.getHeader("Content-Type");
            int semi = type.indexOf(';');
            setHeader(m, "Content-Type", (semi < 0 ? type : type.substring(0, semi)) + "; boundary=\"" + boundary + "\"");
            if (top)
                setHeader(m, "MIME-Version", "1.0");
        }
        if (withHeaders) {
            for (Map.Entry<String, String> e : m.headers.entrySet()) {
                if (excluded == null || Arrays.stream(excluded).noneMatch(e.getKey()::equalsIgnoreCase))
                    out.write((e.getKey() + ": " + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        if (boundary == null) {
            out.write(m.body);
            return;
        }
        for (MimeData part : m.parts) {
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            write(part, out, null, true, false);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void putHeaders(MimeData m, IData headers) {
        if (headers == null)
            return;
        IDataCursor c = headers.getCursor();
        while (c.next()) {
            if (c.getValue() != null)
                setHeader(m, c.getKey(), c.getValue().toString());
        }
        c.destroy();
    }

    /** Sets a field, replacing one whose name differs only in case. */
    private static void setHeader(MimeData m, String name, String value) {
        m.headers.keySet().removeIf(name::equalsIgnoreCase);
        m.headers.put(name, value);
    }

    private static byte[] read(InputStream in) throws MimeDataException {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new MimeDataException(e.getMessage(), e);
        }
    }
}
