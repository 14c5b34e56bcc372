// Stand-in for the keystore configuration API of the maker's security library (com.webmethods.sc): reads the keystore
// elements of a security configuration document and gives the document back with their changes.
package com.webmethods.sc.security.keystoreaccessor.api.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlParamsConverter {

    private XmlParamsConverter() {
    }

    public static SecurityConfigParams configFromXml(Node node) {
        SecurityConfigParams params = new SecurityConfigParams(node);
        Document doc = node instanceof Document ? (Document) node : node.getOwnerDocument();
        NodeList list = doc.getElementsByTagName("keystore");
        for (int i = 0; i < list.getLength(); i++)
            params.add(new KeyStoreConfig((Element) list.item(i)));
        return params;
    }

    public static Node configToXmlNode(SecurityConfigParams params) {
        return params.getNode();
    }
}
