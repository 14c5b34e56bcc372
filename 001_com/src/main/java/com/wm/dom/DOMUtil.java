package com.wm.dom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utilities for working with the DOM.
 */
public class DOMUtil {

    /**
	 * This is a static class so no public constructor.
	 */
	private DOMUtil(){}
	
	/**
	 * Return a DocumentBuilder that is DTD validating
	 * but not namespace aware.
	 * 
	 * @return
	 * 		A DocumentBuilder that validates using a DTD but
	 *      not schema.
	 * 
	 * @throws ParserConfigurationException
	 * 		if this DocumentBuilderFactory cannot be created
	 * 		which satisfies the configuration requested.
	 */
	public static DocumentBuilder getDocumentBuilder()
		throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Validation is against the DTD only. With namespace awareness off, prefixed names stay
		// literal tag names.
		dbf.setValidating(true);
		dbf.setNamespaceAware(false);
		// Do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		DocumentBuilder db = dbf.newDocumentBuilder();
		// A null handler leaves the parser's default error handling in place, so validation errors
		// are not routed to any handler set here.
		db.setErrorHandler(null);
		
		return db;
	}
	
	/** The idea here is to read a XML doc into memory and make it a W3C DOM */
	public static Document getDocumentFromFile(File f)
		throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder db = getDocumentBuilder();
		// Each call builds a new builder, so the validating and entity settings above always apply
		// to the file.
		return db.parse(f);
	}
	
	/** Reads an XML document from a stream, with the same builder as getDocumentFromFile. */
	public static Document getDocumentFromStream(InputStream in)
		throws ParserConfigurationException, SAXException, IOException {
		return getDocumentBuilder().parse(in);
	}

	/**
	 * The first element under node with the tag name whose attribute attrName equals attrValue;
	 * null if there is none.
	 */
	public static Element getFirstElementByTagNameAndAttrValue(Element node, String tagname, String attrName, String attrValue) {
		NodeList nl = node.getElementsByTagName(tagname);
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (attrValue.equals(e.getAttribute(attrName))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Serialises the whole document as indented UTF-8 bytes, with an XML declaration naming that
	 * encoding.
	 */
	public static byte[] docToBytes(Document doc)
			throws TransformerException, IOException {
		DOMSource src = new DOMSource(doc);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamResult res = new StreamResult(baos);
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer tfmr = transFactory.newTransformer();

		tfmr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		tfmr.setOutputProperty(OutputKeys.INDENT, "yes");

		tfmr.transform(src, res);
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}

	public static String docToString(Document doc) throws TransformerException, IOException {
		// Decodes with the same UTF-8 that docToBytes encodes with, so non-ASCII text survives the
		// round trip.
		return new String(docToBytes(doc), "UTF-8");
	}
	
	/**
	 * Get the first element under the passed in element that corresponds to the passed in tagname.
	 * @param node
	 * 		The element to search under.
	 * @param tagname
	 * 		The tag name to look for.
	 * @return
	 * 		An Element or null if there is none.
	 */
	public static Element getFirstElementByTagName(Element node, String tagname) {
		// The search covers all descendants in document order, not only direct children. A null
		// node or no match gives null.
		Element out = null;
		if ( null != node ) {
			NodeList nl = node.getElementsByTagName(tagname);
			if ( null != nl && nl.getLength() > 0 ) {
				out = (Element) nl.item(0);
			}
		}
		return out;
	}
	
	/**
	 * Make a new element and add it to the parent passed in.
	 * Also set the attributes if any. This makes it easier to
	 * format certain elements.
	 * For example to get something such as:
	 * <foo>
	 * 		<bar>BAR TEXT</bar>
	 * </foo>
	 * 
	 * you can do 
	 * Element foo = DOMUtil.appendNewChild(documentElement, "foo", null, null);
	 * DOMUtil.appendNewChild(foo, "bar", null, "BAR TEXT");
	 * 
	 * @param parent
	 * 		Parent element under which the passed in tagname will be made.
	 * @param tagName
	 * 		The new tag
	 * @param attrs
	 * 		Attributes for the element as name/value pairs
	 * @param value
	 * 		The text content of the new tag
	 * @return
	 * 		The newly created element.
	 */
	public static Element appendNewChild(Element parent, String tagName, String[][] attrs, String value) {
		
		if ( null == parent ){
			throw new IllegalArgumentException("parent is null");			
		}
		
		if ( null == tagName ) {
			throw new IllegalArgumentException("tagName is null");
		}
		
		Document doc = parent.getOwnerDocument();
		
		// The child is created by the parent's own document, so it can be appended without
		// importing it.
		Element child = doc.createElement(tagName);
		// A null value leaves the element empty.
		if ( null != value ) {
			child.appendChild(doc.createTextNode(value));
		}
		
		// Each attrs row needs at least two entries: the name at [0] and the value at [1]. Extra
		// entries are ignored, and a shorter row throws ArrayIndexOutOfBoundsException. A repeated
		// name keeps the last value.
		if ( null != attrs && attrs.length > 0 ){
			for(int i = 0; i < attrs.length; i++){
				child.setAttribute(attrs[i][0], attrs[i][1]);
			}
		}
		
		parent.appendChild(child);
		
		return child;
	}
		
}
