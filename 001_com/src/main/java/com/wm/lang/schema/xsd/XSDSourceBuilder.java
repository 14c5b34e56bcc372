/*
 * Loads a schema document and, depth first, each document it names with schemaLocation in an
 * include, import, redefine or override child, keeping one XSDSource per external URL form. The
 * shared insertion-ordered map lists the root first and each document in the order it was first
 * reached. It also stops any document from being read twice and cuts cycles. Includes, redefines
 * and overrides pass the parent's target namespace down as the chameleon namespace; imports pass
 * none.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a schema document and every document it includes, imports or redefines, each once, as
 * the sources to compile together.
 */
class XSDSourceBuilder {

    private XSDSourceBuilder() {
    }

    /** The sources of the document at the URL (a URL or a file path) and of those it names. */
    static Object build(String url) throws IOException, WMDocumentException {
        Map<String, XSDSource> done = new LinkedHashMap<>();
        load(toURL(url), null, done);
        // The array keeps load order, so the requested document comes first.
        return done.values().toArray(new XSDSource[0]);
    }

    private static URL toURL(String s) throws IOException {
        if (s.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !s.matches("^[a-zA-Z]:\\\\.*"))
            return new URL(s);
        return new java.io.File(s).toURI().toURL();
    }

    private static void load(URL url, String chameleonNS, Map<String, XSDSource> done) throws IOException, WMDocumentException {
        String key = url.toExternalForm();
        if (done.containsKey(key))
            return;
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        }
        XSDSource src = new XSDSource(key, bytes);
        if (chameleonNS != null)
            src.put(XSDSource.KEY_CHAMELEON_NS, chameleonNS);
        // The entry goes in before the children are followed, so a cycle such as a including b
        // including a ends at the containsKey check.
        done.put(key, src);
        Document doc = new Document(new ByteArrayInputStream(bytes), key, null, false, true);
        doc.completeLoad();
        ElementNode schema = doc.getFirstElement();
        String tns = schema.getAttributeValue(null, "targetNamespace");
        // A document with no target namespace of its own takes the one passed down.
        if (tns == null)
            tns = chameleonNS;
        List<Object[]> next = new ArrayList<>();
        for (ElementNode c : schema.getChildren()) {
            String n = c.getLocalName();
            String loc = c.getAttributeValue(null, "schemaLocation");
            if (loc == null || !(n.equals("include") || n.equals("import") || n.equals("redefine") || n.equals("override")))
                continue;
            if (n.equals("redefine") || n.equals("override"))
                src.put(XSDSource.KEY_CONTAINS_REDEFINE, "true");
            // Relative locations resolve against this document's URL.
            next.add(new Object[] { new URL(url, loc), n.equals("import") ? null : tns, n });
        }
        // Children load only after the loop, so this document's redefine flag is set before any
        // child is read.
        for (Object[] o : next) {
            load((URL) o[0], (String) o[1], done);
            if ("redefine".equals(o[2]) || "override".equals(o[2]))
                done.get(((URL) o[0]).toExternalForm()).put(XSDSource.KEY_REDEFINE_TARGET, "true");
        }
    }
}
