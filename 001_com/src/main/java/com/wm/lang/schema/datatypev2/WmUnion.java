/*
 * Checks a value against the member datatypes of a union and describes the union in two outward
 * forms: the merged primitive QNames of its members and a data map that adds the members' own
 * maps. The member array is stored as given, not copied. Null entries may appear in it and are
 * skipped by every method.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;

/** A union type: a value is valid when it is valid for one of the member types. */
public class WmUnion extends Datatype {

    Datatype[] _members;

    WmUnion(String name, String targetNS, Datatype[] members) {
        // A union has no base type, so its members come only from the array passed in.
        super(name, targetNS, null);
        _members = members;
    }

    public static WmUnion create(String name, String targetNS, Datatype[] members) {
        return new WmUnion(name, targetNS, members);
    }

    public Datatype[] getMemberTypes() {
        return _members;
    }

    public QName[] getPrimitiveQNames() {
        List<QName> list = new ArrayList<>();
        for (Datatype m : _members) {
            // Null members are skipped, and a repeated QName is kept only once, in first-seen
            // order. For example, members whose primitives are {decimal} and {decimal, string}
            // give [decimal, string].
            if (m != null)
                for (QName q : m.getPrimitiveQNames())
                    if (!list.contains(q))
                        list.add(q);
        }
        return list.toArray(new QName[0]);
    }

    String check(String value) {
        if (value == null)
            return "No value";
        for (Datatype m : _members) {
            // The loop stops at the first member that accepts the value. The inherited check is
            // then still applied, so a value one member accepts can still fail on the union's own
            // rules.
            if (m != null && m.check(value) == null)
                return super.check(value);
        }
        // This is reached when no member accepts the value, and also when the array is empty or
        // holds only nulls.
        return "\"" + value + "\" is not valid for any member type of the union";
    }

    String primitiveName() {
        return "anySimpleType";
    }

    public IData getIData() {
        IData d = super.getIData();
        // The array has one slot per member, and a null member stays a null slot, so each slot
        // lines up with the member at the same position.
        IData[] m = new IData[_members.length];
        for (int i = 0; i < m.length; i++)
            m[i] = _members[i] == null ? null : _members[i].getIData();
        IDataCursor c = d.getCursor();
        // The member list is put after the last entry that the inherited map already holds.
        c.last();
        c.insertAfter(KEY_DT_MEMBERS, m);
        c.destroy();
        return d;
    }
}
