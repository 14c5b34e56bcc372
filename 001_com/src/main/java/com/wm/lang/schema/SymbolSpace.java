/*
 * Holds one kind of schema component by local name and converts the set to and from a record.
 * getIData encodes each codable component under its name and tags it with "$kind". setIData reads
 * the tag back to choose WmElement, WmAttribute or ContentTypeFactory, so decoding uses the
 * factory that matches what was encoded. getView and retrieveValuesArray produce display records.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSSchema;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The components of one kind that a schema declares (elements, attributes or types), by local
 * name. Encoded, each component is a record under its name.
 */
public class SymbolSpace extends Hashtable<String, Object> implements CodableSymbol, Showable {

    private static final long serialVersionUID = 1L;

    /**
     * The schema given to decoded components as their owner; it is transient, so it is not written
     * when the table is serialized.
     */
    private final transient NSSchema _owner;

    public SymbolSpace(NSSchema owner, int capacity) {
        super(capacity);
        _owner = owner;
    }

    public SymbolSpace(NSSchema owner, Values values) {
        this(owner, 11);
        setValues(values);
    }

    public SymbolSpace(NSSchema owner, IData values) {
        this(owner, 11);
        setIData(values);
    }

    public Values getValues() {
        return Values.use(getIData());
    }

    public void setValues(Values values) {
        setIData(values);
    }

    public synchronized IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        for (Map.Entry<String, Object> e : entrySet()) {
            Object o = e.getValue();
            // Components that cannot encode themselves are left out of the record.
            if (o instanceof CodableSymbol)
                c.insertAfter(e.getKey(), tag(((CodableSymbol) o).getIData(), o));
        }
        c.destroy();
        return d;
    }

    private static IData tag(IData d, Object o) {
        IDataCursor c = d.getCursor();
        // The tag is written into the component's own record, and anything that is neither an
        // element nor an attribute is tagged "type".
        c.insertAfter("$kind", o instanceof WmElement ? "element" : o instanceof WmAttribute ? "attribute" : "type");
        c.destroy();
        return d;
    }

    /** Replaces the components by those the record holds. */
    public synchronized void setIData(IData data) {
        // Clearing first makes this a full replacement, so a null record leaves the space empty.
        clear();
        if (data == null)
            return;
        IDataCursor c = data.getCursor();
        while (c.next()) {
            if (!(c.getValue() instanceof IData))
                continue;
            IData d = (IData) c.getValue();
            IDataCursor dc = d.getCursor();
            // A record without a tag is read as a type.
            String kind = dc.first("$kind") ? String.valueOf(dc.getValue()) : "type";
            dc.destroy();
            Object o;
            if (kind.equals("element"))
                o = WmElement.create(_owner, d);
            else if (kind.equals("attribute"))
                o = WmAttribute.create(_owner, d);
            else {
                // Types are resolved in the owner's namespace, and decoded type definitions get
                // the owner as their schema.
                o = ContentTypeFactory.create(_owner == null ? null : _owner.getNamespace(), d);
                if (o instanceof TypeDef)
                    ((TypeDef) o).setOwner(_owner);
            }
            // Entries for which the factories return null are dropped.
            if (o != null)
                put(c.getKey(), o);
        }
        c.destroy();
    }

    /** The components' views, by name. */
    public synchronized Values getView() {
        Values v = new Values();
        for (Map.Entry<String, Object> e : entrySet()) {
            Object o = e.getValue();
            // Uses the component's view if it has one, else its values, else a record holding just
            // the name.
            v.put(e.getKey(), o instanceof Showable ? ((Showable) o).getView()
                : o instanceof CodableSymbol ? ((CodableSymbol) o).getValues() : new Values(new Object[][] { { "name", e.getKey() } }));
        }
        return v;
    }

    /** The records of a view, in order. */
    public static Values[] retrieveValuesArray(Values view) {
        // Each value of the view must be a Values or IData record; the order follows the view's
        // enumeration.
        Values[] out = new Values[view.size()];
        int i = 0;
        for (Enumeration e = view.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            out[i++] = o instanceof Values ? (Values) o : Values.use((IData) o);
        }
        return out;
    }
}
