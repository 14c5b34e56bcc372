package com.zallador.is.core.describers;

/**
 * Several IDs here are not declared in this plugin. They name the XSLT, WSDL, DTD, XSD and HTML
 * content types of the Eclipse web tools platform, so they must match those IDs exactly.
 * SEQUENCE_TAG is the element name that marks an XML document as a sequence file.
 */
public interface IContentConstants
{

    /******************************************************************
     * Common Types
     ******************************************************************/

    /**
     * The content type identifier for sequence file.
     */
    public static final String SEQUENCE_CONTENT_ID = "com.zallador.is.core.sequenceContentType"; //$NON-NLS-1$

    /**
     * The content type identifier for XSLT stylesheet files.
     */
    public static final String STYLESHEET_CONTENT_ID = "org.eclipse.wst.xml.core.xslsource"; //$NON-NLS-1$

    /**
     * The content type identifier for WSDL files.
     */
    public static final String WSDL_CONTENT_ID = "org.eclipse.wst.wsdl.wsdlsource"; //$NON-NLS-1$

    /**
     * The content type identifier for WSDD files.
     */
    public static final String WSDD_CONTENT_ID = "com.zallador.is.core.wsddContentType"; //$NON-NLS-1$

    /**
     * The content type identifier for DTD files.
     */
    public static final String DTD_CONTENT_ID = "org.eclipse.wst.dtd.core.dtdsource"; //$NON-NLS-1$

    /**
     * The content type identifier for Schema files.
     */
    public static final String SCHEMA_CONTENT_ID = "org.eclipse.wst.xsd.core.xsdsource"; //$NON-NLS-1$

    /**
     * The content type identifier for HTML files.
     */
    public static final String HTML_CONTENT_ID = "org.eclipse.wst.html.core.htmlsource"; //$NON-NLS-1$

    /**
     * The content type identifier for Emerger files.
     */
    public static final String EMERGER_CONTENT_ID = "com.zallador.is.core.emergerContentType"; //$NON-NLS-1$

    /**
     * The tag that identifies XML document as sequence file.
     */
    public static final String SEQUENCE_TAG = "sequence"; //$NON-NLS-1$
}
