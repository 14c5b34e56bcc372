/*
 * Presents an IData document as a cursor over XML content: each key is a full tag name, and each
 * value is a String, an IData, or an array of them for a repeated element. Most navigation methods
 * search on a clone of the inner IDataCursor and only make it current when a match is found, so a
 * failed move leaves the position unchanged. The item methods take an optional index, where -1 is
 * read as the last member by the accessors and editors. They also switch a value between scalar
 * and array form as items are inserted, set or deleted, and recastArrays decides whether mixing
 * String and IData members widens a typed array to Object[]. *any and *substitution keys hold
 * wrapper documents, which the value and tag methods unwrap through XmlData helpers. Attributes
 * live under *attributes keys, while instance properties and namespace declarations are read and
 * written through XmlDataUtil.
 */
package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.xmldata.util.XmlDataUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;

/*
 * Internal implementation of XmlDataCursor
 */
public class XmlDataCursorImpl implements XmlDataCursor {
    /**
     * Constant for *instance which holds attributes related to the element
     */
    public static final String INSTANCE = "*instance";
    
    /**
     * Constant for *namespace which holds namespace declarations related to the element
     */
    public static final String NAMESPACE = "*namespace";

    /**
     * Holds onto the actual IData cursor.
     */
    private IDataCursor curCursor;

    /**
     * The root IData this cursor was built on; instance-property and namespace lookups for
     * non-substitution items are resolved against it through XmlDataUtil, data() returns it, and
     * copyCursor hands it to the copy.
     */
    IData document;

    /**
     * recastArrays is set to true if the cursor is allowed to recast array or scalar content that doesn't match up.
     */
    private boolean recastArrays;

    /**
     * Starts from a fresh cursor on root; methods that read the item throw UnpositionedCursor for
     * as long as the inner cursor reports a null key.
     */
    XmlDataCursorImpl(IData root) {
        this.document = root;
        this.curCursor = root.getCursor();
    }

