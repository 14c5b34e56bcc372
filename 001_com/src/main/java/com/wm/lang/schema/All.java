/*
 * Flattens an all group in two steps: it merges the flat lists of its children into one list, then
 * adjusts that list for the group's own minimum and maximum through upgradeAllChild.
 */
package com.wm.lang.schema;

import java.util.Vector;

/** An all group: each child at most once, in any order. */
public class All extends ComplexModel {

    All(ComplexType owner) {
        super(SYMBOL_ALL, 1, 1, TYPE_ALL, owner);
    }

    public static All createAll(int minOccurs, int maxOccurs) {
        All a = new All(null);
        a.setMinOccurs(minOccurs);
        a.setMaxOccurs(maxOccurs);
        return a;
    }

    Flat[] getFlattenedModel() {
        Vector temp = new Vector();
        for (int i = 0; i < _children.size(); i++) {
            Flat[] f = ((Model) _children.elementAt(i)).getFlattenedModel();
            // A child whose flattening gives null adds nothing to the merged list.
            if (f != null)
                mergeAllName(temp, f);
        }
        return upgradeAllChild(convertToFlatArray(temp), getMinOccurs(), getMaxOccurs());
    }
}
