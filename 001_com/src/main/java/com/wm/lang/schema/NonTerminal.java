package com.wm.lang.schema;

/** A nonterminal symbol of a content model's grammar. */
class NonTerminal extends Symbol {

    NonTerminal(Object id) {
        super(id, false);
    }
}
