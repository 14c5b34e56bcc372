/*
 * Turns an IData into a tagged binary stream and back. encode writes the five-byte header and
 * hands the IData to write, which recurses through arrays and record entries, giving each value
 * one tag byte and then its body. decode checks the header and hands the rest to read, which
 * mirrors write tag by tag. Records go through XMLCoder.content on the way out and XMLCoder.build
 * on the way in, so they are made back into their classes by the same rules as the XML coders.
 * Serialized bodies are read back through objectInput, which XMLCoder also uses.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Writes an IData in a compact binary form and reads it back. A stream starts with the bytes
 * "IDBC" and a version byte, then holds the IData as one tagged value. Each value is a tag byte
 * and its body: strings as a length and UTF-8 bytes; records (IData, IDataCodable, ValuesCodable,
 * Codable) as their class name, an entry count and key/value pairs; arrays as their component type,
 * a length and the elements; boxed primitives, byte[] and Date directly; any other Serializable
 * object by Java serialization (read back only for JDK and server classes), and anything else as
 * its class name and text.
 */
public class IDataBinCoder extends IDataCoder {

    /**
     * The media type reported for streams this coder writes.
     */
    private static final String CONTENT_TYPE = "application/x-wmidatabin";

    /**
     * The four bytes that open every stream and that decode tests to tell this format from others.
     */
    private static final byte[] MAGIC = { 'I', 'D', 'B', 'C' };
    private static final int VERSION = 1;

    /**
     * Tag bytes that open each encoded value; they are part of the stored format, so changing a
     * number makes streams written earlier read as another type or fail with the unknown-tag
     * error.
     */
    private static final int T_NULL = 0, T_STRING = 1, T_RECORD = 2, T_ARRAY = 3, T_INT = 4, T_LONG = 5,
            T_DOUBLE = 6, T_FLOAT = 7, T_BOOLEAN = 8, T_SHORT = 9, T_BYTE = 10, T_CHAR = 11, T_BYTES = 12,
            T_DATE = 13, T_SERIAL = 14, T_TEXT = 15;

    public String getContentType() {
        return CONTENT_TYPE;
    }

