/*
 * Encodes Values as the XML above and reads it back through DOM, and holds the element writing and
 * reading that IDataXMLCoder and IDataBinCoder share. writeDocument opens the root and passes
 * entries to writeValue, which picks an element by type and recurses into arrays and records.
 * Reading parses the whole document, then readEntries and readElement rebuild values element by
 * element, with build making records into their javaclass and componentType picking array types.
 * An identity map of ids on the way out and a map from id text to object on the way in carry the
 * OID references.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Values as an XML document and reads it back. The document is a {@code <Values>} element
 * holding one element for each entry, in order:
 * <pre>
 * &lt;Values version="2.0"&gt;
 *   &lt;value name="text"&gt;a string&lt;/value&gt;
 *   &lt;number name="count" type="java.lang.Integer"&gt;5&lt;/number&gt;
 *   &lt;boolean name="flag"&gt;true&lt;/boolean&gt;
 *   &lt;null name="nothing"/&gt;
 *   &lt;record name="doc" javaclass="com.wm.util.Values"&gt; ...entries... &lt;/record&gt;
 *   &lt;array name="list" javaclass="java.lang.String"&gt; &lt;value&gt;a&lt;/value&gt; ... &lt;/array&gt;
 *   &lt;object name="when" javaclass="java.util.Date"&gt;base64 of the serialized object&lt;/object&gt;
 * &lt;/Values&gt;
 * </pre>
 * A record's javaclass names the IData, IDataCodable, ValuesCodable or Codable class it is made
 * back into; an array's javaclass is its component type. With OIDs on, each record gets an id and a
 * record met again is written as {@code <record ref="id"/>}, read back as the same object.
 * IDataXMLCoder writes the same elements under an {@code <IDataXMLCoder>} root.
 */
public class XMLCoder extends Coder {

    /**
     * Charset name used both in the XML header and for the writer, so the declared and the real
     * encoding agree.
     */
    private final String encoding;
    private boolean useXMLHeader = true;
    /**
     * Off by default; when off, a record reached twice is written out in full each time.
     */
    private boolean useOIDs = false;

    public XMLCoder() {
        this(false);
    }

    /**
     * @param utf8 true writes UTF-8, false the platform's default encoding
     */
    public XMLCoder(boolean utf8) {
        // The no-argument constructor passes false, so its output depends on the platform's
        // default charset.
        encoding = utf8 ? "UTF-8" : Charset.defaultCharset().name();
    }

    public void setUseXMLHeader(boolean useXMLHeader) {
        this.useXMLHeader = useXMLHeader;
    }

    public void setUseOIDs(boolean useOIDs) {
        this.useOIDs = useOIDs;
    }

    public void encode(OutputStream os, Values values) throws IOException {
        writeDocument(os, "Values", "2.0", values, false);
    }

    public Values decode(InputStream is) throws IOException {
        Element root = parse(is);
        if (!"Values".equals(root.getTagName())) {
            throw new InvalidDatatypeException(msg("76.7", root.getTagName()));
        }
        Values v = new Values();
        readEntries(root, v, true, new HashMap<String, Object>());
        return v;
    }

    /**
     * Writes the root element and the data: its entries directly, or as one record when asRecord.
     * The stream is flushed, not closed.
     */
    void writeDocument(OutputStream os, String root, String version, IData data, boolean asRecord)
            throws IOException {
        // The writer is flushed at the end but not closed, so os stays open for the caller.
        Writer w = new BufferedWriter(new OutputStreamWriter(os, encoding));
        if (useXMLHeader) {
            w.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n\n");
        }
        w.write("<" + root + " version=\"" + version + "\">\n");
        // An IdentityHashMap keys records by reference, so two distinct records with equal
        // contents still get separate ids.
        Map<Object, Integer> oids = useOIDs ? new IdentityHashMap<Object, Integer>() : null;
        if (asRecord) {
            // IDataXMLCoder takes this branch, so its IData becomes one nameless record, while
            // XMLCoder writes the Values' entries straight under the root.
            writeValue(w, null, data, 1, oids);
        } else {
            writeEntries(w, data, 1, oids);
        }
        w.write("</" + root + ">\n");
        w.flush();
    }

