/*
 * A sequence group of a content model, whose children must appear in the given order. The group is
 * turned into a grammar production and into a flattened particle list that carries its own
 * occurrences.
 */
package com.wm.lang.schema;

import com.wm.data.IData;

import java.util.Vector;

/** A sequence group: its children in order. */
public class Sequence extends ComplexModel {

    Sequence(ComplexType owner) {
        // A new sequence occurs exactly once until setMinOccurs or setMaxOccurs changes it.
        super(SYMBOL_SEQUENCE, 1, 1, TYPE_SEQUENCE, owner);
    }

    public static Sequence createSequence(int minOccurs, int maxOccurs) {
        Sequence s = new Sequence(null);
        s.setMinOccurs(minOccurs);
        s.setMaxOccurs(maxOccurs);
        return s;
    }

    public static Sequence createSequence(IData values, ComplexType owner) {
        Sequence s = new Sequence(owner);
        s.setIData(values);
        return s;
    }

    protected int computeLFGrammar(Vector productions, java.util.Hashtable terminals, Vector wildCardTerminals, int suffix) {
        // The superclass runs first and returns the next free number, which names this group's
        // nonterminal, for example "S4".
        int local = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);
        Symbol nt = Symbol.create("S" + local, false);
        local++;
        // At least one slot is kept, so an empty sequence produces the empty symbol NULL instead
        // of an empty right side.
        Symbol[] seq = new Symbol[Math.max(1, size())];
        if (size() == 0)
            seq[0] = Symbol.NULL;
        for (int i = 0; i < size(); i++)
            seq[i] = ((Model) _children.elementAt(i)).getStartSymbol();
        addToProductions(nt, new Object[] { seq }, productions);
        return createProductions(productions, local, nt);
    }

    /**
     * Concatenates the children's flattened particles in order, skipping children that flatten to
     * null, then applies this group's min and max occurrences to the result.
     */
    Flat[] getFlattenedModel() {
        Vector temp = new Vector();
        for (int i = 0; i < _children.size(); i++) {
            Model model = (Model) _children.elementAt(i);
            Flat[] f = model.getFlattenedModel();
            if (f != null)
                mergeSeqName(temp, f, model.getType());
        }
        return updradeSeqChild(convertToFlatArray(temp), getMinOccurs(), getMaxOccurs());
    }
}
