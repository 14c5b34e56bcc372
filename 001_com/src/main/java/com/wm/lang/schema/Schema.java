package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * The components an XML schema declares for one target namespace: global elements, attributes
 * and types, each by its local name.
 */
public interface Schema {

    String getName();

    void setName(String name);

    /** 3, the content type code of a schema. */
    int getType();

    String getTargetNamespace();

    void setTargetNamespace(String targetNamespace) throws TNSException;

    String getSchemaDomain();

    void setSchemaDomain(String domain);

    boolean isXmlData();

    void setXml(boolean xmlData);

    boolean containsAttribute(String ncName);

    boolean containsElement(String ncName);

    boolean containsType(String ncName);

    boolean containsSimpleType(String ncName);

    boolean containsComplexType(String ncName);

    Enumeration attributes();

    Enumeration elements();

    Enumeration types();

    /** The element, else the attribute, else the type of that name. */
    Object get(String ncName);

    WmAttribute getAttribute(String ncName);

    WmElement getElement(String ncName);

    ContentType getType(String ncName);

    SimpleType getSimpleType(String ncName);

    ComplexType getComplexType(String ncName);

    WmAttribute[] getAttributes();

    WmElement[] getElements();

    TypeDef[] getTypes();

    WmAttribute put(WmAttribute attribute) throws TNSException;

    WmElement put(WmElement element) throws TNSException;

    ContentType put(ContentType type) throws TNSException;

    WmAttribute removeAttribute(String ncName);

    WmElement removeElement(String ncName);

    ContentType removeType(String ncName);

    String[] getNamesOfElements();

    QName[] getQNamesOfElements();

    String[] getNamesOfSimpleTypes();

    boolean isEmpty();

    /** Checks an XML element against the schema's declarations. */
    boolean validate(ElementNode node, Object workspace);

    /** Checks an XML document given as text against the schema's declarations. */
    boolean validate(String document, Object workspace);

    IData getIData();

    void setIData(IData data);

    boolean isDestroyed();

    String toFormattedString();
}
