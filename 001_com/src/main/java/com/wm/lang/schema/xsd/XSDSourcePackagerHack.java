package com.wm.lang.schema.xsd;

import java.util.Map;

/**
 * The namespaces of the standard schemas every schema may use (the XML namespace, SOAP
 * encoding), with where they are published. A schema of one of them is not bound to a domain.
 */
public class XSDSourcePackagerHack {

    public static final Map<String, String> schemaMap = Map.of(
        "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/xml.xsd",
        "http://schemas.xmlsoap.org/soap/encoding/", "http://schemas.xmlsoap.org/soap/encoding/",
        "http://www.w3.org/2003/05/soap-encoding", "http://www.w3.org/2003/05/soap-encoding");

    private XSDSourcePackagerHack() {
    }
}
