/*
 * Declares a cursor that walks the content keys of one IData level of an XML data tree and reads
 * or edits the entry it is on: its tag, raw object, items, value content, attributes and namespace
 * declarations. XmlData.getXmlDataCursor builds one over an IData, and XmlData.getValueCursor
 * opens one on a child value, returning null for no value.
 */
package com.wm.xmldata;

import com.wm.data.IData;

/**
 * A cursor over an XML data tree kept in IData: content keys are tag full names
 * ("{particleId}ncName#xmlns"), each holding a scalar item or an array of items. An optional
 * index selects one item of an array; -1 means the last one.
 */
public interface XmlDataCursor {
    int count();
    IData data();
    /**
     * Methods taking int... may be called with no index at all; an index of -1 picks the last item
     * of an array.
     */
    boolean deleteItem(int... optionalIndex);
    boolean deleteObject();
    void destroy();
    boolean first();
    /**
     * Keys are full names that include the particle id, so "{1}a" and "{2}a" are distinct keys.
     */
    boolean first(XmlDataContentTag key);
    boolean firstPartial(XmlDataContentTag key);
    Object getContent(int... index);
    Object getItem(int... optionalIndex);
    /**
     * An any item records the tag of the element it holds in its "*ncName" and "*namespace"
     * entries.
     */
    XmlDataContentTag getAnyTag(int... optionalIndex);
    XmlDataAttributeTag[] getAttributeNames(int... optionalIndex);
    IData getAttributes(int... optionalIndex);
    String getAttributeValue(XmlDataAttributeTag attribute, int... optionalIndex);
    Object getComplexValueContent(int... optionalIndex);
    XmlDataCursor copyCursor();
    XmlDataCursor newCursor(IData data);
    String getInstanceProp(String name, int... optionalIndex);
    String getNamespaceDecl(String prefix, int... optionalIndex);
    IData getNamespaceDecls(int... optionalIndex);
    Object getObject();
    XmlDataContentTag getTag();
    Object getValue(int... optionalIndex);
    XmlDataCursor getValueCursor(int... optionalIndex);
    XmlDataContentTag getValueTag(int... optionalIndex);
    boolean hasAttributes(int... index);
    /**
     * At home the cursor is on no element, the state XmlDataException.UnpositionedCursor names.
     */
    void home();
    /**
     * Unlike the getters, the insert methods take a required index.
     */
    void insertItemAfter(Object value, int index);
    void insertItemBefore(Object value, int index);
    void insertObjectAfter(XmlDataContentTag key, Object value);
    void insertObjectBefore(XmlDataContentTag key, Object value);
    void insertValueAfter(XmlDataContentTag tag, Object value, int index);
    void insertValueBefore(XmlDataContentTag tag, Object value, int index);
    boolean isAny();
    /**
     * A complex value is an IData holding "*attributes", "*simple" or "{1}*group", as
     * XmlData.isComplexValue tests.
     */
    boolean isComplexValue(int... index);
    boolean isEmpty(int... index);
    boolean isGroup();
    boolean isGroupValue(int... index);
    boolean isHome();
    boolean isRecast();
    boolean isRepeating();
    boolean isSimpleValue(int... index);
    boolean isSubstitution();
    boolean last();
    boolean last(XmlDataContentTag key);
    boolean lastPartial(XmlDataContentTag key);
    boolean next();
    boolean next(XmlDataContentTag key);
    boolean nextPartial(XmlDataContentTag key);
    boolean previous();
    boolean previous(XmlDataContentTag key);
    boolean previousPartial(XmlDataContentTag key);
    void recast(boolean mode);
    boolean removeAttribute(XmlDataAttributeTag attribute, int... optionalIndex);
    void setAnyTag(XmlDataContentTag tag, int... index);
    void setAttributes(IData attributes, int... index);
    void setAttributeValue(XmlDataAttributeTag attribute, String value, int... optionalIndex);
    void setComplexValueContent(Object content, int... index);
    void setContent(Object content, int... optionalIndex);
    void setInstanceProp(String name, String value, int... index);
    void setItem(Object value, int... optionalIndex);
    void setNamespaceDecl(String prefix, String uri, int... index);
    void setNamespaceDecls(IData nsDecls, int... optionalIndex);
    void setObject(Object object);
    void setTag(XmlDataContentTag tag);
    void setValue(Object value, int... optionalIndex);
    void setValueTag(XmlDataContentTag key, int... index);
}
