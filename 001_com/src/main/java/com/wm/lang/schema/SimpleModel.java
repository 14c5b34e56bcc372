/*
 * An element particle: it matches one child element by its own name or through a substitution
 * group, then validates that child against the declaration it chose.
 */
package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.List;

/** An element particle of a content model: the element's name and occurrences. */
public class SimpleModel extends Model {

    SimpleModel(QName element, int minOccurs, int maxOccurs, ComplexType owner) {
        super(element, minOccurs, maxOccurs, TYPE_ELEMENT, owner);
    }

    public static SimpleModel createSimpleModel(QName element, int minOccurs, int maxOccurs) {
        return new SimpleModel(element, minOccurs, maxOccurs, null);
    }

    Flat[] getFlattenedModel() {
        FlatImpl f = new FlatImpl();
        f.setSymbol(_symbol);
        f.setMin(_minOccurs);
        f.setMax(_maxOccurs);
        // A particle is required when minOccurs is above zero, and repeatable when maxOccurs is
        // above one or negative; a negative value such as -1 counts as unbounded.
        f.setRequired(_minOccurs > 0);
        f.setRepeatable(_maxOccurs > 1 || _maxOccurs < 0);
        return new Flat[] { f };
    }

    /**
     * Returns pos + 1 after consuming one child, or -1 when no child is left or the name does not
     * fit. Errors inside the child go to ws and do not make the match fail.
     */
    int matchOnce(List<ElementNode> kids, int pos, NodeValidator v, NodeWorkspace ws) {
        if (pos >= kids.size())
            return -1;
        ElementNode kid = kids.get(pos);
        QName name = QName.create(kid.getNamespaceURI(), kid.getLocalName());
        // The local declaration comes from the owning complex type; when there is none,
        // validateElement reports the element as undeclared.
        WmElement decl = _owner instanceof WmComplexType ? ((WmComplexType) _owner).getElement(_symbol, 1) : null;
        if (!name.equals(_symbol)) {
            WmElement member = v.retrieveElementDecl(name);
            // A different name is accepted only if its global declaration lists this symbol among
            // those it can substitute for, and that declaration is then used.
            if (member == null || member.getSubstitutableFor() == null || !member.getSubstitutableFor().contains(_symbol))
                return -1;
            decl = member;
        }
        v.validateElement(kid, decl, ws);
        return pos + 1;
    }
}
