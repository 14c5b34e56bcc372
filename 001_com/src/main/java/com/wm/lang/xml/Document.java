package com.wm.lang.xml;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An XML document read from a stream, with namespaces resolved. Its elements are reached as
 * {@link ElementNode}s.
 */
public class Document {

    private final InputStream in;
    private final String baseURL;
    private final String encoding;
    private final boolean namespaceAware;
    private org.w3c.dom.Document dom;

    /**
     * @param in the document's bytes
     * @param baseURL where the document came from, for error messages; may be null
     * @param encoding the encoding when the document does not declare one; may be null
     * @param expandEntities whether external entities may be read
     * @param namespaceAware whether element names are read with their namespaces
     */
    public Document(InputStream in, String baseURL, String encoding, boolean expandEntities, boolean namespaceAware) {
        this.in = in;
        this.baseURL = baseURL;
        this.encoding = encoding;
        this.namespaceAware = namespaceAware;
    }

    /** Reads the whole document. */
    public void completeLoad() throws WMDocumentException, IOException {
        if (dom != null)
            return;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(namespaceAware);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            BufferedInputStream b = new BufferedInputStream(in);
            InputSource src = new InputSource(b);
            src.setSystemId(baseURL);
            if (encoding != null && !encodingDetectable(b))
                src.setEncoding(encoding);
            dom = f.newDocumentBuilder().parse(src);
        } catch (SAXException | ParserConfigurationException e) {
            throw new WMDocumentException(e);
        }
    }

    /** Whether the start of the stream has a byte order mark, a wide-character pattern, or an encoding declaration. */
    private static boolean encodingDetectable(BufferedInputStream b) throws IOException {
        byte[] head = new byte[256];
        b.mark(head.length);
        int n = 0, r;
        while (n < head.length && (r = b.read(head, n, head.length - n)) > 0)
            n += r;
        b.reset();
        if (n >= 2 && ((head[0] & 0xFF) == 0xFE || (head[0] & 0xFF) == 0xFF || (head[0] & 0xFF) == 0xEF
                || head[0] == 0 || head[1] == 0))
            return true;
        String s = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        int end = s.indexOf("?>");
        return s.startsWith("<?xml") && end > 0 && s.substring(0, end).contains("encoding");
    }

    /** The root element; null before the document is read. */
    public ElementNode getFirstElement() {
        Element root = dom == null ? null : dom.getDocumentElement();
        return root == null ? null : new ElementNode(root);
    }
}
