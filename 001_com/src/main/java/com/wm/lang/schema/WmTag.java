package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A named declaration of a schema: an element or an attribute. Its qualified name is its local
 * name in the target namespace of the schema that owns it.
 */
public abstract class WmTag implements CodableSymbol, Destroyable, WmFormattable, Sortable {

    public static final String KEY_TAG_NAME = "name";
    public static final String KEY_TAG_NAMESPACE = "namespace";

    /** Spaces per nesting level of the formatted print-outs. */
    public static int formatWidth = 2;

    /** True to print nested components in full rather than by name. */
    public static boolean formatAlways = false;

    String _name;
    /** The namespace of a local declaration that is qualified differently from its schema. */
    String _namespace;
    Schema _owner;
    boolean _destroyed;

    WmTag(String name) {
        _name = name;
    }

    WmTag(Schema owner, IData values) {
        _owner = owner;
        if (values != null)
            setIData(values);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Schema getOwner() {
        return _owner;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
    }

    /** The namespace the name is qualified with. */
    public String getNamespace() {
        if (_namespace != null)
            return _namespace.isEmpty() ? null : _namespace;
        return _owner == null ? null : _owner.getTargetNamespace();
    }

    /** Qualifies the name with its own namespace; "" for an unqualified local name. */
    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public QName getQName() {
        return QName.create(getNamespace(), _name);
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    public void setDestroyed() {
        _destroyed = true;
    }

    public Values getValues() {
        return Values.use(getIData());
    }

    public void setValues(Values values) {
        setIData(values);
    }

    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_TAG_NAME, _name);
        if (_namespace != null)
            c.insertAfter(KEY_TAG_NAMESPACE, _namespace);
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        IDataCursor c = data.getCursor();
        _name = IDataUtil.getString(c, KEY_TAG_NAME);
        _namespace = IDataUtil.getString(c, KEY_TAG_NAMESPACE);
        c.destroy();
    }

    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        String a = _name == null ? "" : _name;
        String b = cmp instanceof WmTag && ((WmTag) cmp)._name != null ? ((WmTag) cmp)._name : "";
        return reverse ? b.compareTo(a) : a.compareTo(b);
    }

    public String toFormattedString(int level) {
        String pad = " ".repeat(Math.max(0, level * formatWidth));
        return pad + toString() + "\n";
    }

    public String toString() {
        return getClass().getSimpleName() + " " + getQName();
    }
}
