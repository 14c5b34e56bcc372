/*
 * Bridges IData and JSON through Jackson's streaming parser and generator. encode unwraps a lone
 * $rootArray entry and passes the root to write, which walks records, maps, collections and arrays
 * recursively; decode takes the first token and passes it to read, which builds IData, typed
 * arrays and scalars, then wraps a top-level array. getNextBatch instead drives a parser held by a
 * JsonBatchIterator token by token, keeping the iterator's path in step with the nesting and
 * calling read only for the elements it hands out. The setter fields shape every later encode and
 * decode on the same instance.
 */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes an IData as a JSON object and reads JSON back into IData. Objects become IData (keys in
 * order), arrays become String[], IData[] or Object[] after their elements, integers Long (or
 * Integer, see setDecodeIntegerAsLong), decimals Double, true/false Boolean. A JSON document that
 * is an array is read as an IData holding it under "$rootArray", and such an IData is written back
 * as the bare array.
 */
public class IDataJSONCoder extends IDataCoder {

    /**
     * The key under which a top-level JSON array is held after decode and looked for by encode.
     */
    public static final String ROOT_ARRAY = "$rootArray";

    public enum JSON_ENCODING {
        UTF8(JsonEncoding.UTF8);

        /**
         * The Jackson encoding given to the generator; toString and fromString work with its Java
         * charset name.
         */
        private final JsonEncoding jackson;

        JSON_ENCODING(JsonEncoding jackson) {
            this.jackson = jackson;
        }

        /** The charset name, such as "UTF-8". */
        public String toString() {
            return jackson.getJavaName();
        }

