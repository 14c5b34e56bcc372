package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A particle of a content model: an element (type 1), a sequence (2), a choice (3), mixed content
 * (4), an all group (5), a wildcard (6) or empty content (7), with how often it may occur (a
 * maximum of -1 is unbounded). A model also gives its grammar, as productions of nonterminal
 * symbols, and a flat list of the element names it admits.
 */
public abstract class Model implements CodableSymbol, WmFormattable {

    public static final int TYPE_ELEMENT = 1;
    public static final int TYPE_SEQUENCE = 2;
    public static final int TYPE_CHOICE = 3;
    public static final int TYPE_MIXED = 4;
    public static final int TYPE_ALL = 5;
    public static final int TYPE_ANY = 6;
    public static final int TYPE_EMPTY = 7;

    public static final String KEY_M_TYPE = "modelType";
    public static final String KEY_M_MIN = "minOccurs";
    public static final String KEY_M_MAX = "maxOccurs";
    public static final String KEY_M_SYMBOL = "symbol";

    static final QName SYMBOL_SEQUENCE = QName.create(null, "$$SEQUENCE");
    static final QName SYMBOL_CHOICE = QName.create(null, "$$CHOICE");
    static final QName SYMBOL_ALL = QName.create(null, "$$ALL");
    static final QName SYMBOL_MIXED = QName.create(null, "$$MIXED");
    static final QName SYMBOL_EMPTY = QName.create(null, "$$EMPTY");
    static final QName SYMBOL_ANY = QName.create(null, "$$ANY");

    QName _symbol;
    int _minOccurs;
    int _maxOccurs;
    int _type;
    ComplexType _owner;
    private Symbol _startSymbol;

    Model(QName symbol, int minOccurs, int maxOccurs, int type, ComplexType owner) {
        _symbol = symbol;
        _minOccurs = minOccurs;
        _maxOccurs = maxOccurs;
        _type = type;
        _owner = owner;
    }

    /** Builds the model that the values describe; null for an unknown model type. */
    public static Model create(Values values, ComplexType owner) {
        return create((IData) values, owner);
    }

    public static Model create(IData values, ComplexType owner) {
        IDataCursor c = values.getCursor();
        int type = IDataUtil.getInt(c, KEY_M_TYPE, 0);
        c.destroy();
        Model m;
        switch (type) {
            case TYPE_ELEMENT: m = new SimpleModel(null, 1, 1, owner); break;
            case TYPE_SEQUENCE: m = new Sequence(owner); break;
            case TYPE_CHOICE: m = Choice.createChoice(1, 1); m.setOwner(owner); break;
            case TYPE_MIXED: m = new Mixed(owner); break;
            case TYPE_ALL: m = new All(owner); break;
            case TYPE_ANY: m = new Any(owner); break;
            case TYPE_EMPTY: m = new Empty(owner); break;
            default: return null;
        }
        m.setIData(values);
        return m;
    }

    public QName getSymbol() {
        return _symbol;
    }

    public int getType() {
        return _type;
    }

    public int getMinOccurs() {
        return _minOccurs;
    }

    public void setMinOccurs(int min) {
        _minOccurs = min;
    }

    /** The maximum number of occurrences; -1 for unbounded. */
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    public void setMaxOccurs(int max) {
        _maxOccurs = max;
    }

    public ComplexType getOwner() {
        return _owner;
    }

    public void setOwner(ComplexType owner) {
        _owner = owner;
    }

    public Values getValues() {
        Object[][] o = {
            { KEY_M_TYPE, String.valueOf(_type) },
            { KEY_M_MIN, String.valueOf(_minOccurs) },
            { KEY_M_MAX, String.valueOf(_maxOccurs) },
            { KEY_M_SYMBOL, _symbol == null ? null : _symbol.toString() },
        };
        return new Values(o);
    }