    /**
     * Used by copyCursor to pair the same document with an already cloned inner cursor, so the
     * copy starts at this cursor's position but moves on its own.
     */
    XmlDataCursorImpl(IData root, IDataCursor cursor) {
        document = root;
        curCursor = cursor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#count()
     */
    @Override
    public int count() {
        // Unlike most accessors this does not throw when unpositioned and reports 0 instead. A
        // null value also counts as 0, any array reports its length (String[]{"a","b"} gives 2),
        // and every other value, String or IData, counts as 1.
        if (isHome()) {
            return 0;
        }
        final Object o = curCursor.getValue();
        if (o == null) {
            return 0;
        } else if (o instanceof Object[]) {
            return ((Object[]) o).length;
        }
        return 1;
    }

    /**
     * Return the IData document for this cursor.
     */
    @Override
    public IData data() {
        return document;
    }

    /**
     * Delete the item at the given index.
     * 
     * @param optionalIndex the (optional) index identifying the item in the scalar or array to delete. If the current
     *            content element is an array, then the array must contain only one element, or else index should be
     *            provided. If the current element is a scalar, and index is provided, then the index must be zero.
     * @return true if the object containing the item was deleted, false otherwise.
     */
    @Override
    public boolean deleteItem(int... optionalIndex) {
        // getObject runs first, so an unpositioned cursor fails with UnpositionedCursor before the
        // index is examined. With no index, a scalar or a one-element array is removed by deleting
        // the key itself.
        final Object value = getObject();
        if (optionalIndex.length == 0) {
            if (value instanceof Object[]) {
                if (count() > 1) {
                    throw new XmlDataException.IndexRequired();
                }
            }
            return curCursor.delete();
        }
        // Only the first varargs value is used; any further ones are ignored.
        int index = optionalIndex[0];
        // now have to do array stuff....
        Object o = curCursor.getValue();
        if (o instanceof Object[]) {
            final Object[] oa = (Object[]) o;
            final int oalen = oa.length;
            // The upper bound is checked before the sign, so index 3 on a three-element array
            // fails, while every negative index, not just -1, selects the last element below.
            if (index >= oalen) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            // inverted index
            if (index < 0) {
                index = oa.length - 1;
            }
            // Deleting the only member removes the key rather than leaving an empty array behind.
            if (oa.length == 1) {
                return curCursor.delete();
            }
            // The replacement keeps the original component type, so a String[] stays a String[].
            // Example: [a,b,c] with index 1 copies [a] and then [c] into a two-slot array, giving
            // [a,c].
            final Object[] na = (Object[]) Array.newInstance(oa.getClass().getComponentType(), oalen - 1);
            if (index > 0) { // copy data up to index
                System.arraycopy(oa, 0, na, 0, index);
            }
            if (index < oalen - 1) {
                System.arraycopy(oa, index + 1, na, index, (oalen - index - 1));
            }
            // The key still exists and now holds the shorter array, so false tells the caller that
            // the containing object was not deleted.
            curCursor.setValue(na);
            return false;
        }
        // A scalar accepts only index 0 here; -1, which getItem accepts for scalars, raises
        // IndexOutOfRange.
        if (index == 0) {
            return curCursor.delete();
        }
        throw new XmlDataException.IndexOutOfRange(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#deleteObject()
     */
    @Override
    public boolean deleteObject() {
        // Removes the whole key and its value whatever the array length, unlike deleteItem, which
        // can remove a single member.
        if (this.isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        return curCursor.delete();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#destroy()
     */
    @Override
    public void destroy() {
        curCursor.destroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#first()
     */
    @Override
    public boolean first() {
        // Searching on a clone means a failed search leaves curCursor where it was. Keys that do
        // not start with "{", such as *instance, *namespace or *attributes, are passed over, so
        // only "{"-prefixed content keys can become current.
        IDataCursor tCursor = curCursor.getCursorClone();
        if (!tCursor.first()) {
            return false;
        }
        while (!tCursor.getKey().startsWith("{")) {
            if (!tCursor.next()) {
                return false;
            }
        }
        curCursor = tCursor;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#first(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean first(XmlDataContentTag key) {
        // Matches the exact full-name string on the inner cursor itself, so neither "{" filtering
        // nor partial matching applies.
        return curCursor.first(key.getFullName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#firstPartial(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean firstPartial(XmlDataContentTag key) {
        // The clone is saved before home() because home() moves curCursor itself; on failure the
        // clone is restored, so the caller's position is unchanged.
        IDataCursor tCursor = curCursor.getCursorClone();
        curCursor.home();
        if (nextPartial(key)) {
            return true;
        }
        curCursor = tCursor;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getContent(int[])
     */
    @Override
    public Object getContent(int... index) {
        // getValue unwraps *any and *substitution wrappers first, so the content returned is that
        // of the element actually carried, not of the wrapper document.
        final Object o = getValue(index);
        return XmlData.getContent(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getItem()
     */
    @Override
    public Object getItem(int... optionalIndex) {
        // Every indexed accessor and editor funnels through here, and several call it only to
        // validate the position and index and throw the matching exception.
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Without an index, a one-element array yields its single member and a longer array
        // demands an index; a scalar, including null, is returned as stored.
        if (optionalIndex.length == 0) {
            final Object o = curCursor.getValue();
            if (o instanceof Object[]) {
                if (((Object[]) o).length > 1) {
                    throw new XmlDataException.IndexRequired();
                }
                return ((Object[]) o)[0];
            }
            return o;
        }
        int index = optionalIndex[0];
        // now have to do array stuff....
        Object o = curCursor.getValue();
        if (o instanceof Object[]) {
            final Object[] oa = (Object[]) o;
            // Arrays accept -1 through length-1, with -1 meaning the last member: on a
            // four-element array -1 reads slot 3, while -2 or 4 throw.
            if ((index >= oa.length) || (index < -1)) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            // inverted index
            if (index == -1) {
                index = oa.length - 1;
            }
            return oa[index];
        }
        // A scalar behaves like a one-element array: 0 and -1 both return it and any other index
        // throws.
        if ((index > 0) || (index < -1)) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        return o;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getAnyTag(int[])
     */
    @Override
    public XmlDataContentTag getAnyTag(int... optionalIndex) {
        // Only an *any key holds wrapper documents that record a tag, so any other key fails with
        // TagConflict naming the current tag.
        if (!isAny()) {
            throw new XmlDataException.TagConflict(this.getTag().getFullName());
        }
        Object o = this.getItem(optionalIndex);
        if (!(o instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        return XmlData.getAnyItemTag((IData) o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getAttributeNames(int[])
     */
    @Override
    public XmlDataAttributeTag[] getAttributeNames(int... optionalIndex) {
        // Each key of the *attributes bag is parsed back into an attribute tag by full name. A
        // missing or empty bag yields null rather than an empty array, so callers must test for
        // null.
        IData ats = findAttributes(optionalIndex);
        if (ats == null) {
            return null;
        }
        IDataCursor idc = ats.getCursor();
        ArrayList<XmlDataAttributeTag> list = new ArrayList<XmlDataAttributeTag>();
        while (idc.next()) {
            XmlDataAttributeTag tag = XmlDataAttributeTag.createFromFullName(idc.getKey());
            list.add(tag);
        }
        if (list.size() == 0) {
            return null;
        }
        return list.toArray(new XmlDataAttributeTag[list.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getAttributes(int[])
     */
    @Override
    public IData getAttributes(int... optionalIndex) {
        return findAttributes(optionalIndex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.wm.xmldata.XmlDataCursor#getAttributeValue(com.wm.xmldata.XmlDataAttributeTag, int[])
     */
    @Override
    public String getAttributeValue(XmlDataAttributeTag attribute, int... optionalIndex) {
        // Groups are answered with null without looking at the index or the item.
        if (isGroup()) {
            return null;
        }
        IData ats = findAttributes(optionalIndex);
        if (ats == null) {
            return null;
        }
        // The lookup goes through the bag returned by findAttributes, which for *any and
        // *substitution items is the one on the unwrapped value.
        return XmlDataUtil.getAttributeValue(ats, attribute);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getComplexValueContent(int[])
     */
    @Override
    public Object getComplexValueContent(int... optionalIndex) {
        // getValue unwraps wrappers, and only an IData can hold complex-value content, so a String
        // or an array here raises FormatError.
        final Object o = getValue(optionalIndex);
        if (!(o instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        return XmlData.getComplexValueContent((IData) o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#copyCursor()
     */
    @Override
    public XmlDataCursor copyCursor() {
        // The copy shares document but not recastArrays, which starts out false in the new object
        // whatever this cursor's setting is.
        return new XmlDataCursorImpl(this.document, curCursor.getCursorClone());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#newCursor(com.wm.data.IData)
     */
    @Override
    public XmlDataCursor newCursor(IData data) {
        // Ignores this cursor's position and document entirely; the result walks the given data on
        // its own.
        return new XmlDataCursorImpl(data);
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getInstanceProp(java.lang.String, int[])
     */
    @Override
    public String getInstanceProp(String name, int... optionalIndex) {
        // getObject throws first if the cursor is unpositioned. The property is read from document
        // by element tag rather than from the item, so getTag's result must be an
        // XmlDataElementTag for the cast to succeed.
        Object o = getObject();
        if (optionalIndex.length == 0) {
            if (count() > 1) {
                throw new XmlDataException.IndexRequired();
            }
            // A single stored member in array form is addressed by passing position 1 to the
            // indexed overload, while a plain scalar uses the overload without a position.
            if (o instanceof Object[]) {
                return XmlDataUtil
                        .getInstanceProp(document, (XmlDataElementTag) getTag(), 1, name);
            }
            return XmlDataUtil.getInstanceProp(document, (XmlDataElementTag) getTag(), name);
        }
        // The returned item is discarded: the call only validates the index and throws
        // IndexOutOfRange as getItem does. For arrays the raw index, including -1, is then passed
        // to XmlDataUtil unchanged; for scalars the index is dropped.
        this.getItem(optionalIndex);
        if (o instanceof Object[]) {
            return XmlDataUtil.getInstanceProp(document, (XmlDataElementTag) getTag(),
                    optionalIndex[0], name);
        }
        return XmlDataUtil.getInstanceProp(document, (XmlDataElementTag) getTag(), name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getNamespaceDecl(java.lang.String, int[])
     */
    @Override
    public String getNamespaceDecl(String prefix, int... optionalIndex) {
        // Follows the same index rules as getInstanceProp: a count above 1 needs an index, a
        // one-element array is addressed as position 1, and a given index is validated by getItem
        // and then passed on unchanged for arrays.
        Object o = getObject();
        if (optionalIndex.length == 0) {
            if (count() > 1) {
                throw new XmlDataException.IndexRequired();
            }
            if (o instanceof Object[]) {
                return XmlDataUtil.getNamespacePrefix(document, (XmlDataElementTag) getTag(), 1,
                        prefix);
            }
            return XmlDataUtil.getNamespacePrefix(document, (XmlDataElementTag) getTag(), prefix);
        }
        this.getItem(optionalIndex);
        if (o instanceof Object[]) {
            return XmlDataUtil.getNamespacePrefix(document, (XmlDataElementTag) getTag(),
                    optionalIndex[0], prefix);
        }
        return XmlDataUtil.getNamespacePrefix(document, (XmlDataElementTag) getTag(), prefix);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getNamespaceDecls(int[])
     */
    @Override
    public IData getNamespaceDecls(int... optionalIndex) {
        // Same pattern as getNamespaceDecl, but it returns the whole prefix document, and getTag
        // is passed without the element-tag cast.
        Object o = getObject();
        if (optionalIndex.length == 0) {
            if (this.count() > 1) {
                throw new XmlDataException.IndexRequired();
            }
            if (o instanceof Object[]) {
                return XmlDataUtil.getNamespacePrefixes(document, this.getTag(), 1);
            }
            return XmlDataUtil.getNamespacePrefixes(document, this.getTag());
        }
        this.getItem(optionalIndex);
        if (o instanceof Object[]) {
            return XmlDataUtil.getNamespacePrefixes(document, this.getTag(), optionalIndex[0]);
        }
        return XmlDataUtil.getNamespacePrefixes(document, this.getTag());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getObject()
     */
    @Override
    public Object getObject() {
        // Returns the stored value untouched, which may be a whole array or an *any or
        // *substitution wrapper; getItem and getValue are the ways to reach single members and
        // unwrapped values.
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        return curCursor.getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getTag()
     */
    @Override
    public XmlDataContentTag getTag() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // The tag is rebuilt from the key's full name on every call, so it reflects any earlier
        // setTag.
        return (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(curCursor.getKey(), true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getValue()
     */
    @Override
    public Object getValue(int... optionalIndex) {
        // The substitution test runs before the any test, and both helpers receive the item as
        // IData; items of plain keys are returned exactly as getItem gives them.
        Object o = this.getItem(optionalIndex);
        if (isSubstitution()) {
            return XmlData.getSubstitutionItemValue((IData) o);
        }
        if (isAny()) {
            return XmlData.getAnyItemValue((IData) o);
        }
        return o;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getValueCursor()
     */
    @Override
    public XmlDataCursor getValueCursor(int... optionalIndex) {
        // Builds a cursor over the content of the selected item, as getContent returns it, so
        // navigation descends one level.
        final Object value = getContent(optionalIndex);
        return XmlData.getValueCursor(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#getValueTag()
     */
    @Override
    public XmlDataContentTag getValueTag(int... optionalIndex) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // For wrapper keys, the tag that matters is the one recorded inside the wrapper, not the
        // wrapper key itself.
        if (isSubstitution() || isAny()) {
            Object o = this.getItem(optionalIndex);
            if (isAny()) {
                if (!(o instanceof IData)) {
                    throw new XmlDataException.FormatError();
                }
                // An *any item records its value tag inside the wrapper document, and XmlData
                // reads it from there.
                return XmlData.getAnyItemValueTag((IData) o);
            } else if (isSubstitution()) {
                if (o == null) {
                    return null;
                }
                if (!(o instanceof IData)) {
                    throw new XmlDataException.FormatError();
                }
                final IData doc = (IData) o;
                // A substitution wrapper stores its element under its own key, and the first
                // "{"-prefixed key found by first() gives that element's tag; the temporary cursor
                // is destroyed only when a tag is found.
                XmlDataCursor xdc = XmlData.getXmlDataCursor(doc);
                if (xdc.first()) {
                    final XmlDataContentTag tag = xdc.getTag();
                    xdc.destroy();
                    return tag;
                }
                return null;
            }
        }
        // All members of a plain key share one tag, so the index is only checked against count and
        // the same tag comes back for every accepted index; negative indexes are not rejected
        // here.
        if ((optionalIndex.length > 0) && (optionalIndex[0] >= this.count())) {
            throw new XmlDataException.IndexOutOfRange(optionalIndex[0]);
        }
        return getTag();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#hasAttributes()
     */
    @Override
    public boolean hasAttributes(int... index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // getItem without an index unwraps a one-element array and throws for longer ones, so o is
        // an array here only when the stored member is itself one; in that case any IData member
        // with attributes answers true, otherwise the check below answers false.
        if (index.length == 0) {
            Object o = this.getItem(index);
            if (o instanceof IData) {
                return XmlData.itemHasAttributes((IData) o);
            } else if (o instanceof IData[] || o instanceof Object[]) {
                for (Object obj : (Object[]) o) {
                    if (obj instanceof IData) {
                        if (XmlData.itemHasAttributes((IData) obj)) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        }
        // With an index, only an IData item can carry attributes; Strings and nulls answer false.
        Object o = this.getItem(index);
        if (!(o instanceof IData)) {
            return false;
        }
        return XmlData.itemHasAttributes((IData) o);

    }

    @Override
    public void home() {
        curCursor.home();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertItemAfter(java.lang.Object, int)
     */
    @Override
    public void insertItemAfter(Object value, int index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Wrapper keys must hold IData documents, so a String for an *any or *substitution key is
        // refused before the stored value is read.
        if ((isSubstitution() || isAny()) && !(value instanceof IData)) {
            throw new XmlDataException.TagAndContentConflict();
        }
        final Object obj = this.getObject();
        final boolean valIsString = (value instanceof String);
        final boolean valIsIData = (value instanceof IData);
        // Only String and IData members are allowed; null fails with UnsupportedType reporting
        // "null".
        if (!valIsString && !valIsIData) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
        // A scalar becomes a two-element array with the new value second; only 0 and -1 are valid,
        // because the scalar is both position 0 and the last member.
        if (!(obj instanceof Object[])) {
            if ((index < -1) || (index > 0)) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            final boolean objString = obj instanceof String;
            final boolean objIData = obj instanceof IData;
            // Values of the same type keep a typed array, so "a" then "b" gives String[]{"a","b"}.
            // With recasting on, the result is always Object[], even for matching types, and mixed
            // types without recasting fail with MemberConflict.
            if (valIsString && objString && !recastArrays) {
                final String[] nsa = new String[2];
                nsa[0] = (String) obj;
                nsa[1] = (String) value;
                curCursor.setValue(nsa);
            } else if (valIsIData && objIData && !recastArrays) {
                final IData[] nia = new IData[2];
                nia[0] = (IData) obj;
                nia[1] = (IData) value;
                curCursor.setValue(nia);
            } else if (recastArrays) {
                final Object[] nia = new Object[2];
                nia[0] = obj;
                nia[1] = value;
                curCursor.setValue(nia);
            } else {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            return;
        }
        final Object[] oa = (Object[]) obj;
        if (index < -1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // -1 becomes the last index, so the value is appended; any index from 0 to length-1 is
        // accepted, and the value lands just after that member.
        if (index < 0) {
            index = oa.length - 1;
        }
        if (index > oa.length - 1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // A typed array widens to Object[] only when recasting is on, and otherwise refuses a
        // member of the other type; arrays that are already Object[] take either type in the last
        // branch.
        if (oa instanceof String[]) {
            final Object[] nsa;
            if (!valIsString) {
                if (!recastArrays) {
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
                nsa = new Object[oa.length + 1];
            } else {
                nsa = new String[oa.length + 1];
            }
            // Example: [a,b,c] with index 0 copies [a], moves [b,c] to slots 2 and 3, then writes
            // the value into slot 1, giving [a,x,b,c].
            System.arraycopy(oa, 0, nsa, 0, index + 1);
            System.arraycopy(oa, index + 1, nsa, index + 2, oa.length - index - 1);
            nsa[index + 1] = value;
            curCursor.setValue(nsa);
        } else if (oa instanceof IData[]) {
            final Object[] nia;
            if (!valIsIData) {
                if (!recastArrays) {
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
                nia = new Object[oa.length + 1];
            } else {
                nia = new IData[oa.length + 1];
            }
            System.arraycopy(oa, 0, nia, 0, index + 1);
            System.arraycopy(oa, index + 1, nia, index + 2, oa.length - index - 1);
            nia[index + 1] = value;
            curCursor.setValue(nia);
        } else {
            final Object[] noa = new Object[oa.length + 1];
            System.arraycopy(oa, 0, noa, 0, index + 1);
            System.arraycopy(oa, index + 1, noa, index + 2, oa.length - index - 1);
            noa[index + 1] = value;
            curCursor.setValue(noa);
            curCursor.setValue(noa);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertItemBefore(java.lang.Object, int)
     */
    @Override
    public void insertItemBefore(Object value, int index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        if ((isSubstitution() || isAny()) && !(value instanceof IData)) {
            throw new XmlDataException.TagAndContentConflict();
        }
        // The checks mirror insertItemAfter, but the new value goes before the chosen position.
        final Object obj = this.getObject();
        final boolean valIsString = (value instanceof String);
        final boolean valIsIData = (value instanceof IData);
        if (!valIsString && !valIsIData) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
        if (!(obj instanceof Object[])) {
            // For a scalar, indexes -1 and 0 put the value first and 1 puts it second; the typed,
            // recast and conflict rules are those of insertItemAfter.
            if ((index > 1) || (index < -1)) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            final boolean objString = (obj instanceof String);
            final boolean objIData = (obj instanceof IData);
            if (objString && valIsString && !recastArrays) {
                final String[] nsa = new String[2];
                if (index < 1) {
                    nsa[0] = (String) value;
                    nsa[1] = (String) obj;
                } else {
                    nsa[1] = (String) value;
                    nsa[0] = (String) obj;
                }
                curCursor.setValue(nsa);
            } else if (valIsIData && objIData && !recastArrays) {
                final IData[] nia = new IData[2];
                if (index < 1) {
                    nia[0] = (IData) value;
                    nia[1] = (IData) obj;
                } else {
                    nia[1] = (IData) value;
                    nia[0] = (IData) obj;
                }
                curCursor.setValue(nia);
            } else if (recastArrays) {
                final Object[] nia = new Object[2];
                // Both slots are chosen by the same test, so the value and the old scalar always
                // fill opposite slots.
                nia[index < 1 ? 0 : 1] = value;
                nia[index < 1 ? 1 : 0] = obj;
                curCursor.setValue(nia);
            } else {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            return;
        }
        final Object[] oa = (Object[]) obj;
        if (index < -1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // -1 becomes the last index, which inserts before the last member rather than appending:
        // [a,b,c] with -1 gives [a,b,x,c].
        if (index < 0) {
            index = oa.length - 1;
        }
        // Unlike insertItemAfter, the index may equal the length, which appends: [a,b,c] with 3
        // gives [a,b,c,x].
        if (index > oa.length) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        if (oa instanceof String[]) {
            final Object[] nsa;
            if (!valIsString) {
                if (!recastArrays) {
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
                nsa = new Object[oa.length + 1];
            } else {
                nsa = new String[oa.length + 1];
            }
            // Members before the index stay put, those from the index onward shift one slot right,
            // and the value fills the gap at the index.
            System.arraycopy(oa, 0, nsa, 0, index);
            System.arraycopy(oa, index, nsa, index + 1, oa.length - index);
            nsa[index] = value;
            curCursor.setValue(nsa);
        } else if (oa instanceof IData[]) {
            final Object[] nia;
            if (!valIsIData) {
                if (!recastArrays) {
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
                nia = new Object[oa.length + 1];
            } else {
                nia = new IData[oa.length + 1];
            }
            System.arraycopy(oa, 0, nia, 0, index);
            System.arraycopy(oa, index, nia, index + 1, oa.length - index);
            nia[index] = value;
            curCursor.setValue(nia);
        } else {
            final Object[] noa = new Object[oa.length + 1];
            System.arraycopy(oa, 0, noa, 0, index);
            System.arraycopy(oa, index, noa, index + 1, oa.length - index);
            noa[index] = value;
            curCursor.setValue(noa);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertObjectAfter(com.wm.xmldata.XmlDataContentTag,
     * java.lang.Object)
     */
    @Override
    public void insertObjectAfter(XmlDataContentTag key, Object value) {
        // Adds a new key/value pair beside the current one on the inner cursor without touching
        // the current item; the value is stored as given, array or scalar.
        if (value == null) {
            throw new XmlDataException.UnsupportedType(typeString(null));
        } else if ((value instanceof String) || (value instanceof String[])) {
            if (key.isAny() || key.isSubstitution() || key.isGroup()) {
                throw new XmlDataException.TagAndContentConflict();
            }
        } else if (!((value instanceof IData) || (value instanceof IData[]) || (value.getClass() == Object[].class))) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
        curCursor.insertAfter(key.getFullName(), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertObjectBefore(com.wm.xmldata.XmlDataContentTag,
     * java.lang.Object)
     */
    @Override
    public void insertObjectBefore(XmlDataContentTag key, Object value) {
        // Same type rules as insertObjectAfter, but the pair is inserted before the current key.
        if (value == null) {
            throw new XmlDataException.UnsupportedType(typeString(null));
        } else if ((value instanceof String) || (value instanceof String[])) {
            if (key.isAny() || key.isSubstitution() || key.isGroup()) {
                throw new XmlDataException.TagAndContentConflict();
            }
        } else if (!((value instanceof IData) || (value instanceof IData[]) || (value.getClass() == Object[].class))) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
        curCursor.insertBefore(key.getFullName(), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertValueAfter(com.wm.xmldata.XmlDataContentTag,
     * java.lang.Object, int)
     */
    @Override
    public void insertValueAfter(XmlDataContentTag tag, Object value, int index) {
        // Wraps the value to suit the current key before inserting it as an item. Under *any, an
        // element tag yields an any item around the value, a substitution tag requires IData
        // content, and any other tag conflicts.
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        if (isAny()) {
            if (tag instanceof XmlDataElementTag) {
                insertItemAfter(XmlData.createAnyItem((XmlDataElementTag) tag, value), index);
            } else if (tag instanceof XmlDataSubstitutionTag) {
                if (!(value instanceof IData)) {
                    throw new XmlDataException.TagAndContentConflict();
                }
                insertItemAfter(XmlData.createAnyItem((XmlDataSubstitutionTag) tag, (IData) value),
                        index);
            } else {
                throw new XmlDataException.TagAndContentConflict();
            }
        } else if (isSubstitution()) {
            // Under *substitution, only an element tag can name the substituted element.
            if (!(tag instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            insertItemAfter(XmlData.createSubstitutionItem((XmlDataElementTag) tag, value), index);
        } else if ((tag == null) || tag.equals(getTag())) {
            insertItemAfter(value, index);
        } else {
            throw new XmlDataException.TagAndContentConflict();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#insertValueBefore(com.wm.xmldata.XmlDataContentTag,
     * java.lang.Object, int)
     */
    @Override
    public void insertValueBefore(XmlDataContentTag tag, Object value, int index) {
        // Same dispatch as insertValueAfter, inserting before the given position through
        // insertItemBefore.
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        if (isAny()) {
            if (tag instanceof XmlDataElementTag) {
                insertItemBefore(XmlData.createAnyItem((XmlDataElementTag) tag, value), index);
            } else if (tag instanceof XmlDataSubstitutionTag) {
                if (!(value instanceof IData)) {
                    throw new XmlDataException.TagAndContentConflict();
                }
                insertItemBefore(XmlData.createAnyItem((XmlDataSubstitutionTag) tag, (IData) value),
                        index);
            } else {
                throw new XmlDataException.TagAndContentConflict();
            }
        } else if (isSubstitution()) {
            if (!(tag instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            insertItemBefore(XmlData.createSubstitutionItem((XmlDataElementTag) tag, value), index);
        } else if ((tag == null) || tag.equals(getTag())) {
            insertItemBefore(value, index);
        } else {
            throw new XmlDataException.TagAndContentConflict();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isAny()
     */
    @Override
    public boolean isAny() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // The substring test on the raw key avoids parsing a tag for ordinary keys; the key counts
        // only if its parsed local name is exactly "*any".
        if (!curCursor.getKey().contains("*any")) {
            return false;
        }
        return getTag().getNcName().equals("*any");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isComplexValue()
     */
    @Override
    public boolean isComplexValue(int... index) {
        final Object o = this.getValue(index); // use value so substitution tags are
                                                // taken into account
        return XmlData.isComplexValue(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isEmpty()
     */
    @Override
    public boolean isEmpty(int... index) {
        // Null content counts as empty before XmlData is consulted.
        final Object c = getContent(index);
        if (c == null) {
            return true;
        }
        return XmlData.isEmpty(c);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isGroup()
     */
    @Override
    public boolean isGroup() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Same two-stage test as isAny, requiring the local name to be exactly "*group".
        if (!curCursor.getKey().contains("*group")) {
            return false;
        }
        return getTag().getNcName().equals("*group");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isGroupValue()
     */
    @Override
    public boolean isGroupValue(int... index) {
        final Object o = this.getValue(index);
        return XmlData.isGroupValue(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isHome()
     */
    @Override
    public boolean isHome() {
        // The cursor counts as unpositioned exactly when the inner cursor reports no key.
        return curCursor.getKey() == null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isRecast()
     */
    @Override
    public boolean isRecast() {
        return recastArrays;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isRepeating()
     */
    @Override
    public boolean isRepeating() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Any array counts as repeating, even one with a single member, so isRepeating can be true
        // while count() is 1.
        final Object o = curCursor.getValue();
        return (o instanceof Object[]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isSimpleValue()
     */
    @Override
    public boolean isSimpleValue(int... index) {
        final Object o = this.getValue(index);
        return XmlData.isSimpleValue(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#isSubstitution()
     */
    @Override
    public boolean isSubstitution() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Unlike isAny and isGroup, any local name beginning with "*substitution" qualifies, so
        // names with a suffix also count.
        if (!curCursor.getKey().contains("*substitution")) {
            return false;
        }
        return getTag().getNcName().startsWith("*substitution");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#last()
     */
    @Override
    public boolean last() {
        // Mirrors first(): scans backward from the last key to the last "{"-prefixed one, and
        // commits only on success.
        IDataCursor tCursor = curCursor.getCursorClone();
        if (!tCursor.last()) {
            return false;
        }
        while (!tCursor.getKey().startsWith("{")) {
            if (!tCursor.previous()) {
                return false;
            }
        }
        curCursor = tCursor;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#last(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean last(XmlDataContentTag key) {
        return curCursor.last(key.getFullName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#lastPartial(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean lastPartial(XmlDataContentTag key) {
        IDataCursor tCursor = curCursor.getCursorClone();
        curCursor.home();
        if (previousPartial(key)) {
            return true;
        }
        curCursor = tCursor;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#next()
     */
    @Override
    public boolean next() {
        IDataCursor tCursor = curCursor.getCursorClone();
        if (!tCursor.next()) {
            return false;
        }
        // Only the exact *instance and *namespace keys are skipped, so unlike first() and last()
        // this can stop on other keys that lack a "{" prefix.
        while (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
            if (!tCursor.next()) {
                return false;
            }
        }
        curCursor = tCursor;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#next(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean next(XmlDataContentTag key) {
        // Exact full-name match from the current position, moving the inner cursor directly.
        return curCursor.next(key.getFullName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#nextPartial(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean nextPartial(XmlDataContentTag key) {
        // The scan starts after the current key on a clone and compares only partial names, so
        // tags that differ elsewhere in the full name still match; a miss leaves the position as
        // it was. Every key is parsed, including *instance and *namespace ones.
        IDataCursor tCursor = curCursor.getCursorClone();
        while (tCursor.next()) {
            String tKey = tCursor.getKey();
            XmlDataTag tTag = XmlDataTag.createInstanceFromFullName(tKey, true);
            if (tTag.getPartialName().equals(key.getPartialName())) {
                curCursor = tCursor;
                return true;
            }
        }
        return false;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#previous()
     */
    @Override
    public boolean previous() {
        IDataCursor tCursor = curCursor.getCursorClone();
        if (!tCursor.previous()) {
            return false;
        }
        // Mirror of next(): going backward, only *instance and *namespace keys are stepped over.
        while (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
            if (!tCursor.previous()) {
                return false;
            }
        }
        curCursor = tCursor;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#previous(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean previous(XmlDataContentTag key) {
        return curCursor.previous(key.getFullName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#previousPartial(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public boolean previousPartial(XmlDataContentTag key) {
        // Backward mirror of nextPartial, searching the keys before the current one.
        IDataCursor tCursor = curCursor.getCursorClone();
        while (tCursor.previous()) {
            String tKey = tCursor.getKey();
            XmlDataTag tTag = XmlDataTag.createInstanceFromFullName(tKey, true);
            if (tTag.getPartialName().equals(key.getPartialName())) {
                curCursor = tCursor;
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#recast(boolean)
     */
    @Override
    public void recast(boolean mode) {
        // Affects only later insert and set calls on this object; copies made by copyCursor start
        // with recasting off.
        recastArrays = mode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#removeAttribute(com.wm.xmldata.XmlDataAttributeTag, int[])
     */
    @Override
    public boolean removeAttribute(XmlDataAttributeTag attribute, int... optionalIndex) {
        // With no bag there is nothing to remove; otherwise only the first key matching the full
        // name is deleted, so a duplicate attribute key would remain.
        IData ats = findAttributes(optionalIndex);
        if (ats == null) {
            return false;
        }
        IDataCursor idc = ats.getCursor();
        if (idc.first(attribute.getFullName())) {
            idc.delete();
            idc.destroy();
            return true;
        }
        idc.destroy();
        return false;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setAnyTag(com.wm.xmldata.XmlDataContentTag, int[])
     */
    @Override
    public void setAnyTag(XmlDataContentTag tag, int... index) {
        // Like getAnyTag, this is valid only on *any keys whose item is the wrapper IData, and it
        // replaces the tag recorded in that wrapper.
        if (!isAny()) {
            throw new XmlDataException.TagConflict(this.getTag().getFullName());
        }
        Object o = this.getItem(index);
        if (!(o instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        XmlData.setAnyItemTag((IData) o, tag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setAttributes(com.wm.data.IData, int[])
     */
    @Override
    public void setAttributes(IData attributes, int... index) {
        // getItem runs first, so position and index errors surface before the null check.
        getItem(index);
        if (attributes == null) {
            throw new XmlDataException.UnsupportedType(typeString("null"));
        }
        // Passing the bag makes createAttributes install it, either replacing an existing
        // *attributes bag or converting a simple item into one that carries it.
        createAttributes(attributes, index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.wm.xmldata.XmlDataCursor#setAttributeValue(com.wm.xmldata.XmlDataAttributeTag, java.lang.String,
     * int[])
     */
    @Override
    public void setAttributeValue(XmlDataAttributeTag attribute, String value, int... optionalIndex) {
        if (value == null) {
            throw new XmlDataException.UnsupportedType(typeString("null"));
        }
        // Passing null makes createAttributes find the existing bag or create an empty one,
        // restructuring the item if needed, so the value always has a bag to go into.
        IData ats = createAttributes(null, optionalIndex);
        XmlDataUtil.setAttributeValue(ats, attribute, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setComplexValueContent(java.lang.Object, int[])
     */
    @Override
    public void setComplexValueContent(Object content, int... index) {
        Object o = this.getValue(index);
        if (!(o instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        // Writes into the unwrapped IData value, so the wrappers around it are preserved.
        XmlData.setComplexValueContent((IData) o, content);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setContent(java.lang.Object, int[])
     */
    @Override
    public void setContent(Object content, int... optionalIndex) {
        Object o = this.getValue(optionalIndex);
        // The kind of the current value, not of the new content, picks the path: complex values
        // keep their structure and only their content changes, while others are replaced through
        // setValue.
        if (XmlData.isComplexValue(o)) {
            this.setComplexValueContent(content, optionalIndex);
        } else {
            this.setValue(content, optionalIndex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setInstanceProp(java.lang.String, java.lang.String, int[])
     */
    @Override
    public void setInstanceProp(String name, String value, int... index) {
        Object o = getObject();
        // Substitution items keep their properties inside the wrapper document, keyed by the
        // substituted element's tag, so the wrapper is written instead of document.
        if (isSubstitution()) {
            if (index.length == 0) {
                if (count() > 1) {
                    throw new XmlDataException.IndexRequired();
                }
                // A single stored wrapper in array form is taken from slot 0 and addressed as
                // position 1, matching getInstanceProp.
                if (o instanceof Object[]) {
                    IData id = (IData) ((Object[]) o)[0];
                    XmlDataUtil.setInstanceProp(id, (XmlDataElementTag) getValueTag(0), 1, name,
                            value);
                } else {
                    XmlDataUtil.setInstanceProp((IData) o, (XmlDataElementTag) getValueTag(),
                            name, value);
                }
            } else {
                // With an index, the selected wrapper is fetched and written directly, and
                // getValueTag supplies the element tag for that index.
                o = this.getItem(index);
                XmlDataUtil.setInstanceProp((IData) o, (XmlDataElementTag) getValueTag(index), name, value);
            }
        } else {
            if (index.length == 0) {
                if (count() > 1) {
                    throw new XmlDataException.IndexRequired();
                }
                if (o instanceof Object[]) {
                    XmlDataUtil.setInstanceProp(document, (XmlDataElementTag) getTag(), 1, name,
                            value);
                } else {
                    XmlDataUtil.setInstanceProp(document, (XmlDataElementTag) getTag(), name, value);
                }
            } else {
                // getItem here only validates the index; the write goes to document under the
                // current tag, with the raw index for arrays and no index for scalars.
                this.getItem(index);
                if (o instanceof Object[]) {
                    XmlDataUtil.setInstanceProp(document, (XmlDataElementTag) getTag(), index[0],
                            name, value);
                } else {
                    XmlDataUtil.setInstanceProp(document, (XmlDataElementTag) getTag(), name, value);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setItem(java.lang.Object, int[])
     */
    @Override
    public void setItem(Object value, int... optionalIndex) {
        // getItem validates the position and index before anything is written.
        getItem(optionalIndex);
        final boolean valIsString = (value instanceof String);
        final boolean valIsIData = (value instanceof IData);
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // This branch replaces a whole slot: either no index, or index 0 on a scalar. getItem has
        // already limited arrays reaching here to exactly one member, so each array case below
        // deals with a single element.
        if (optionalIndex.length == 0 || (optionalIndex[0] == 0 && !isRepeating())) {
            // Whole arrays are refused here; setObject is the way to store those.
            if (value instanceof Object[]) {
                throw new XmlDataException.UnsupportedType(typeString(value));
            }
            if (valIsString && (isGroup() || isSubstitution() || isAny())) {
                throw new XmlDataException.TagAndContentConflict();
            }
            final Object obj = this.getObject();
            if (valIsString) {
                // Matching types write slot 0 of the existing array in place. A mismatch under
                // recasting swaps in a one-element Object[], which loses nothing because the array
                // had only one member.
                if (obj instanceof String[]) {
                    final String[] sa = (String[]) obj;
                    sa[0] = (String) value;
                } else if (obj instanceof IData[]) {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    final Object[] newobj = new Object[1];
                    newobj[0] = value; // change data type
                    curCursor.setValue(newobj);
                } else if (obj instanceof Object[]) {
                    final Object[] oa = (Object[]) obj;
                    oa[0] = value;
                } else {
                    curCursor.setValue(value);
                }
            } else if (valIsIData) {
                if (obj instanceof IData[]) {
                    final IData[] ia = (IData[]) obj;
                    ia[0] = (IData) value;
                } else if (obj instanceof String[]) {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    final Object[] newobj = new Object[1];
                    newobj[0] = value; // change data type
                    curCursor.setValue(newobj);
                } else if (obj instanceof Object[]) {
                    final Object[] oa = (Object[]) obj;
                    oa[0] = value;
                } else {
                    curCursor.setValue(value);
                }
            } else {
                throw new XmlDataException.UnsupportedType(typeString(value));
            }
            return;
        }
        // Indexed writes take only String or IData. A scalar reaches this point only with index
        // -1, since index 0 on a non-array took the branch above.
        if ((value instanceof String) || (value instanceof IData)) {
            int index = optionalIndex[0];
            int size = count();
            if (index >= size) {
                throw new XmlDataException.IndexOutOfRange(index);
            }
            // A negative index selects the last member: size 3 with -1 gives slot 2.
            if (index < 0) {
                index = size - 1;
            }
            final Object obj = curCursor.getValue();
            Object[] oa = null;
            if (obj instanceof String[]) {
                if (valIsString) {
                    oa = (Object[]) obj;
                } else {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    // Under recasting, the typed array is copied into an Object[] so the other
                    // type fits, and the original array object is left as it was.
                    oa = new Object[size];
                    System.arraycopy(obj, 0, oa, 0, size);
                }
            } else if (obj instanceof IData[]) {
                if (valIsIData) {
                    oa = (Object[]) obj;
                } else {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict("");
                    }
                    oa = new Object[size];
                    System.arraycopy(obj, 0, oa, 0, size);
                }
            } else if (obj instanceof Object[]) {
                oa = (Object[]) obj;
            } else if (obj instanceof IData) {
                if (!valIsIData) {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    oa = new Object[1];
                } else {
                    oa = new IData[1];
                }
            } else if (obj instanceof String) {
                if (!valIsString) {
                    if (!recastArrays) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    oa = new Object[1];
                } else {
                    oa = new String[1];
                }
            } else if (obj == null) {
                if (value instanceof String) {
                    oa = new String[1];
                } else if (value instanceof IData) {
                    oa = new IData[1];
                } else {
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
            }
            oa[index] = value;
            // setObject rejects arrays with null slots before storing; arrays that were updated in
            // place are stored back through it as well.
            this.setObject(oa);
        } else {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setNamespaceDecl(java.lang.String, java.lang.String, int[])
     */
    @Override
    public void setNamespaceDecl(String prefix, String uri, int... index) {
        Object o = getObject();
        // Same layout as setInstanceProp: substitution items take the declaration inside the
        // wrapper under the value tag, others go to document under the current tag, and a
        // one-element array is addressed as position 1.
        if (isSubstitution()) {
            if (index.length == 0) {
                if (count() > 1) {
                    throw new XmlDataException.IndexRequired();
                }
                if (o instanceof Object[]) {
                    IData id = (IData) ((Object[]) o)[0];
                    XmlDataUtil.setNamespacePrefix(id, this.getValueTag(0), 1, prefix, uri);
                } else {
                    XmlDataUtil.setNamespacePrefix((IData) o, getValueTag(),
                            prefix, uri);
                }
            } else {
                o = this.getItem(index);
                XmlDataUtil.setNamespacePrefix((IData) o, getValueTag(index), prefix,
                        uri);
            }
        } else {
            if (index.length == 0) {
                if (count() > 1) {
                    throw new XmlDataException.IndexRequired();
                }
                if (o instanceof Object[]) {
                    XmlDataUtil.setNamespacePrefix(document, getTag(), 1,
                            prefix, uri);
                } else {
                    XmlDataUtil.setNamespacePrefix(document, getTag(), prefix, uri);
                }
            } else {
                this.getItem(index);
                if (o instanceof Object[]) {
                    XmlDataUtil.setNamespacePrefix(document, getTag(), index[0],
                            prefix, uri);
                } else {
                    XmlDataUtil.setNamespacePrefix(document, getTag(), prefix, uri);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setNamespaceDecls(com.wm.data.IData, int[])
     */
    @Override
    public void setNamespaceDecls(IData nsDecls, int... optionalIndex) {
        Object o = getObject();
        // Unlike setNamespaceDecl there is no substitution case; declarations always go to
        // document under the current key's tag.
        if (optionalIndex.length == 0) {
            if (this.count() > 1) {
                throw new XmlDataException.IndexRequired();
            }
            if (o instanceof Object[]) {
                XmlDataUtil.setNamespacePrefixes(document, this.getTag(), 1, nsDecls);
            } else {
                XmlDataUtil.setNamespacePrefixes(document, this.getTag(), nsDecls);
            }
        } else {
            this.getItem(optionalIndex);
            if (o instanceof Object[]) {
                XmlDataUtil.setNamespacePrefixes(document, this.getTag(), optionalIndex[0], nsDecls);
            } else {
                XmlDataUtil.setNamespacePrefixes(document, this.getTag(), nsDecls);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setObject(java.lang.Object)
     */
    @Override
    public void setObject(Object object) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Every array form is checked for null members, which raise MemberConflict, before
        // anything is stored; among untyped arrays only the exact Object[] class is accepted.
        if (object instanceof String[]) {
            final Object[] oa = (Object[]) object;
            for (Object o : oa) {
                if (o == null) {
                    throw new XmlDataException.MemberConflict("null");
                }
            }
        } else if (object instanceof IData[]) {
            final Object[] oa = (Object[]) object;
            for (Object o : oa) {
                if (o == null) {
                    throw new XmlDataException.MemberConflict("null");
                }
            }
        } else if (object.getClass() == Object[].class) {
            final Object[] oa = (Object[]) object;
            for (Object o : oa) {
                if (o == null) {
                    throw new XmlDataException.MemberConflict("null");
                }
            }
        } else if (!((object instanceof String) || (object instanceof IData))) {
            throw new XmlDataException.UnsupportedType(typeString(object));
        }
        curCursor.setValue(object);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setTag(com.wm.xmldata.XmlDataContentTag)
     */
    @Override
    public void setTag(XmlDataContentTag tag) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Renames the current key and keeps its value; nothing checks that the new tag suits the
        // stored content.
        curCursor.setKey(tag.getFullName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setValue(java.lang.Object, int[])
     */
    @Override
    public void setValue(Object value, int... optionalIndex) {
        Object o = this.getItem(optionalIndex);
        // For wrapper keys the value goes inside the wrapper document, while plain keys fall
        // through to setItem with the same index.
        if (isAny()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            final IData anyDoc = (IData) o;
            final XmlDataContentTag key = XmlData.getAnyItemTag(anyDoc);
            // An *any item may itself wrap a substitution item; in that case the value must be
            // IData and is stored as the substituted value of the inner item instead of replacing
            // the inner item.
            if (key.isSubstitution()) {
                if (!(value instanceof IData)) {
                    throw new XmlDataException.TagAndContentConflict();
                }
                final Object anyObject = XmlData.getAnyItemObject(anyDoc);
                if (!(anyObject instanceof IData)) {
                    throw new XmlDataException.FormatError();
                }
                XmlData.setSubstitutionItemValue((IData) anyObject, value);
            } else {
                XmlData.setAnyItemObject(anyDoc, value);
            }
        } else if (isSubstitution()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            final IData subsDoc = (IData) o;
            XmlData.setSubstitutionItemValue(subsDoc, value);
        } else {
            setItem(value, optionalIndex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.xmldata.XmlDataCursor#setValueTag(com.wm.xmldata.XmlDataContentTag, int[])
     */
    @Override
    public void setValueTag(XmlDataContentTag key, int... index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // getItem validates the index; for plain keys that check is the index's only use, because
        // setTag renames the key for every member.
        final Object o = this.getItem(index);
        if (isAny()) {
            // Inside a wrapper, only an element tag can name the carried value.
            if (!(key instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            IData doc = (IData) o;
            XmlData.setAnyItemValueTag(doc, (XmlDataElementTag) key);
        } else if (isSubstitution()) {
            if (!(o instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            if (!(key instanceof XmlDataElementTag)) {
                throw new XmlDataException.TagAndContentConflict();
            }
            IData doc = (IData) o;
            XmlData.setSubstitutionItemValueTag(doc, (XmlDataElementTag) key);
        } else {
            this.setTag(key);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Guards against a null inner cursor; otherwise the text comes from the inner cursor.
        if (curCursor == null) {
            return "uninitialized";
        }
        return curCursor.toString();
    }

    /**
     * Construct the attribute bag or adjust it relative to the passed bag (if supplied).
     * @param bag Additional set of attributes for the object that this cursor points at.
     * @param optionalIndex An optional index into an array.
     * @return The attribute bag.
     */
    private IData createAttributes(IData bag, int... optionalIndex) {
        // Attribute bags belong to the element value, so wrappers are unwrapped first, and the
        // cursor over the wrapper is used to write back any restructured item.
        Object obj = this.getItem(optionalIndex);
        XmlDataCursor xdc;
        if (this.isSubstitution()) {
            if (!(obj instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            // A substitution wrapper holds its element under its first "{"-prefixed key; that
            // member becomes the target, and xdc writes the restructured item back into the
            // wrapper.
            xdc = XmlData.getXmlDataCursor((IData) obj);
            if (!xdc.first()) {
                throw new XmlDataException.FormatError();
            }
            obj = xdc.getItem(); // set to content of substitution item
            // now process like non-substitution item
            return createSingleAttributeBag(obj, xdc, bag);
        } else if (this.isAny()) {
            if (!(obj instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            xdc = XmlData.getXmlDataCursor((IData) obj);
            if (!xdc.first(new XmlDataContentTag("*value"))) { // auto-generated any
                if (!xdc.first(new XmlDataContentTag("*content"))) { // created any with no namespace
                    throw new XmlDataException.FormatError();
                }
            }
            obj = xdc.getItem();
            XmlDataCursor y = xdc.copyCursor();
            // If the any item records a local name containing "substitution", the carried value is
            // itself a substitution wrapper, so the element is taken one level deeper through its
            // first "{"-prefixed key.
            if (y.first(new XmlDataContentTag("*ncName"))) {
                String name = (String) y.getItem();
                if (name.contains("substitution")) {
                    obj = xdc.getItem();
                    xdc = XmlData.getXmlDataCursor((IData) obj);
                    xdc.first();
                    obj = xdc.getItem();
                }
            }
            // now process like non-substitution item
            return createSingleAttributeBag(obj, xdc, bag);
        } else { // non-substitution item
            // Plain items are rewritten through this cursor with the caller's index, so the
            // restructured value replaces the right member of an array.
            return createSingleAttributeBag(obj, this, bag, optionalIndex);
        }
    }

    /**
     * Returns the bag that now holds the item's attributes, changing the item's shape only when it
     * cannot carry one; a null item fails with FormatError.
     */
    private IData createSingleAttributeBag(Object obj, XmlDataCursor xdc, IData bag, int... index) {
        if (obj == null) {
            throw new XmlDataException.FormatError();
        }
        // A simple value cannot carry attributes, so it is replaced by a new document holding
        // *attributes followed by *simple with the old value: "42" becomes {*attributes: {},
        // *simple: "42"}.
        if (!(obj instanceof IData)) {
            final IData id = XmlData.newData(); // make a new simple value
            final IDataCursor idc = id.getCursor(); // where content and attributes other than in assumed tag
            final IData id2 = (bag != null) ? bag : XmlData.newData(); // create attributes for the assumed tag
            idc.insertAfter("*attributes", id2); // insert attributes
            idc.insertAfter("*simple", obj);
            xdc.setItem(id, index); // set the new simple value to the original content element
            idc.destroy();
            return id2;
        } else { // if there isn't already complex value content needed for attributes create it
            final IDataCursor idc = ((IData) obj).getCursor();
            // An existing bag is kept, or replaced by the caller's bag when one is given, and the
            // caller then writes into whichever bag is stored.
            if (idc.first("*attributes")) {
                if (bag != null) {
                    idc.setValue(bag);
                }
                return (IData) idc.getValue();
            }
            idc.home();
            boolean found = false;
            // A key containing "*" marks existing complex-value structure; an IData whose keys are
            // all plain element keys has none yet.
            while (idc.next()) {
                if (idc.getKey().contains("*")) {
                    found = true;
                    break;
                }
            }
            if (!found) { // no content yet,
                final IData id = XmlData.newData(); // make a new complex value
                final IDataCursor idc2 = id.getCursor();
                final IData id2 = (bag != null) ? bag : XmlData.newData(); // create *attributes
                // The bag goes in first and the original document follows as the {1}*group member,
                // then xdc.setItem swaps the new value in for the item at the same index.
                idc2.insertAfter("*attributes", id2);
                idc2.insertAfter("{1}*group", obj); // wrap the original content as a group
                xdc.setItem(id, index);
                idc2.destroy();
                return id2;
            }
            idc.home(); // insert *attributes at beginning of complex value content
            final IData id2 = (bag != null) ? bag : XmlData.newData(); // create *attributes element
            idc.insertBefore("*attributes", id2);
            idc.destroy();
            return id2;
        }
    }

    /**
     * Find the *attributes element associated with the item pointed to by this cursor. Returns null if there are
     * no attributes or the item is not a complex element
     */
    private IData findAttributes(int... optionalIndex) {
        // Attributes are looked up only on the unwrapped value and only as its own *attributes
        // key; simple values give null.
        IData obj = this.getComplexContent(optionalIndex);
        if (obj == null) {
            return null;
        }
        IDataCursor idc = obj.getCursor();
        if (idc.first("*attributes")) {
            idc.destroy();
            return (IData) idc.getValue();
        }
        idc.destroy();
        return null;
    }

    /**
     * Return the complex content element of an element that is complex.
     * @param optionalIndex An optional index into an array.
     * @return The complex content element or null meaning the item is NOT a complex type (it is a simple type).
     */
    private IData getComplexContent(int... optionalIndex) {
        // getValue unwraps *any and *substitution wrappers, so the document returned belongs to
        // the carried element, and a String or array item yields null.
        Object obj = this.getValue(optionalIndex);
        if (!(obj instanceof IData)) {
            return null;
        }
        return (IData) obj;
    }

    /**
     * Convenience method for printing object types in exceptions.
     */
    private String typeString(Object o) {
        // Null is reported as "null", so building an exception message never dereferences it.
        if (o == null) {
            return "null";
        }
        return o.getClass().getName();
    }
}