        /** The encoding of a charset name; an unknown name throws IllegalArgumentException. */
        public static JSON_ENCODING fromString(String name) {
            // Names match ignoring case, so "utf-8" gives UTF8.
            for (JSON_ENCODING e : values()) {
                if (e.jackson.getJavaName().equalsIgnoreCase(name)) {
                    return e;
                }
            }
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Shared by all instances; with auto-close turned off, closing a generator or parser leaves
     * the caller's stream open, so encode and decode do not close the stream passed in.
     */
    private static final JsonFactory FACTORY = new JsonFactory()
            .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
            .disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

    private JSON_ENCODING encoding = JSON_ENCODING.UTF8;
    /**
     * When true, a JSON integer that fits in an int is decoded as Long, so 5 becomes 5L; when
     * false it becomes Integer. Values beyond long range become BigInteger either way.
     */
    private boolean decodeIntegerAsLong = true;
    private boolean prettyPrint = false;

    public void setEncoding(JSON_ENCODING encoding) {
        this.encoding = encoding;
    }

    public void setDecodeIntegerAsLong(boolean decodeIntegerAsLong) {
        this.decodeIntegerAsLong = decodeIntegerAsLong;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public void encode(OutputStream os, IData data) throws IOException {
        JsonGenerator g = FACTORY.createGenerator(os, encoding.jackson);
        if (prettyPrint) {
            g.useDefaultPrettyPrinter();
        }
        Object root = data;
        if (data != null) {
            IDataCursor c = data.getCursor();
            // Unwrapped only when $rootArray is the first and only key: first() lands on it,
            // next() must then find nothing, and first() moves back to read its value.
            // {"$rootArray": ["a","b"]} is written as ["a","b"], while an IData with a second key
            // is written as an object holding both.
            if (c.first() && ROOT_ARRAY.equals(c.getKey()) && !c.next()) {
                c.first();
                root = c.getValue();
            }
            c.destroy();
        }
        write(g, root);
        // Closing flushes the generator's buffer to os; the stream itself stays open because of
        // the factory settings.
        g.close();
    }

    /**
     * Reads one JSON object or array; null for an empty stream. Malformed JSON throws the parser's
     * IOException; a document that is a bare scalar throws InvalidDatatypeException.
     */
    public IData decode(InputStream is) throws IOException {
        try (JsonParser p = FACTORY.createParser(is)) {
            // The first token decides the document's shape; a stream with no tokens at all gives
            // null.
            JsonToken t = p.nextToken();
            if (t == null) {
                return null;
            }
            Object o = read(p, t);
            if (o instanceof IData) {
                return (IData) o;
            }
            // read has returned a scalar or an array here; only an array is wrapped under
            // ROOT_ARRAY, and a bare value such as 42 is refused.
            if (t != JsonToken.START_ARRAY) {
                throw new InvalidDatatypeException("JSON document is not an object or an array: " + p.getText());
            }
            IData d = IDataFactory.create();
            IDataCursor c = d.getCursor();
            c.insertAfter(ROOT_ARRAY, o);
            c.destroy();
            return d;
        }
    }

    /**
     * The next batch of at most batchSize elements of the arrays that the iterator walks: the parser
     * goes on from where the last batch stopped, keeping its place in the iterator's current path;
     * elements of an array whose normalized path is one of the iterator's array paths are read
     * whole, objects into "documents" and other values into "values"; a batch holds elements of one
     * array ("arrayPath") and ends with it. hasNext turns false at the end of the stream.
     */
    public IData getNextBatch(com.wm.app.b2b.client.json.JsonBatchIterator it, int batchSize) throws IOException {
        JsonParser p = it.getParser();
        com.wm.app.b2b.client.json.JsonFieldPath path = it.getCurrentArrayPath();
        List<IData> documents = new ArrayList<IData>();
        List<Object> values = new ArrayList<Object>();
        String arrayPath = null;
        // Reading stops when the batch is full, in the middle of an array if need be; the parser
        // and path keep their place so the next call continues with the following element.
        while (documents.size() + values.size() < batchSize) {
            JsonToken t = p.nextToken();
            if (t == null) {
                it.setHasNext(false);
                break;
            }
            // last is the innermost open container on the path; only when it is an array are
            // positions counted and elements read whole.
            com.wm.app.b2b.client.json.JsonFieldSubPath last = path.getPath().isEmpty() ? null : path.getSubPathFromLast(0);
            boolean inArray = last != null && last.getType() == com.wm.app.b2b.client.json.JsonSubPathType.ARRAY;
            // Closing tokens pop the path. Once this batch has taken elements, the end of their
            // array also ends the batch, so one batch never mixes two arrays. Elements read whole
            // consume their own closing tokens inside read, so only containers the walk entered
            // are popped here.
            if (t == JsonToken.END_OBJECT || t == JsonToken.END_ARRAY) {
                path.removeLastSubPath();
                if (arrayPath != null) {
                    break;
                }
            } else if (inArray && it.needToIterateArray(path)) {
                // read consumes the whole element, so objects and arrays nested inside it are not
                // walked and do not touch the path.
                arrayPath = path.getNormalizedPath();
                Object v = read(p, t);
                if (v instanceof IData) {
                    documents.add((IData) v);
                } else {
                    values.add(v);
                }
            } else if (t == JsonToken.START_OBJECT || t == JsonToken.START_ARRAY) {
                // Entering a container inside an array counts as one element of that array, so its
                // index moves on before the new sub-path is added.
                if (inArray) {
                    last.increaseIndex();
                }
                // Inside an array the container has no field name; otherwise the parser's current
                // name is the field it is the value of, and a null name, as for the document root,
                // gives an anonymous sub-path.
                String name = inArray ? null : p.getCurrentName();
                boolean object = t == JsonToken.START_OBJECT;
                path.appendSubPath(name == null
                        ? (object ? new com.wm.app.b2b.client.json.JsonAnonymousObjectSubPath() : new com.wm.app.b2b.client.json.JsonAnonymousArraySubPath())
                        : (object ? new com.wm.app.b2b.client.json.JsonObjectSubPath(name) : new com.wm.app.b2b.client.json.JsonArraySubPath(name)));
            } else if (inArray && t != JsonToken.FIELD_NAME) {
                // A scalar inside a walked array is passed over but still counted, so later
                // elements keep their indexes.
                last.increaseIndex();
            }
        }
        // The iteration count goes up even when the batch turns out empty.
        it.increaseIteration();
        if (arrayPath == null) {
            return it.getEmptyBatch();
        }
        // The batch holds documents and values separately, both as arrays, with the normalized
        // path of the array they came from.
        it.setNoOfElementsInCurrentIteration(documents.size() + values.size());
        com.zallador.util.IDataMap batch = new com.zallador.util.IDataMap();
        batch.put("documents", documents.toArray(new IData[0]));
        batch.put("values", values.toArray());
        batch.put("arrayPath", arrayPath);
        return it.getBatchOutput(batch);
    }

    /**
     * Builds a value from the token t already read, pulling further tokens for containers. An
     * object reads FIELD_NAME and value pairs until its END_OBJECT, keeping key order, and an
     * array reads elements until END_ARRAY; both leave the parser on their closing token.
     */
    private Object read(JsonParser p, JsonToken t) throws IOException {
        switch (t) {
            case START_OBJECT:
                IData d = IDataFactory.create();
                IDataCursor c = d.getCursor();
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String key = p.getCurrentName();
                    c.insertAfter(key, read(p, p.nextToken()));
                }
                c.destroy();
                return d;
            case START_ARRAY:
                List<Object> l = new ArrayList<Object>();
                JsonToken e;
                while ((e = p.nextToken()) != JsonToken.END_ARRAY) {
                    l.add(read(p, e));
                }
                return toArray(l);
            case VALUE_STRING:
                return p.getText();
            case VALUE_NUMBER_INT:
                switch (p.getNumberType()) {
                    // Jackson reports INT for values within int range, LONG within long range and
                    // BIG_INTEGER beyond; only the int case follows decodeIntegerAsLong.
                    case INT: return decodeIntegerAsLong ? (Object) p.getLongValue() : (Object) p.getIntValue();
                    case LONG: return p.getLongValue();
                    default: return p.getBigIntegerValue();
                }
            case VALUE_NUMBER_FLOAT:
                // Every JSON number with a fraction or exponent is read as a double, so 1.5e3
                // gives 1500.0.
                return p.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            default:
                throw new InvalidDatatypeException("Unexpected JSON token " + t);
        }
    }

    /** An array typed after its non-null elements: String[], IData[], or Object[]. */
    private static Object[] toArray(List<Object> l) {
        // type settles on String or IData only when all non-null elements share it; any mix, or
        // any other kind of value, gives Object. ["a", null, "b"] gives String[], ["a", {}] gives
        // Object[], and an empty list or one of nulls only gives Object[].
        Class<?> type = null;
        for (Object o : l) {
            Class<?> k = o instanceof String ? String.class : o instanceof IData ? IData.class : Object.class;
            if (o != null) {
                type = type == null || type == k ? k : Object.class;
            }
        }
        return l.toArray((Object[]) Array.newInstance(type == null ? Object.class : type, l.size()));
    }

    private static void write(JsonGenerator g, Object v) throws IOException {
        if (v == null) {
            g.writeNull();
        } else if (v instanceof String) {
            g.writeString((String) v);
        } else if (v instanceof Boolean) {
            g.writeBoolean((Boolean) v);
        } else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            // Integral boxes are widened to long and Float to double before writing, so all come
            // out as plain JSON numbers and read back as Long or Integer and Double.
            g.writeNumber(((Number) v).longValue());
        } else if (v instanceof Double || v instanceof Float) {
            g.writeNumber(((Number) v).doubleValue());
        } else if (v instanceof BigInteger) {
            g.writeNumber((BigInteger) v);
        } else if (v instanceof BigDecimal) {
            g.writeNumber((BigDecimal) v);
        } else if (v instanceof byte[]) {
            // Byte arrays are written as a base64 string in Jackson's default variant and read
            // back by decode as that String, not as bytes.
            g.writeBinary((byte[]) v);
        } else if (v.getClass().isArray()) {
            g.writeStartArray();
            for (int i = 0, n = Array.getLength(v); i < n; i++) {
                write(g, Array.get(v, i));
            }
            g.writeEndArray();
        } else if (v instanceof Collection) {
            // Collections are written as JSON arrays through their toArray copy.
            write(g, ((Collection<?>) v).toArray());
        } else if (v instanceof IData || v instanceof IDataCodable || v instanceof ValuesCodable
                || v instanceof Codable) {
            g.writeStartObject();
            // Codable and the other record types are written from the entries XMLCoder.content
            // gives them; their class is not stored, so decode gives them back as plain IData. A
            // null key becomes the empty field name.
            IData d = XMLCoder.content(v);
            IDataCursor c = d == null ? null : d.getCursor();
            while (c != null && c.next()) {
                g.writeFieldName(c.getKey() == null ? "" : c.getKey());
                write(g, c.getValue());
            }
            if (c != null) {
                c.destroy();
            }
            g.writeEndObject();
        } else if (v instanceof Map) {
            g.writeStartObject();
            for (Map.Entry<?, ?> en : ((Map<?, ?>) v).entrySet()) {
                // Map keys are written as their String.valueOf text, so a null key becomes "null".
                g.writeFieldName(String.valueOf(en.getKey()));
                write(g, en.getValue());
            }
            g.writeEndObject();
        } else {
            // Anything else, such as a Date, becomes its toString text.
            g.writeString(v.toString());
        }
    }
}
