package com.wm.lang.xml;

import com.wm.util.Name;
import com.wm.util.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a {@link Document}: its name, attributes, child elements and text, and the
 * namespaces declared where it stands.
 */
public class ElementNode {

    private final Element element;

    ElementNode(Element element) {
        this.element = element;
    }

    public String getLocalName() {
        return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    }

    public String getNamespaceURI() {
        return element.getNamespaceURI();
    }

    /**
     * The value of an attribute; null when the element has none of that name.
     * @param namespace the attribute's namespace URI; null for an unqualified attribute
     */
    public String getAttributeValue(String namespace, Name localName) {
        return getAttributeValue(namespace, localName.toString());
    }

    public String getAttributeValue(String namespace, String localName) {
        Attr a = namespace == null ? element.getAttributeNode(localName) : element.getAttributeNodeNS(namespace, localName);
        return a == null ? null : a.getValue();
    }

    /** The attributes other than namespace declarations. */
    public List<Attribute> getAttributes() {
        List<Attribute> list = new ArrayList<>();
        NamedNodeMap m = element.getAttributes();
        for (int i = 0; i < m.getLength(); i++) {
            Attr a = (Attr) m.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                list.add(new Attribute(a));
        }
        return list;
    }

    /** The namespace declarations (xmlns and xmlns:prefix attributes) of the element itself. */
    public List<Attribute> getNamespaceDeclarations() {
        List<Attribute> list = new ArrayList<>();
        NamedNodeMap m = element.getAttributes();
        for (int i = 0; i < m.getLength(); i++) {
            Attr a = (Attr) m.item(i);
            if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                list.add(new Attribute(a));
        }
        return list;
    }

    /** The child elements, in order. */
    public List<ElementNode> getChildren() {
        List<ElementNode> list = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add(new ElementNode((Element) n));
        }
        return list;
    }

    /** The parent element; null for the root. */
    public ElementNode getParent() {
        Node p = element.getParentNode();
        return p instanceof Element ? new ElementNode((Element) p) : null;
    }

    /** All the text inside the element. */
    public String getText() {
        return element.getTextContent();
    }

    /** The namespace URI a prefix stands for here; the default namespace for a null prefix. */
    public String lookupNamespace(String prefix) {
        return element.lookupNamespaceURI(prefix == null || prefix.isEmpty() ? null : prefix);
    }

    /** A "prefix:local" value as a QName, its prefix resolved where this element stands. */
    public QName resolveQName(String value) {
        if (value == null)
            return null;
        String v = value.trim();
        int colon = v.indexOf(':');
        String prefix = colon < 0 ? null : v.substring(0, colon);
        return QName.create(lookupNamespace(prefix), colon < 0 ? v : v.substring(colon + 1));
    }

    public boolean equals(Object o) {
        return o instanceof ElementNode && ((ElementNode) o).element == element;
    }

    public int hashCode() {
        return System.identityHashCode(element);
    }

    public String toString() {
        return "<" + element.getTagName() + ">";
    }
}
