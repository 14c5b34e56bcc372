package com.wm.lang.schema.xsd;

import com.wm.lang.schema.WmAttribute;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;

/**
 * A named attribute group of a schema: its own attributes and the groups it refers to, which
 * {@link #resolveReferences()} adds to its attributes.
 */
class AttributeGroup {

    final QName name;
    final List<WmAttribute> attributes = new ArrayList<>();
    final List<AttributeGroup> references = new ArrayList<>();
    private boolean resolving;
    private boolean resolved;

    AttributeGroup(QName name) {
        this.name = name;
    }

    /** Adds the attributes of the referred groups, their references first resolved. */
    void resolveReferences() {
        if (resolved || resolving)
            return;
        resolving = true;
        for (AttributeGroup g : references) {
            g.resolveReferences();
            for (WmAttribute a : g.attributes) {
                if (!attributes.contains(a))
                    attributes.add(a);
            }
        }
        resolving = false;
        resolved = true;
    }
}
