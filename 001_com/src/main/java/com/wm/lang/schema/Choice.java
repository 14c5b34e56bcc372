/*
 * Choice model group, where each occurrence takes one of its children. computeLFGrammar lets every
 * child build its grammar first, then adds a nonterminal with one alternative per child start
 * symbol. getFlattenedModel merges the children's flats and marks them optional. getCompliantModel
 * flattens only non-repeating choices whose children are simple models, wildcards or
 * single-occurrence groups.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Choice
          extends ComplexModel {

    Choice(int minOccurs, int maxOccurs, ComplexType owner) {
        super(SYMBOL_CHOICE, minOccurs, maxOccurs, 3, owner);
    }

    Choice(ComplexType owner) {
        // Default occurrence is minOccurs 0, maxOccurs 1.
        this(0, 1, owner);
    }

    protected Choice(QName symbol, int minOccurs, int maxOccurs, int modelType, ComplexType owner) {
        super(symbol, minOccurs, maxOccurs, modelType, owner);
    }

    public static final Choice createChoice(IData values, ComplexType owner) {
        // Defaults are set first; setIData then reads the stored values, rebuilding the children
        // vector from its "children" entry.
        Choice choice = new Choice(owner);
        choice.setIData(values);
        return choice;
    }

    /**
     * Please see the method <code>createChoice(IData values, ComplexType owner)</code>.
     * @return a <code>Choice</code> model with min occurs <code>minOccurs</code> and
     * max occurs <code>maxOccurs</code>
     */
    public static final Choice createChoice(int minOccurs, int maxOccurs) {
        return new Choice(minOccurs, maxOccurs, null);
    }

    void pushProduction(NodeWorkspace machine) {

    }

    /**
     * Always accepts, without touching the workspace.
     */
    boolean pushProduction(QName nodeName, NonTerminal symbol, NodeWorkspace machine) {

        return true;
    }

    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {

        // Children are compiled first so their start symbols exist, and the returned suffix keeps
        // nonterminal names unique. Example: if the children return 7, the new nonterminal is S7
        // and 8 is used next.
        int localSuffix = super.computeLFGrammar(productions, terminals, wildCardTerminals, suffix);

        Symbol nonTerminal = Symbol.create("S" + localSuffix, false);
        localSuffix++;

        Symbol[] alternative;
        Object[] alternatives;
        int size = _children.size();

        if (size > 0) {
            alternatives = new Object[_children.size()];
        }
        else {
            // An empty choice gets a single alternative holding only Symbol.NULL.
            alternatives = new Object[1];
            alternative = new Symbol[1];
            alternative[0] = Symbol.NULL;

            alternatives[0] = alternative;
        }

        for (int i = 0; i < size; i++) {
            alternative = new Symbol[1];
            alternative[0] = ((Model) _children.elementAt(i)).getStartSymbol();

            alternatives[i] = alternative;
        }

        addToProductions(nonTerminal, alternatives, productions);

        // Only non-empty choices go through createProductions, whose return is the next free
        // suffix; an empty one becomes its own start symbol.
        if (size > 0) {
            return createProductions(productions, localSuffix, nonTerminal);
        }
        else {
            setStartSymbol(nonTerminal);
            return localSuffix;
        }

    }

    /**
     * @see Model#getFlattenedModel()
     */
    Flat[] getFlattenedModel() {

        Vector temp = new Vector();

        int minO = getMinOccurs();
        int maxO = getMaxOccurs();

        Flat[] flatArray;
        for (int i = 0; i < _children.size(); i++) {
            Model model = (Model) _children.elementAt(i);
            int type = model.getType();
            Flat[] tempArray = model.getFlattenedModel();
            // Repeated names across branches collapse into one flat marked repeatable, and new
            // names after the first become optional. Example: branches a, b, a give a (repeatable)
            // and b (optional).
            mergeChoiceName(temp, tempArray, type);
        }

        flatArray = convertToFlatArray(temp);
        temp.removeAllElements();
        // Every flat ends optional, since any branch may be skipped, and becomes repeatable when
        // maxOccurs is above 1 or is -1.
        flatArray = updradeChoiceChild(flatArray, minO, maxO);
        return flatArray;

    }

    /**
     * @see Model#getCompliantModel()
     */
    CompliantModel getCompliantModel() {

        // Descends through single-child wrappers, flattens the model it stops at, and returns null
        // when that flattening fails.
        CompliantModel c = getTopNontrivialModel();
        Flat[] f = c.getModel().getFlattenedCompliantModel(c);
        if (f != null) {
            c.setFlattenedModel(f);
        }
        else {
            //something failed, so we couldn't do the compliant model
            c = null;
        }
        return c;

    }

    /**
     * @see Model#getFlattenedCompliantModel(CompliantModel)
     */
    Flat[] getFlattenedCompliantModel(CompliantModel c) {

        Vector temp = new Vector();

        Model model = this;
        // Only a choice with maxOccurs 0 or 1 is flattened; -1 and larger values return null.
        if (model.getMaxOccurs() <= 1 && model.getMaxOccurs() != -1) {

            Enumeration e = children();
            Flat[] tmod;
            boolean addedFirstBody = false;

            //gather the children
            while (e.hasMoreElements()) {
                model = (Model) e.nextElement();
                if (model instanceof ComplexModel) {
                    ComplexModel cm = ((ComplexModel) model);
                    if (cm.size() == 0) {
                        continue;
                    }
                    else if (cm.size() == 1 && cm.getMinOccurs() == 1 && cm.getMaxOccurs() == 1) {

                        //a single-child group contributes only its first flat
                        tmod = model.getFlattenedCompliantModel(c);
                        if (tmod != null) {
                            // With mixed content, addFlat wraps flats in "*body" text slots: flats
                            // x, y give *body, x, *body, y, *body.
                            addedFirstBody = addFlat(temp, tmod[0], c.isMixed(), addedFirstBody);
                        }
                        else {
                            return null;
                        }
                    }
                    else if (cm.getMinOccurs() == 1 && cm.getMaxOccurs() == 1 && cm instanceof Choice) {
                        tmod = model.getFlattenedCompliantModel(c);
                        if (tmod != null) {
                            for (int j = 0; j < tmod.length; j++) {
                                addedFirstBody = addFlat(temp, tmod[j], c.isMixed(), addedFirstBody);
                            }
                        }
                        else {
                            return null;
                        }
                    }
                    else {
                        return null;
                    }
                }
                else if (model instanceof Any) {
                    // Wildcards and simple models each contribute only their first flat.
                    addedFirstBody = addFlat(temp, model.getFlattenedCompliantModel(c)[0], c.isMixed(), addedFirstBody);
                }
                else if (model instanceof SimpleModel) {
                    addedFirstBody = addFlat(temp, model.getFlattenedModel()[0], c.isMixed(), addedFirstBody);
                }
                else {
                    return null;
                }
            }
            //an array of models, what we are interested in
            return convertToFlatArray(temp);
        }
        return null;
    }

}