    public void setValues(Values values) {
        setIData(values);
    }

    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_M_TYPE, String.valueOf(_type));
        c.insertAfter(KEY_M_MIN, String.valueOf(_minOccurs));
        c.insertAfter(KEY_M_MAX, String.valueOf(_maxOccurs));
        if (_symbol != null)
            c.insertAfter(KEY_M_SYMBOL, _symbol.toString());
        c.destroy();
        return d;
    }

    public void setIData(IData values) {
        IDataCursor c = values.getCursor();
        _minOccurs = IDataUtil.getInt(c, KEY_M_MIN, 1);
        _maxOccurs = IDataUtil.getInt(c, KEY_M_MAX, 1);
        String s = IDataUtil.getString(c, KEY_M_SYMBOL);
        c.destroy();
        if (s != null)
            _symbol = toQName(s);
    }

    static QName toQName(String s) {
        int i = s.indexOf('#');
        return i > 0 ? QName.create(s.substring(i + 1), s.substring(0, i)) : QName.create(null, s);
    }

    /** A short view of the model for display. */
    public Values getView() {
        Object[][] o = {
            { "type", getClass().getSimpleName() },
            { "symbol", _symbol == null ? null : _symbol.toString() },
            { KEY_M_MIN, String.valueOf(_minOccurs) },
            { KEY_M_MAX, _maxOccurs < 0 ? "unbounded" : String.valueOf(_maxOccurs) },
        };
        return new Values(o);
    }

    public String toString() {
        return getClass().getSimpleName() + " " + (_symbol == null ? "" : _symbol + " ") + "(" + _minOccurs + ","
            + (_maxOccurs < 0 ? "unbounded" : String.valueOf(_maxOccurs)) + ")";
    }

    public String toFormattedString(int level) {
        return " ".repeat(Math.max(0, level * WmTag.formatWidth)) + toString() + "\n";
    }

    // ---------------------------------------------------------------- grammar

    Symbol getStartSymbol() {
        return _startSymbol;
    }

    void setStartSymbol(Symbol start) {
        _startSymbol = start;
    }

    /**
     * Adds the productions of this model to the list and sets its start symbol.
     * @param productions the productions so far; each is {left-hand symbol, alternatives}, an
     *                    alternative being a Symbol[] sequence
     * @param terminals the terminal symbols by their QName
     * @param wildCardTerminals the wildcard terminals
     * @param suffix the next free number for generated nonterminals
     * @return the next free number
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
        Symbol terminal = (Symbol) terminals.get(_symbol);
        if (terminal == null) {
            terminal = Symbol.create(_symbol, true);
            terminals.put(_symbol, terminal);
        }
        Symbol nt = Symbol.create("S" + suffix, false);
        addToProductions(nt, new Object[] { new Symbol[] { terminal } }, productions);
        return createProductions(productions, suffix + 1, nt);
    }

    /** Adds the production lhs -> alternatives. */
    void addToProductions(Symbol lhs, Object[] alternatives, Vector productions) {
        productions.addElement(new Object[] { lhs, alternatives });
    }

    /**
     * Wraps the nonterminal into the occurrences of this model (for example (1,2) gives
     * S -> X | X X and (0,unbounded) gives S -> NULL | X S) and makes the result the start symbol.
     */
    int createProductions(Vector productions, int suffix, Symbol nonTerminal) {
        if (_minOccurs == 1 && _maxOccurs == 1) {
            setStartSymbol(nonTerminal);
            return suffix;
        }
        Symbol s = Symbol.create("S" + suffix, false);
        Vector<Symbol[]> alts = new Vector<>();
        if (_maxOccurs < 0) {
            Symbol[] req = new Symbol[_minOccurs + 1];
            for (int i = 0; i < _minOccurs; i++)
                req[i] = nonTerminal;
            Symbol rest = Symbol.create("S" + (suffix + 1), false);
            req[_minOccurs] = rest;
            alts.add(req);
            addToProductions(rest, new Object[] { new Symbol[] { Symbol.NULL }, new Symbol[] { nonTerminal, rest } }, productions);
            addToProductions(s, alts.toArray(), productions);
            setStartSymbol(s);
            return suffix + 2;
        }
        for (int n = _minOccurs; n <= _maxOccurs; n++) {
            Symbol[] seq = new Symbol[Math.max(n, 1)];
            for (int i = 0; i < seq.length; i++)
                seq[i] = n == 0 ? Symbol.NULL : nonTerminal;
            alts.add(seq);
        }
        addToProductions(s, alts.toArray(), productions);
        setStartSymbol(s);
        return suffix + 1;
    }

    /** The element names the model admits, each with whether it is required and repeatable. */
    abstract Flat[] getFlattenedModel();

    /** The model reduced to one flat list when its structure allows it; null otherwise. */
    CompliantModel getCompliantModel() {
        return null;
    }

    Flat[] getFlattenedCompliantModel(CompliantModel c) {
        return getFlattenedModel();
    }

    /**
     * Matches the model, with its occurrences, against the child elements from position pos.
     * @return the position after the last child matched, or -1 when the children do not match
     */
    int match(java.util.List<com.wm.lang.xml.ElementNode> kids, int pos, NodeValidator v, NodeWorkspace ws) {
        int count = 0;
        int p = pos;
        while (_maxOccurs < 0 || count < _maxOccurs) {
            int next = matchOnce(kids, p, v, ws);
            if (next < 0 || (next == p && count >= _minOccurs))
                break;
            count++;
            if (next == p)
                return p;
            p = next;
        }
        return count >= _minOccurs ? p : -1;
    }

    /**
     * Matches one occurrence of a group: a sequence takes its children in order, a choice the
     * first that matches, an all group each child once in any order, mixed content its inner
     * model, and empty content nothing.
     * @return the position after the occurrence; -1 when it does not match
     */
    int matchOnce(java.util.List<com.wm.lang.xml.ElementNode> kids, int pos, NodeValidator v, NodeWorkspace ws) {
        if (!(this instanceof ComplexModel))
            return -1;
        java.util.List<Model> children = new java.util.ArrayList<>();
        for (java.util.Enumeration e = ((ComplexModel) this).children(); e.hasMoreElements();)
            children.add((Model) e.nextElement());
        switch (_type) {
            case TYPE_SEQUENCE:
            case TYPE_MIXED: {
                int p = pos;
                for (Model m : children) {
                    p = m.match(kids, p, v, ws);
                    if (p < 0)
                        return -1;
                }
                return p;
            }
            case TYPE_CHOICE: {
                int best = -1;
                for (Model m : children) {
                    int p = m.match(kids, pos, v, ws);
                    if (p > best)
                        best = p;
                }
                return best;
            }
            case TYPE_ALL: {
                java.util.List<Model> left = new java.util.ArrayList<>(children);
                int p = pos;
                boolean progress = true;
                while (progress && !left.isEmpty()) {
                    progress = false;
                    for (java.util.Iterator<Model> it = left.iterator(); it.hasNext();) {
                        Model m = it.next();
                        int q = m.matchOnce(kids, p, v, ws);
                        if (q > p) {
                            p = q;
                            it.remove();
                            progress = true;
                            break;
                        }
                    }
                }
                for (Model m : left) {
                    if (m.getMinOccurs() > 0)
                        return -1;
                }
                return p;
            }
            default:
                return pos;
        }
    }
}
