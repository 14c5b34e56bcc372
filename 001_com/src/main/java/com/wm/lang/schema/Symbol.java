package com.wm.lang.schema;

/**
 * A symbol of a content model's grammar: a terminal (an element name) or a nonterminal. Symbols
 * are equal when their ids are.
 */
class Symbol {

    /** The empty sequence. */
    static final Symbol NULL = new Symbol("$$NULL", true);

    private final Object _id;
    private final boolean _terminal;

    protected Symbol(Object id, boolean terminal) {
        _id = id;
        _terminal = terminal;
    }

    static Symbol create(Object id, boolean terminal) {
        return terminal ? new Symbol(id, true) : new NonTerminal(id);
    }

    Object getID() {
        return _id;
    }

    boolean isTerminal() {
        return _terminal;
    }

    public boolean isWildCard() {
        return false;
    }

    public boolean equals(Object o) {
        return o instanceof Symbol && ((Symbol) o)._id.equals(_id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return String.valueOf(_id);
    }
}
