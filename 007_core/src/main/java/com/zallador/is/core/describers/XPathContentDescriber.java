/*
 * Decides whether an XML resource belongs to a content type by first letting the inherited XML
 * describer accept it, then parsing it into a DOM and running a configured XPath expression
 * against it. The expression arrives through setInitializationData, either as the plain data
 * string or under the key "xpath" in a parameter table, and is kept in xpathToFind. Both describe
 * overloads share checkCriteria, which returns VALID only when the expression selects at least one
 * node. A missing expression, a parse failure or a bad expression all give INVALID, so
 * setInitializationData must have run first or every input is rejected.
 */
package com.zallador.is.core.describers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.internal.content.XMLContentDescriber;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.content.IContentDescription;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Provider determines what kind of XML file it is based on an xpath find.
 */
public class XPathContentDescriber extends XMLContentDescriber implements IExecutableExtension
{

    private static final String XPATH_TO_FIND = "xpath"; //$NON-NLS-1$
    private String xpathToFind = null;

    /**
     * Parses the whole input with a namespace-aware builder, so an unprefixed name test such as
     * /sequence matches only elements that are in no namespace.
     */
    private int checkCriteria(InputSource contents) throws IOException
    {
        if (xpathToFind == null)
        {
            // Prevent configuration error
            return INVALID;
        }
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Keep external entities and DTDs out of the parse
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            dbf.setExpandEntityReferences(false);
            Document document = dbf.newDocumentBuilder().parse(contents);
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xp = xpf.newXPath();
            // Asking for NODESET means an expression that yields a number or string, such as
            // count(//a), throws XPathExpressionException and so ends as INVALID.
            NodeList nodes = (NodeList) xp.evaluate(xpathToFind, document, XPathConstants.NODESET);
            if (nodes.getLength() != 0)
            {
                return VALID;
            }
        }
        catch (XPathExpressionException xpee)
        {
            // There is nowhere to report this error.
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
            // Unparsable content does not match.
        }
        return INVALID;
    }

    @Override
    public int describe(InputStream contents, IContentDescription description) throws IOException
    {
        if (super.describe(contents, description) == INVALID)
        {
            return INVALID;
        }
        // super.describe has already read from the stream, so it is rewound before the second full
        // parse; this needs a stream that supports reset.
        contents.reset();
        return checkCriteria(new InputSource(contents));
    }

    @Override
    public int describe(Reader contents, IContentDescription description) throws IOException
    {
        if (super.describe(contents, description) == INVALID)
        {
            return INVALID;
        }
        contents.reset();
        return checkCriteria(new InputSource(contents));
    }

    /* @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object) */
    private String id;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        id = config.getDeclaringExtension().getNamespace() + '.' + config.getAttributeAsIs("id"); //$NON-NLS-1$
        if (data instanceof String)
        {
            xpathToFind = (String) data;
        }
        else if (data instanceof Hashtable)
        {
            Hashtable parameters = (Hashtable) data;
            // A table without the "xpath" key leaves xpathToFind null, and checkCriteria then
            // rejects every input.
            xpathToFind = (String) parameters.get(XPATH_TO_FIND);
        }
    }

}