    private void writeEntries(Writer w, IData data, int depth, Map<Object, Integer> oids) throws IOException {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        while (c.next()) {
            writeValue(w, c.getKey(), c.getValue(), depth, oids);
        }
        c.destroy();
    }

    private void writeValue(Writer w, String name, Object v, int depth, Map<Object, Integer> oids)
            throws IOException {
        // depth tabs indent each element; array items and record entries are written one level
        // deeper than their parent.
        for (int i = 0; i < depth; i++) {
            w.write('\t');
        }
        // Array items and the root record pass a null name, so their elements carry no name
        // attribute, which readEntries reads back as a null key.
        String nm = name == null ? "" : " name=\"" + escape(name, true) + "\"";
        if (v == null) {
            w.write("<null" + nm + "/>\n");
        } else if (v instanceof String) {
            w.write("<value" + nm + ">" + escape((String) v, false) + "</value>\n");
        } else if (v instanceof Number && (v.getClass().getName().startsWith("java.lang.")
                || v instanceof java.math.BigDecimal || v instanceof java.math.BigInteger)) {
            // Only java.lang number classes, BigDecimal and BigInteger get a number element; other
            // Number subclasses fall through to the later branches.
            w.write("<number" + nm + " type=\"" + v.getClass().getName() + "\">" + v + "</number>\n");
        } else if (v instanceof Boolean) {
            w.write("<boolean" + nm + ">" + v + "</boolean>\n");
        } else if (v.getClass().isArray() && !(v instanceof byte[])) {
            // byte[] is kept out of this branch and written by the Serializable branch as one
            // base64 object element rather than one element per byte.
            w.write("<array" + nm + " javaclass=\"" + v.getClass().getComponentType().getName() + "\">\n");
            for (int i = 0, n = Array.getLength(v); i < n; i++) {
                writeValue(w, null, Array.get(v, i), depth + 1, oids);
            }
            endTag(w, "array", depth);
        } else if (v instanceof IData || v instanceof IDataCodable || v instanceof ValuesCodable
                || v instanceof Codable) {
            // With OIDs, a record already written becomes a ref to its id. The record enters the
            // map before its entries are written, so a record that contains itself is written once
            // and the inner occurrence as a ref.
            Integer id = oids == null ? null : oids.get(v);
            if (id != null) {
                w.write("<record" + nm + " ref=\"" + id + "\"/>\n");
                return;
            }
            String ida = "";
            if (oids != null) {
                // Ids run 1, 2, 3 in the order records are first met: put stores size()+1, and
                // after the put size() equals that same number, which goes into the id attribute.
                oids.put(v, oids.size() + 1);
                ida = " id=\"" + oids.size() + "\"";
            }
            w.write("<record" + nm + " javaclass=\"" + v.getClass().getName() + "\"" + ida + ">\n");
            writeEntries(w, content(v), depth + 1, oids);
            endTag(w, "record", depth);
        } else if (v instanceof Serializable) {
            // Serialized bytes are base64-encoded so they can sit as element text.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(v);
            }
            w.write("<object" + nm + " javaclass=\"" + v.getClass().getName() + "\">"
                    + Base64.getEncoder().encodeToString(bos.toByteArray()) + "</object>\n");
        } else {
            // Values that are none of the above and not Serializable keep only their toString text
            // and read back as strings.
            w.write("<value" + nm + ">" + escape(v.toString(), false) + "</value>\n");
        }
    }

    private static void endTag(Writer w, String tag, int depth) throws IOException {
        for (int i = 0; i < depth; i++) {
            w.write('\t');
        }
        w.write("</" + tag + ">\n");
    }

    /** The entries an IData, IDataCodable, ValuesCodable or Codable object is written as. */
    static IData content(Object v) {
        if (v instanceof IData) {
            return (IData) v;
        }
        if (v instanceof IDataCodable) {
            return ((IDataCodable) v).getIData();
        }
        if (v instanceof ValuesCodable) {
            return ((ValuesCodable) v).getValues();
        }
        // Reached only for Codable, as each caller in these coders checks for the four record
        // types first; its keys and values are copied into a new Values, and a null key array
        // gives an empty one.
        Codable cd = (Codable) v;
        Values vals = new Values();
        String[] keys = cd.getValueKeys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            vals.put(keys[i], cd.getValue(keys[i]));
        }
        return vals;
    }

    /**
     * Makes the decoded entries back into an object of the named class: that IData filled with
     * them, or an IDataCodable, ValuesCodable or Codable set from them. An unknown class, or one
     * that cannot be made, leaves the entries as they are.
     */
    static Object build(String className, IData content) {
        // A record whose javaclass is missing, empty or already the class of the decoded content
        // is returned as is, such as a Values record read into a Values container.
        if (className == null || className.isEmpty() || className.equals(content.getClass().getName())) {
            return content;
        }
        // newInstance gives null when the class cannot be loaded or has no usable no-argument
        // constructor, which lands in the final branch and keeps the content.
        Object o = newInstance(className);
        if (o instanceof IData) {
            IDataCursor src = content.getCursor();
            IDataCursor dst = ((IData) o).getCursor();
            while (src.next()) {
                dst.insertAfter(src.getKey(), src.getValue());
            }
            src.destroy();
            dst.destroy();
        } else if (o instanceof IDataCodable) {
            ((IDataCodable) o).setIData(content);
        } else if (o instanceof ValuesCodable) {
            ((ValuesCodable) o).setValues(Values.use(content));
        } else if (o instanceof Codable) {
            // Each entry becomes one setValue call, in document order.
            IDataCursor src = content.getCursor();
            while (src.next()) {
                ((Codable) o).setValue(src.getKey(), src.getValue());
            }
            src.destroy();
        } else {
            // A class that loads but is none of the four record types also keeps the plain
            // content.
            return content;
        }
        return o;
    }

    static Element parse(InputStream is) throws IOException {
        try {
            // A new factory for each parse. External general and parameter entities, external DTD
            // loading and XInclude are turned off, so resources named in the document are not
            // fetched.
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setXIncludeAware(false);
            f.setExpandEntityReferences(false);
            return f.newDocumentBuilder().parse(is).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup and parse errors come out as IOException with the core message text and
            // the original cause, so callers handle one exception type.
            throw new IOException(msg("76.8", e.getMessage()), e);
        }
    }

    /**
     * Only element children are kept; whitespace text, comments and processing instructions
     * between elements are skipped.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                l.add((Element) n);
            }
        }
        return l;
    }

    static void readEntries(Element parent, IData target, boolean values, Map<String, Object> oids)
            throws IOException {
        IDataCursor c = target.getCursor();
        // The cursor starts at the last entry so each element is inserted after it, appending to
        // what target already holds, in document order.
        c.last();
        for (Element e : children(parent)) {
            // An element without a name attribute, as inside arrays, gets a null key.
            c.insertAfter(e.hasAttribute("name") ? e.getAttribute("name") : null, readElement(e, values, oids));
        }
        c.destroy();
    }

    /**
     * Reads one element; records become Values when values is true, else IData (unless their
     * javaclass names another class).
     */
    static Object readElement(Element e, boolean values, Map<String, Object> oids) throws IOException {
        String tag = e.getTagName();
        String cls = e.getAttribute("javaclass");
        switch (tag) {
            case "value":
                // Text content is taken untrimmed, so whitespace inside a value element is kept.
                return e.getTextContent();
            case "null":
                return null;
            case "number":
                String type = e.getAttribute("type");
                // A number with no type attribute reads as BigDecimal, so <number>5</number> gives
                // BigDecimal 5; the text is trimmed first.
                return fromString(type.isEmpty() ? "java.math.BigDecimal" : type, e.getTextContent().trim());
            case "boolean":
                // Boolean.valueOf gives true only for "true" in any case; anything else reads as
                // false.
                return Boolean.valueOf(e.getTextContent().trim());
            case "record":
                if (e.hasAttribute("ref")) {
                    // A ref resolves to the object registered under that id by an earlier record
                    // element; an id not in the map gives null.
                    return oids.get(e.getAttribute("ref"));
                }
                IData content = values ? new Values() : IDataFactory.create();
                readEntries(e, content, values, oids);
                Object rec = build(cls, content);
                // The id is registered after the record's entries are read and built, so the map
                // holds the final built object.
                if (e.hasAttribute("id")) {
                    oids.put(e.getAttribute("id"), rec);
                }
                return rec;
            case "array":
                List<Element> items = children(e);
                // The array type comes from javaclass, with primitives matched by name; an
                // unloadable class gives an Object array.
                Class<?> comp = componentType(cls);
                Object arr = Array.newInstance(comp, items.size());
                try {
                    for (int i = 0; i < items.size(); i++) {
                        // Array.set unboxes into primitive arrays, so number elements typed
                        // java.lang.Integer fill an int[]; a value that does not fit throws
                        // IllegalArgumentException.
                        Array.set(arr, i, readElement(items.get(i), values, oids));
                    }
                } catch (IllegalArgumentException ex) {
                    // records whose class is not made back here (read as their entries) give an array of records
                    try {
                        // The fallback reads every item again from the start, into Values[] when
                        // reading Values and IData[] otherwise; an item that is not an IData ends
                        // in the invalid data type error quoting the first failure.
                        IData[] recs = values ? new Values[items.size()] : new IData[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            recs[i] = (IData) readElement(items.get(i), values, oids);
                        }
                        return recs;
                    } catch (ClassCastException | ArrayStoreException ex2) {
                        throw new InvalidDatatypeException(msg("76.7", "array of " + cls + ": " + ex.getMessage()));
                    }
                }
                return arr;
            case "object":
                // The text is trimmed before base64 decoding, so indentation around it does not
                // matter; the bytes are read through the same class check IDataBinCoder uses.
                byte[] ser = Base64.getDecoder().decode(e.getTextContent().trim());
                try (ObjectInputStream ois = IDataBinCoder.objectInput(ser)) {
                    return ois.readObject();
                } catch (ClassNotFoundException ex) {
                    // Only a class missing from the class path lands here; a class refused by the
                    // check throws InvalidClassException, which passes on as an IOException.
                    throw new InvalidDatatypeException(msg("76.7", cls));
                }
            default:
                throw new InvalidDatatypeException(msg("76.7", tag));
        }
    }

    /** The class an array's javaclass names, a primitive type included; Object when unknown. */
    static Class<?> componentType(String name) {
        // Primitive names are matched here because loadClass, going through Class.forName, does
        // not find them: "int" gives int.class.
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "short": return short.class;
            case "byte": return byte.class;
            case "char": return char.class;
            case "boolean": return boolean.class;
            case "float": return float.class;
            case "double": return double.class;
            default:
                Class<?> c = loadClass(name);
                // Unknown component classes give Object, so the array can still hold whatever its
                // elements read as.
                return c == null ? Object.class : c;
        }
    }

    static String escape(String s, boolean attr) {
        // Ampersand and angle brackets are always escaped, and \r always as a character reference
        // so XML line-end handling keeps it. In attributes, quotes, newlines and tabs become
        // references too, since a parser turns raw newlines and tabs in attribute values into
        // spaces; in element text they stay as they are.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attr ? "&quot;" : "\""); break;
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append(attr ? "&#10;" : "\n"); break;
                case '\t': sb.append(attr ? "&#9;" : "\t"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
