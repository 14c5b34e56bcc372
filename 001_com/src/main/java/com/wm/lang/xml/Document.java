package com.wm.lang.xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An XML document read from a stream, with namespaces resolved. Its elements are reached as
 * {@link ElementNode}s.
 */
public class Document {

    private final InputStream in;
    private final String baseURL;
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
            dom = f.newDocumentBuilder().parse(in, baseURL);
        } catch (SAXException | ParserConfigurationException e) {
            throw new WMDocumentException(e);
        }
    }

    /** The root element; null before the document is read. */
    public ElementNode getFirstElement() {
        Element root = dom == null ? null : dom.getDocumentElement();
        return root == null ? null : new ElementNode(root);
    }
}
