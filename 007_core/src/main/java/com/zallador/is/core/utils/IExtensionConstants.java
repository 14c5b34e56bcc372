/*
 * Shared string constants for file extensions of asset types, each kept in a bare form and in a
 * form with a leading dot.
 */
package com.zallador.is.core.utils;

/**
 * Miscellaneous common extension constants for asset types.
 *
 */
public interface IExtensionConstants {
    /**
     * Bare extensions, without the dot; each one is also the base of a dotted constant below, so
     * changing one here changes both forms.
     */
    public static final String XML_EXT = "xml";
    public static final String TXT_EXT = "txt";
    public static final String XSL_EXT = "xsl";
    public static final String XSLT_EXT = "xslt";
    public static final String WSDL_EXT = "wsdl";
    public static final String WSDD_EXT = "wsdd";
    public static final String DTD_EXT = "dtd";
    public static final String SCHEMA_EXT = "xsd";
    public static final String HTML_EXT = "html";
    public static final String HTM_EXT = "htm";
    public static final String JAR_EXT = "jar";
    public static final String ZIP_EXT = "zip";
    public static final String GIF_EXT = "gif";
    public static final String JPG_EXT = "jpg";
    public static final String JPEG_EXT = "jpeg";
    public static final String PNG_EXT = "png";
    public static final String CSS_EXT = "css";
    public static final String DOCTYPE_EXT = "doctype";
    
    /**
     * Dotted forms are built by joining "." to the bare constants, which keeps them compile-time
     * constants; for example XSL_EXTENSION is ".xsl" and SCHEMA_EXTENSION is ".xsd".
     */
    public static final String XSL_EXTENSION = "."+XSL_EXT;
    public static final String XSLT_EXTENSION = "."+XSLT_EXT;
    public static final String WSDL_EXTENSION = "."+WSDL_EXT;
    public static final String WSDD_EXTENSION = "."+WSDD_EXT;
    public static final String DTD_EXTENSION = "."+DTD_EXT;
    public static final String SCHEMA_EXTENSION = "."+SCHEMA_EXT;
    public static final String HTML_EXTENSION = "."+HTML_EXT;
    public static final String HTM_EXTENSION = "."+HTM_EXT;
    public static final String JAR_EXTENSION = "."+JAR_EXT;
    public static final String ZIP_EXTENSION = "."+ZIP_EXT;
    public static final String GIF_EXTENSION = "."+GIF_EXT;
    public static final String JPG_EXTENSION = "."+JPG_EXT;
    public static final String JPEG_EXTENSION = "."+JPEG_EXT;
    public static final String PNG_EXTENSION = "."+PNG_EXT;
    public static final String CSS_EXTENSION = "."+CSS_EXT;
    public static final String DOCTYPE_EXTENSION = "."+DOCTYPE_EXT;
    public static final String XML_EXTENSION = "."+XML_EXT;
    public static final String TXT_EXTENSION = "."+TXT_EXT;
    
    /**
     * Stands alone: it has no dotted counterpart and no _EXT partner, so callers add any dot
     * themselves.
     */
    public static final String JAVASERVICE_FILE_EXTENSION = "javaservice";
}
