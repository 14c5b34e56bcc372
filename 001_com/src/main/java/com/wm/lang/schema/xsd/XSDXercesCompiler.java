/*
 * Compiles a set of schema documents together with the JDK's W3C XML Schema SchemaFactory and
 * reports whether they form a valid schema. Errors and fatal errors from the processor are
 * gathered through an error handler into one list, and warnings are dropped. A resource resolver
 * serves included or imported documents from the same sources, matched by location. The result
 * Values holds isSuccessful, and errors when there are any.
 */
package com.wm.lang.schema.xsd;

import com.wm.util.Values;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

/**
 * Checks schema documents with the JDK's XML Schema processor. Documents they include or import
 * are taken from the documents compiled together, found by their location.
 */
class XSDXercesCompiler {

    private XSDXercesCompiler() {
    }

    /** The outcome: isSuccessful, and the errors found. */
    static Values compile(XSDSource[] sources, boolean addDefaultImportsForWSDL) {
        List<Values> errors = new ArrayList<>();
        SchemaFactory f = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            // An empty value allows no protocol, so a reference the resolver below does not serve
            // fails rather than being fetched.
            f.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            f.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
        f.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) {
                errors.add(toError(e));
            }

            public void fatalError(SAXParseException e) {
                errors.add(toError(e));
            }
        });
        // Returns null when no source matches, leaving the processor's own loading, limited by the
        // properties above.
        f.setResourceResolver(new LSResourceResolver() {
            public LSInput resolveResource(String type, String ns, String publicId, String systemId, String baseURI) {
                XSDSource s = find(sources, systemId, baseURI);
                return s == null ? null : new Input(s);
            }
        });
        Source[] srcs = new Source[sources.length];
        for (int i = 0; i < sources.length; i++)
            srcs[i] = new StreamSource(sources[i].getSource(), sources[i].getURL());
        try {
            // The built schema is not kept; only the errors matter.
            f.newSchema(srcs);
        } catch (SAXException e) {
            // When the handler has already recorded errors, the exception is not added again;
            // otherwise its message becomes the only error.
            if (errors.isEmpty())
                errors.add(new Values(new Object[][] { { "errorCode", "XSDC-016" }, { "errorMessage", e.getMessage() } }));
        }
        Values v = new Values();
        v.put("isSuccessful", Boolean.valueOf(errors.isEmpty()));
        if (!errors.isEmpty())
            v.put("errors", errors.toArray(new Values[0]));
        return v;
    }

    private static Values toError(SAXParseException e) {
        return new Values(new Object[][] { { "errorCode", "XSDC-016" }, { "errorMessage", e.getMessage() },
            { "source", e.getSystemId() }, { "line", String.valueOf(e.getLineNumber()) } });
    }

    /**
     * Matches the reference against the sources' URLs, first in array order wins.
     */
    private static XSDSource find(XSDSource[] sources, String systemId, String baseURI) {
        if (systemId == null)
            return null;
        String abs = systemId;
        try {
            if (baseURI != null)
                abs = new URI(baseURI).resolve(systemId).toString();
        } catch (Exception e) {
            abs = systemId;
        }
        for (XSDSource s : sources) {
            String url = s.getURL();
            // A URL ending in "/" plus the raw systemId also matches, so "b.xsd" finds
            // "file:/other/b.xsd" even when the base differs.
            if (url != null && (url.equals(abs) || url.equals(systemId) || url.endsWith("/" + systemId)))
                return s;
        }
        return null;
    }

    /** A document handed to the schema processor. */
    private static final class Input implements LSInput {
        private final XSDSource src;

        Input(XSDSource src) {
            this.src = src;
        }

        public InputStream getByteStream() {
            // A new stream on each call lets the processor read the document more than once.
            return new ByteArrayInputStream(src.getOriginalSource());
        }

        public String getSystemId() {
            return src.getURL();
        }

        public Reader getCharacterStream() { return null; }
        public void setCharacterStream(Reader r) { }
        public void setByteStream(InputStream s) { }
        public String getStringData() { return null; }
        public void setStringData(String s) { }
        public void setSystemId(String s) { }
        public String getPublicId() { return null; }
        public void setPublicId(String s) { }
        /**
         * The base URI is the source URL, so references nested inside a served document resolve
         * against its own location.
         */
        public String getBaseURI() { return src.getURL(); }
        public void setBaseURI(String s) { }
        public String getEncoding() { return null; }
        public void setEncoding(String s) { }
        public boolean getCertifiedText() { return false; }
        public void setCertifiedText(boolean b) { }
    }
}
