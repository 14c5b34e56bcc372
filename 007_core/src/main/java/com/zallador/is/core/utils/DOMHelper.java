/*
 * Parses, builds and serializes W3C DOM documents and offers static lookups over them by tag or
 * node name, plus text and attribute formatting. Every parse and every new document goes through
 * one namespace-aware DocumentBuilder, created lazily and kept in a static field, so all
 * getDocument overloads share its settings. Some lookups scan only an element's direct children,
 * while others search the whole subtree depth-first and return the first match or the first
 * child's value. The Node-typed attribute helpers check the node type and then pass elements on to
 * the Element-typed versions. readLine keeps its own lazily created reader over standard input.
 */
package com.zallador.is.core.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMHelper 
{
	/**
	 * Attribute names that mark namespace declarations; checkWhetherAttributeIsNamespaceDecl
	 * matches the first exactly and looks for the second anywhere in the name.
	 */
	public static final String NAMESPACE_DEFAULT = "xmlns";
	public static final String NAMESPACE_CUSTOM = "xmlns:";

	/**
	 * Created on the first call to getDocumentBuilderInstance and reused for every later parse and
	 * newDocument call.
	 */
	private static DocumentBuilder builder = null;
		
	/**
	 * Builds the factory only once and turns on namespace awareness, so getNamespaceURI on parsed
	 * elements returns the declared URI that the three-argument getChildElements compares against.
	 */
	private static DocumentBuilder getDocumentBuilderInstance() throws ParserConfigurationException	
	{
		if(builder == null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities while parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
		}
		
		return builder;
	}
	
	public static Document getNewDocument() throws ParserConfigurationException
	{
		return getDocumentBuilderInstance().newDocument();
	}
	
	public static Document getDocument(InputStream input) throws ParserConfigurationException, IOException, SAXException	
	{
		return getDocumentBuilderInstance().parse(input);
	}
	
	/**
	 * Writes doc to out as pretty-printed XML through DOM Level 3 Load and Save, in the given
	 * encoding. It uses the document's own implementation when that reports LS 3.0, and otherwise
	 * asks DOMImplementationRegistry for one. Any exception is logged and rethrown, and out is
	 * closed either way, so callers must not write to the stream afterwards.
	 */
	public static void serializeDOMModel(Document doc, OutputStream out, String encoding, boolean omitXmlDecl) throws Exception
	{
		try
		{
			DOMImplementation docImpl = doc.getImplementation();
			DOMImplementationLS impl;
			
			if (docImpl != null && docImpl.hasFeature("LS", "3.0"))
			{
				impl = (DOMImplementationLS) docImpl.getFeature("LS", "3.0");
			}
			else
			{
				DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
				impl = (DOMImplementationLS) registry.getDOMImplementation("LS");
			}

			LSOutput output = impl.createLSOutput();
			output.setEncoding(encoding);
			output.setByteStream(out);
			
			LSSerializer serializer = impl.createLSSerializer();
			DOMConfiguration domConfig = serializer.getDomConfig();

			domConfig.setParameter("format-pretty-print", true);
			// The flag is inverted here: omitXmlDecl true leaves the declaration out.
			domConfig.setParameter("xml-declaration", !omitXmlDecl);

			serializer.write(doc, output);
		}
		catch (Exception e)
		{
			LogHelper.logError(e.getLocalizedMessage());
			throw e;
		}
		finally
		{
			// A close error is only logged, so it cannot replace an exception that is already
			// propagating.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					LogHelper.logError(e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Builds the whole child-element list just to test for emptiness; text, comment and other
	 * non-element children do not count.
	 */
	public static boolean hasChildElements(Element parent)
	{
		List<Element> childElements = getChildElements(parent);
		return (!childElements.isEmpty());
	}

	/**
	 * Visits direct children only, in document order, with no deeper descendants; returns an empty
	 * list, never null, when there are no child elements.
	 */
	public static List<Element> getChildElements(Element parent)
	{
		List<Element> childElements = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child instanceof Element)
			{
				Element element = (Element) child;
				childElements.add(element);
			}
		}

		return childElements;
	}

	public static List<Element> getChildElements(String tagName, Element parent)
	{
		return getChildElements(tagName, null, parent);
	}
	
	/**
	 * Compares getTagName exactly, so a prefixed child such as "a:item" matches only the tag name
	 * with its prefix. A null namespaceUri accepts any namespace; a non-null one must equal the
	 * child's URI, so children with no namespace then never match.
	 */
	public static List<Element> getChildElements(String tagName, String namespaceUri, Element parent)
	{
		List<Element> tagChildren = new ArrayList<Element>();
		
		Iterator<Element> childElements = getChildElements(parent).iterator();
		while(childElements.hasNext())
		{			
			Element child = childElements.next();
			if ( tagName.equals(child.getTagName()) &&
				 ( namespaceUri == null || namespaceUri.equals(child.getNamespaceURI()) ) )
				tagChildren.add(child);
		}
		
		return tagChildren;
	}

	/**
	 * Returns the trimmed whole text of the first Text child not flagged as element-content
	 * whitespace, or "" if none. That flag is set only when a DTD declares element content, so
	 * without one <a>\n <b/>x</a> yields "": the leading whitespace run is taken first and trims
	 * to empty.
	 */
	public static String getText(Element element)
	{
		String textContent = "";

		NodeList children = element.getChildNodes();		
		for(int i=0; i<children.getLength(); i++)
		{
			Node node = children.item(i);
			if(node instanceof Text)
			{
				Text text = (Text)node;

				if (!text.isElementContentWhitespace())
				{
					textContent = text.getWholeText().trim();
					break;
				}
			}
		}

		return textContent;
	}

	


	/**
	 * The string is treated as a URI to fetch, not as XML content; to parse XML held in a String,
	 * pass a StringReader to getDocument(Reader).
	 */
	public static Document getDocument(String name) throws ParserConfigurationException, IOException, SAXException	
	{
        return getDocumentBuilderInstance().parse(name);
	}

	public static Document getDocument(InputSource inSource) throws ParserConfigurationException, IOException, SAXException	
	{
        return getDocumentBuilderInstance().parse(inSource);
	}

	
	/**
	 * Collects the first-child value of every descendant with the given tag, in document order;
	 * the node itself is not included. Matches without children are skipped. Example:
	 * <r><k>1</k><k/><k>2</k></r> gives ["1", "2"].
	 */
	public static List findNodeValues(Element node, String nodeToFind){
		List<String> returnList = new Vector<String>();
	    NodeList list = node.getElementsByTagName(nodeToFind);
	    int size = list.getLength();
	    for(int i =0; i< size; i++){
	    	Node listNode = list.item(i);
	    	if(listNode != null){
	    		Node childNode = listNode.getFirstChild();
	    		if(childNode != null){
	    			returnList.add(childNode.getNodeValue());
	    		}
	    	}
	    }
		return returnList;
	}
	
	/**
	 * Finds the first node named nodeToFind, the node itself included, and returns its first
	 * child's value; for <OS>Linux</OS> that is "Linux". Returns null when nothing matches or the
	 * match has no children.
	 */
	public static String findNodeValue(Node node, String nodeToFind){
		String retVal = null;
		Node foundNode = findNode(node, nodeToFind);
		if(foundNode != null){
			Node childNode = foundNode.getFirstChild();
			if(childNode != null){
				retVal = childNode.getNodeValue();
			}
		}
		return retVal;
	}
	
	/**
	 * Takes the first element with that name in document order; findNodeValue then matches that
	 * element itself at once and reads its first child.
	 */
	public static String findNodeValue(Document doc,  String nodeToFind){
		if(doc != null){
			NodeList list = doc.getElementsByTagName(nodeToFind);
			if(list != null){
				if(list.item(0) != null){
				    return findNodeValue(list.item(0), nodeToFind);
				}
			}
		}
		return null;
	}
	
	/**
	 * Pre-order depth-first search by node name that returns the first match or null. Only element
	 * and document nodes are descended into, and a document continues at its root element. Names
	 * come from getNodeName, so they include any prefix.
	 */
	public static Node findNode(Node node, String nodeToFind) {
	    
		Node foundNode = null;
		if(node != null && nodeToFind != null)
		{
	    String nodeName = node.getNodeName();
	    
	    // The node is tested before its children, so an ancestor is preferred over its own
	    // descendants.
	    if (nodeName.equals(nodeToFind)) {      
	         return node;
	    } 
	    
	    int nodeType = node.getNodeType();
	    
	    switch (nodeType) {
	         case Node.ELEMENT_NODE: {
	              NodeList children = node.getChildNodes();
	              if (children != null) {
	                   int childLen = children.getLength();
	                   for (int i = 0; i < childLen; i++) {
	                      foundNode = findNode(children.item(i), nodeToFind);
	                       // Returns as soon as one child subtree yields a match, so earlier
	                       // siblings win over later ones.
	                       if(foundNode != null)
	                       {
	                    	   return foundNode;
	                       }
	                   }
	                }    		      
	              break;
	            }
	         case Node.DOCUMENT_NODE: {
		          foundNode = findNode(((Document)node).getDocumentElement(),nodeToFind);
		          if(foundNode != null)
	              {
		          return foundNode;
	                }
		          break;
		      }
	    }
		    
	    }
		    return foundNode;
	}

	
	
	/**
	 * Recurses from a document's root element through all descendant elements; nodes of other
	 * types end that branch.
	 */
	public static void traverse(Node node) {
	    if (node == null) 
	    {
	    	return;
	    }
	    int nodeType = node.getNodeType();
	    
	    switch (nodeType) {
	         case Node.DOCUMENT_NODE: {
	              traverse(((Document)node).getDocumentElement());
	              break;
	            }
	         case Node.ELEMENT_NODE: {
	              NamedNodeMap nodeAttrs = node.getAttributes();
	              int size = nodeAttrs.getLength();
	              for ( int i=0; i<size; i++) {
	              }
	  
	              NodeList children = node.getChildNodes();
	              if (children != null) {
	                   int childLen = children.getLength();
	                   for (int i = 0; i < childLen; i++) {
	                       traverse(children.item(i));
	                   }
	                }                          
	              break;
	            }
	    }
	}


	/**
	 * Parses a fixed file path and prints what both lookups return for "OS": findNode from the
	 * root element and findNodeValue on the document.
	 */
	public static void main(String[] args) throws Exception
	{
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		DocumentBuilder      db = df.newDocumentBuilder();
		FileInputStream fsIn = new FileInputStream("c:\\orch.xml");
		Document      doc  = db.parse(fsIn);
		Node n = doc.getDocumentElement();
		Node n1 = findNode(n, "OS");
		if(n1 == null)
		{System.out.println("No node found ");}
		else
		{
			System.out.println("Node found  Value " + n1.getFirstChild().getNodeValue());
		}
		
		String val = findNodeValue(doc, "OS");
		if(val == null)
		{
			System.out.println("No node2 found ");
		}
		else
		{
			System.out.println("Node2 found  Value " + val);
		}
		
		
	}
	
	
	/**
	 * Created on the first readLine call and then kept, so input that was buffered ahead from
	 * System.in is not lost between calls.
	 */
	private static BufferedReader stdinReader = null;

	public static String readLine() throws IOException {
		if (stdinReader == null) {
			stdinReader = new BufferedReader(new InputStreamReader(System.in));
		}
		BufferedReader d=stdinReader;
		return d.readLine();
	}
	
	
	/**
	 * Appends "name=value " for each attribute, leaving a trailing space, and skips any whose name
	 * or value is blank after trimming; a="1" b=" " c="x" gives "a=1 c=x ". Namespace declarations
	 * are included like other attributes.
	 */
	public static String getAttributes(Element elem)
	{
		StringBuffer buffer = new StringBuffer();
		NamedNodeMap nodeAttrs = elem.getAttributes();
        int size = nodeAttrs.getLength();
        for ( int i=0; i<size; i++) {
             Node nodeAttr = nodeAttrs.item(i);
             String key = nodeAttr.getNodeName();
             String value = nodeAttr.getNodeValue();
             if(key!=null && key.trim().length()>0 && value!=null && value.trim().length()>0)
             {
            	 buffer.append(key).append( "=" ).append(value).append( " " );
             }
          }
        return buffer.toString();	
	}
	
	
	
	/**
	 * Uses the same filtering as getAttributes, but wraps the result in <html>, passes values
	 * through StringUtil.createHTMLDisplayableText and puts "<br>" between entries. It returns
	 * null, not "", when there are no attributes. The break test uses the loop index, so a="1"
	 * b="" gives "<html>a=1 <br></html>".
	 */
	public static String getAttributesAsToolTip(Element elem)
				{   NamedNodeMap nodeAttrs = elem.getAttributes();
	 StringBuffer  buffer           = new StringBuffer();
	 int           size             = nodeAttrs.getLength();

	 if(size > 0) {
	      buffer.append("<html>");
	 }
	
	 for (int i=0; i<size; i++) {
	      Node   nodeAttr = nodeAttrs.item(i);
	      String key      = nodeAttr.getNodeName();
	      String value    = nodeAttr.getNodeValue();
	      
	      if(key   != null  &&  key.trim().length()>0
	      && value != null &&  value.trim().length()>0) {                   
	    	  buffer.append(key).append("=").append(StringUtil.createHTMLDisplayableText(value)).append(" ");
	    	  
        if (i < size-1) buffer.append("<br>");
	      }
	 }

	  if(size > 0) {
       buffer.append("</html>");
	    return buffer.toString();
	  }    
	  else {
	         	return null;
	}


}

	
	/**
	 * Elements give their full attribute string and an attribute node gives its own "name=value"
	 * with no trailing space; null or any other node type gives "".
	 */
	public static String getAttributes(Node elem)
	{
		if(elem == null) return "";
		
		 int nodeType = elem.getNodeType();
	
		 switch (nodeType) 
		 {
	         case Node.ELEMENT_NODE: 
	        	  return getAttributes((Element)elem);
	         case Node.ATTRIBUTE_NODE:
	        	 return elem.getNodeName() + "=" + elem.getNodeValue();
		 }
		 return "";
	}
	
	/**
	 * Same dispatch for the tooltip form; an element with no attributes still yields null, and an
	 * attribute node's text is not wrapped in HTML.
	 */
	public static String getAttributesAsToolTip(Node elem) {
		
		if(elem == null) return "";
		
		 int nodeType = elem.getNodeType();
	
		 switch (nodeType) {
	     	case Node.ELEMENT_NODE: 
	         return getAttributesAsToolTip((Element)elem);
	  
	 		case Node.ATTRIBUTE_NODE:
	  		return elem.getNodeName() + "=" + elem.getNodeValue();
	 		}
	 	return "";
	}
	
	/**
	 * Wrapping the reader in an InputSource lets XML held in memory, such as a StringReader over a
	 * String, go through the shared builder.
	 */
	public static Document getDocument(Reader reader) throws ParserConfigurationException, IOException, SAXException
	{
		InputSource source = new InputSource(reader);
		return getDocument(source);
	}
	
	/**
	 * True for exactly "xmlns" or for any name containing "xmlns:", such as "xmlns:soap"; a null
	 * name gives false.
	 */
	public static boolean checkWhetherAttributeIsNamespaceDecl(Node attrNode)
	{
		String attrName = attrNode.getNodeName();
		if (attrName != null)
		{
			if (attrName.equals(DOMHelper.NAMESPACE_DEFAULT) || attrName.indexOf(DOMHelper.NAMESPACE_CUSTOM) != -1)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first descendant element at any depth, in document order, whose node name equals
	 * nodeName; otherwise it returns the matchedNode passed in, which serves as the fallback. The
	 * ancestor itself is never compared.
	 */
	public static Node getChildByName(String nodeName,Element ancestor, Node matchedNode){
		if(!ancestor.hasChildNodes()){
			return matchedNode;
		}
		// all descendant elements, in document order
		NodeList childList = ancestor.getElementsByTagName("*");		
		for(int i=0; i < childList.getLength(); i++){
			Node child = childList.item(i);			
			if((child instanceof Element)){
				if(nodeName.equals(child.getNodeName())){
					matchedNode = child;			
					return matchedNode;
				}
			}		
		}
		return matchedNode;
	}
	/*
	 * to return string representation of given node
	*/
	public static String xmlToString(Node node) {
	    // Runs an identity Transformer from the default TransformerFactory, so the output follows
	    // its default settings, including an XML declaration and no indentation. On a transformer
	    // error it prints the stack trace and returns null.
	    try {
	        Source source = new DOMSource(node);
	        StringWriter stringWriter = new StringWriter();
	        Result result = new StreamResult(stringWriter);
	        TransformerFactory factory = TransformerFactory.newInstance();
	        Transformer transformer = factory.newTransformer();
	        transformer.transform(source, result);
	        return stringWriter.getBuffer().toString();
	    } catch (TransformerConfigurationException e) {
	        e.printStackTrace();
	    } catch (TransformerException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
}