    public void encode(OutputStream os, IData data) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        out.write(MAGIC);
        out.writeByte(VERSION);
        write(out, data);
        // Flushes but does not close, so the caller keeps ownership of os and can go on writing
        // after the IData.
        out.flush();
    }

    /**
     * Reads one IData. Returns null for an empty stream, or one that does not start with the
     * binary header, so a caller can tell a reply in another format.
     */
    public IData decode(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        // Magic and version byte are read in one go; a stream shorter than five bytes raises
        // EOFException, which is taken as "not this format" and returned as null.
        byte[] head = new byte[MAGIC.length + 1];
        try {
            in.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (head[i] != MAGIC[i]) {
                return null;
            }
        }
        Object o = read(in);
        // A top-level value that is not an IData, such as a record rebuilt into a Codable class,
        // gives null as well.
        return o instanceof IData ? (IData) o : null;
    }

    /**
     * Writes one value as its tag and body. The branch order matters: byte[] is caught before the
     * general array case so it gets the length-prefixed raw form, and Date is matched by exact
     * class, so a subclass of Date falls through to the Serializable branch.
     */
    private void write(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(T_NULL);
        } else if (v instanceof String) {
            out.writeByte(T_STRING);
            writeString(out, (String) v);
        } else if (v instanceof Integer) {
            out.writeByte(T_INT);
            out.writeInt((Integer) v);
        } else if (v instanceof Long) {
            out.writeByte(T_LONG);
            out.writeLong((Long) v);
        } else if (v instanceof Double) {
            out.writeByte(T_DOUBLE);
            out.writeDouble((Double) v);
        } else if (v instanceof Float) {
            out.writeByte(T_FLOAT);
            out.writeFloat((Float) v);
        } else if (v instanceof Boolean) {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean((Boolean) v);
        } else if (v instanceof Short) {
            out.writeByte(T_SHORT);
            out.writeShort((Short) v);
        } else if (v instanceof Byte) {
            out.writeByte(T_BYTE);
            out.writeByte((Byte) v);
        } else if (v instanceof Character) {
            out.writeByte(T_CHAR);
            out.writeChar((Character) v);
        } else if (v instanceof byte[]) {
            out.writeByte(T_BYTES);
            out.writeInt(((byte[]) v).length);
            out.write((byte[]) v);
        } else if (v.getClass() == Date.class) {
            out.writeByte(T_DATE);
            out.writeLong(((Date) v).getTime());
        } else if (v.getClass().isArray()) {
            out.writeByte(T_ARRAY);
            writeString(out, v.getClass().getComponentType().getName());
            int n = Array.getLength(v);
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                write(out, Array.get(v, i));
            }
        } else if (v instanceof IData || v instanceof IDataCodable || v instanceof ValuesCodable
                || v instanceof Codable) {
            out.writeByte(T_RECORD);
            writeString(out, v.getClass().getName());
            // The entry count has to precede the pairs, so the cursor is walked once to count and
            // then rewound with home() for a second pass that writes them; a record whose content
            // is null is written with a count of zero and no pairs.
            IData d = XMLCoder.content(v);
            int n = 0;
            IDataCursor c = d == null ? null : d.getCursor();
            while (c != null && c.next()) {
                n++;
            }
            out.writeInt(n);
            if (c != null) {
                c.home();
                while (c.next()) {
                    writeString(out, c.getKey());
                    write(out, c.getValue());
                }
                c.destroy();
            }
        } else if (v instanceof Serializable) {
            // The serialized bytes are buffered first because their length must be written before
            // them; read uses that length to take exactly these bytes.
            out.writeByte(T_SERIAL);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(v);
            }
            out.writeInt(bos.size());
            bos.writeTo(out);
        } else {
            // Objects that are neither records nor Serializable keep only their class name and
            // toString text; read tries to rebuild them from that text through a String
            // constructor and otherwise gives back the text itself.
            out.writeByte(T_TEXT);
            writeString(out, v.getClass().getName());
            writeString(out, v.toString());
        }
    }

    private Object read(DataInputStream in) throws IOException {
        // readByte is signed, so a tag byte from 128 up arrives negative and ends in the
        // unknown-tag error, as does any tag not listed.
        int tag = in.readByte();
        switch (tag) {
            case T_NULL: return null;
            case T_STRING: return readString(in);
            case T_INT: return in.readInt();
            case T_LONG: return in.readLong();
            case T_DOUBLE: return in.readDouble();
            case T_FLOAT: return in.readFloat();
            case T_BOOLEAN: return in.readBoolean();
            case T_SHORT: return in.readShort();
            case T_BYTE: return in.readByte();
            case T_CHAR: return in.readChar();
            case T_BYTES:
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            case T_DATE: return new Date(in.readLong());
            case T_ARRAY:
                String comp = readString(in);
                int n = in.readInt();
                // The array is allocated from the stored component name, with Object when the
                // class cannot be loaded; an element that does not fit, such as null in an int[],
                // makes Array.set throw and is reported as an invalid data type for that
                // component.
                Object arr = Array.newInstance(XMLCoder.componentType(comp), n);
                for (int i = 0; i < n; i++) {
                    Object e = read(in);
                    try {
                        Array.set(arr, i, e);
                    } catch (IllegalArgumentException ex) {
                        throw new InvalidDatatypeException(Coder.msg("76.6", comp));
                    }
                }
                return arr;
            case T_RECORD:
                String cls = readString(in);
                int size = in.readInt();
                // A record written from Values is collected into a Values, so build sees a
                // matching class name and returns it as is; any other class name gets a plain
                // IData that build then turns into that class, or keeps when the class cannot be
                // made.
                IData content = Values.class.getName().equals(cls) ? new Values() : IDataFactory.create();
                IDataCursor c = content.getCursor();
                for (int i = 0; i < size; i++) {
                    String key = readString(in);
                    c.insertAfter(key, read(in));
                }
                c.destroy();
                return XMLCoder.build(cls, content);
            case T_SERIAL:
                byte[] ser = new byte[in.readInt()];
                in.readFully(ser);
                // Each class is checked by objectInput as it is resolved; a class outside the
                // allowed packages fails with InvalidClassException, an IOException, while a
                // permitted class missing from the class path becomes InvalidDatatypeException.
                try (ObjectInputStream ois = objectInput(ser)) {
                    return ois.readObject();
                } catch (ClassNotFoundException e) {
                    throw new InvalidDatatypeException(Coder.msg("76.5", e));
                }
            case T_TEXT:
                String tcls = readString(in);
                String s = readString(in);
                try {
                    return Coder.fromString(tcls, s);
                } catch (InvalidDatatypeException e) {
                    // Text that the named class cannot be made from, or whose class is unknown,
                    // falls back to the plain string rather than failing the whole decode.
                    return s;
                }
            default:
                throw new InvalidDatatypeException(Coder.msg("76.6", "tag " + tag));
        }
    }

    /** A stream that reads back serialized objects of JDK and server classes only. */
    static ObjectInputStream objectInput(byte[] ser) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(ser)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!allowedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "class not permitted");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Tests a serialized class name against the listed package prefixes. Array descriptors are
     * unwrapped first: "[[I" has two '[' and then 'I', a primitive, so it passes;
     * "[Ljava.lang.String;" has one '[' and then 'L', so the name is cut to "java.lang.String"
     * between the 'L' and the trailing ';' and tested by prefix.
     */
    private static boolean allowedClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            if (i >= name.length() || name.charAt(i) != 'L') {
                return true;
            }
            name = name.substring(i + 1, name.length() - 1);
        }
        return name.startsWith("java.") || name.startsWith("com.wm.") || name.startsWith("com.zallador.");
    }

    /**
     * Strings are a four-byte UTF-8 byte length and the bytes; null is written as length -1 and an
     * empty string as length 0, so the two stay distinct, and "é" takes a length of 2.
     */
    private static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    /**
     * Any negative length reads back as null, not only -1.
     */
    private static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
