package com.wm.util.coder;

import com.wm.data.IData;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an IData as an XML document and reads it back. The document is an
 * {@code <IDataXMLCoder>} root holding the IData as one {@code <record>}, whose entries use the
 * elements that XMLCoder describes. Records read back as IData, or as the class their javaclass
 * names.
 */
public class IDataXMLCoder extends IDataCoder {

    public void encode(OutputStream os, IData data) throws IOException {
        new XMLCoder(true).writeDocument(os, "IDataXMLCoder", "1.0", data, true);
    }

    public IData decode(InputStream is) throws IOException {
        Element root = XMLCoder.parse(is);
        if (!"IDataXMLCoder".equals(root.getTagName())) {
            throw new InvalidDatatypeException(Coder.msg("76.7", root.getTagName()));
        }
        for (Element e : XMLCoder.children(root)) {
            Object o = XMLCoder.readElement(e, false, new HashMap<String, Object>());
            if (o instanceof IData) {
                return (IData) o;
            }
        }
        return null;
    }
}
