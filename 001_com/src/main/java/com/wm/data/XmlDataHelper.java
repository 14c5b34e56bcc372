package com.wm.data;

/**
 * <p>This class contains static methods that can used.
 * <p>It does not replace the low level methods of an XmlData object.
 */
public class XmlDataHelper
{
    /**
     * @param item
     * @return always a IData (with IDataCursor.first("*attributes") on it) or
     * null if attributes were not included for the element
     */
    public static IData getAttributeParent(IData item)
    {
        IDataCursor idc = item.getCursor();
        try
        {
            // The attributes IData is stored under "*attributes"; a value of another type fails
            // the cast.
            if (!idc.first("*attributes")) return null;
            return (IData) idc.getValue();
        }
        finally
        {
            idc.destroy();
        }
    }
    
    public static IData getContentParent(IData item)
    {
        IDataCursor idc = item.getCursor();
        try
        {
            // "*group" takes precedence over "*simple" when both are present.
            if (idc.first("*group")) return (IData) idc.getValue();
            if (!idc.first("*simple")) return null;
            return (IData) idc.getValue();
        }
        finally
        {
            idc.destroy();
        }
    }
    
    /**
     * Creates a simple data (it is an extension of IData where being
     * of type simple, we have content and attributes).
     * 
     * @param content can be null if optional is true
     * @param attributes can be null if optional is true
     * @param optional true if attributes/content are optional
     * @return an IData in the simple content fashion
     */
    public static IData createSimpleContent(String content, IData attributes, boolean optional)
    {
        IData i = IDataFactory.create();
        IDataCursor idc = i.getCursor();
        
        // When optional is false, both entries are written even if the values are null; null
        // content is stored as "".
        if (attributes != null || !optional) idc.insertAfter("*attributes", attributes);
        if (content != null || !optional)
        {
            if (content == null) content = "";
            idc.insertAfter("*simple", content);
        }

        idc.destroy();
        
        return i;
    }
    
    /**
     * Creates a complex content IData (an IData that is extended). If content
     * already holds a "{1}*group" entry, it is reused.
     * 
     * @param content can be null if optional is true
     * @param attributes can be null if optional is true
     * @param optional true if attributes/content are optional
     * @return
     */
    public static IData createComplexContent(IData content, IData attributes, boolean optional)
    {
        IData out = null;
        IDataCursor idc = null;
        
        boolean reuse = false;
        if (content != null)
        {
            idc = content.getCursor();
            // Content that already holds "{1}*group" becomes the result itself, so the attributes
            // are added into the caller's object.
            if (idc.first("{1}*group"))
            {
                out = content;
                reuse = true;
            }
            idc.destroy();
        }
        
        if (out == null) out = IDataFactory.create();        
        
        idc = out.getCursor();
        
        // Positions at the first entry so that "*attributes" is inserted ahead of it.
        idc.first();
        
        if (attributes != null || !optional) idc.insertBefore("*attributes", attributes);
        if ((content != null || !optional) && !reuse) idc.insertAfter("{1}*group", content);
        
        idc.destroy();
        
        return out;
    }
    
    /**
     * Returns the leading "{...}" prefix including the braces; for example, "{1}a#ns" gives "{1}".
     * Without a leading '{' or a closing '}', the result is "".
     */
    public static String getParticleId(String s)
    {
        if (s == null) return null;
        
        if (s.isEmpty()) return "";
        
        if (s.charAt(0) != '{') return "";
        
        int j = s.indexOf("}");
        if (j < 0) return "";
        
        return s.substring(0, j + 1);
    }
    
    /**
     * Returns the input as is if it starts or ends with '#', otherwise
     * its NCName.
     * @param s
     * @return
     */
    public static String getDisplayName(String s)
    {
        if (s == null) return null;
        // Names starting or ending with '#' are returned unchanged, so "#" and "a#" stay as they
        // are.
        if (s.startsWith("#") || s.endsWith("#")) return s;
        
        return getNCName(s);
    }
    
    /**
     * Returns the NCName of a string, skipping a leading particle id and any namespace detail.
     * It works both with XmlData and inlined XDataUtils.
     * <ul>
     * <li>"NCName#xmlns": NCName <= no particle id</li>
     * <li>"NCName": NCName <= no particle id</li>
     * <li>"#xmlns": ""</li>
     * <li>"{<PartiId>}NCName#xmlns": NCName <= particle id,namespace</li>
     * <li>"NCName#": NCName <= ends with #,no predef. namespace</li>
     * <li>"#": "" <= a QName can't be # as NCName can't be empty</li>
     * <li>"{<PartiId>}NCName#": NCName <= particle id, ends with #,no predef. namespace</li>
     * </ul>
     * @param s
     * @return
     */
    public static String getNCName(String s)
    {
        if (s == null) return null;
        if (s.isEmpty()) return "";
        int istart = 0;
        
        if (s.charAt(0) == '{')
        {
            int i = s.indexOf("}");
            // Without a closing '}' nothing is skipped, so "{abc" comes back whole.
            if (i > 0) istart = i + 1;
        }
        
        // The search starts after the particle id, so "{1}a#ns" gives "a".
        int k = s.indexOf('#', istart);
        
        if (k < 0) return s.substring(istart);
        
        return s.substring(istart, k);
    }

    /**
     * Returns the namespace of a string assuming no particle id. It works both with XmlData and inlined XDataUtils.
     * <ul>
     * <li>null: null <= null string</li>
     *     <li>"NCName#xmlns": "xmlns" <= no particle id, namespace,</li>
     *     <li>"NCName#": "" <= ends with #, no predef. namespace</li>
     *     <li>"NCName": "" <= no namespace at all (no # either)</li>
     * </ul>
     * @param s
     * @hide
     * @return the text after the first '#', or "" if there is none
     */
    public static String getXmlNamespace(String s)
    {
        if (s == null) return null;
        if (s.isEmpty()) return "";
        
        // Splits at the first '#', so "a#b#c" gives "b#c". A particle id is not skipped.
        int i = s.indexOf('#');
        if (i < 0) return "";
        return s.substring(i + 1);
    }

    /**
     * Returns null for empty name or when there is no namespace.
     * See getXmlNamespace method for details of usage.
     * @param s
     * @return
     */
    public static String getXmlNamespaceNull(String s)
    {
        if (s == null) return null;
        if (s.isEmpty()) return null;
        
        int i = s.indexOf('#');
        // Same split as getXmlNamespace, but a missing '#' gives null; "a#" still gives "".
        if (i < 0) return null;
        return s.substring(i + 1);
    }

    /**
     * Applicable to extended XMLDatas only, returns the inner name
     * of the name parameter.
     * 
     * If name is not extended, return the name.
     * @param name (e.g. "{n}smth#xmlns")
     * @return null if null input, smth if name is "{n}smth". The name as is if
     * not extended
     */
    public static String getName(String name)
    {
        if (name == null) return null;
        // Names not starting with '{' are returned as they are. The namespace part is kept, so
        // "{n}smth#xmlns" gives "smth#xmlns".
        if (name.indexOf("{") != 0) return name;
        
        int i = name.indexOf("}");
        // A '{' without a closing '}' gives null.
        if (i < 1) return null;
        
        return name.substring(i + 1);
    }
    
    public static String createXmlDataName(String ncName, String namespace)
    {
        // Null or empty namespace gives the bare name; otherwise "ncName#namespace", which
        // getNCName and getXmlNamespace split back apart.
        if (namespace == null) return ncName;
        if (namespace.isEmpty()) return ncName;
        
        return ncName + '#' + namespace;
    }
}
