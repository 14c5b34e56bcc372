package com.wm.xmldata.util;

import com.wm.lang.ns.Namespace;

/**
 * The namespace and doctype domain in which an XML data map looks up the document types of the
 * elements it holds.
 */
public class SchemaResolver {
    private final Namespace ns;
    private final String doctypeDomain;

    public SchemaResolver(Namespace ns, String doctypeDomain) {
        this.ns = ns;
        this.doctypeDomain = doctypeDomain;
    }
}
