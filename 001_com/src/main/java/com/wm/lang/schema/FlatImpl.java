/*
 * A flat entry whose setters have package access. Through Flat it shows only its symbol and flags;
 * the min and max are stored but not read back here. toString adds "?" to an optional entry and
 * "*" to a repeatable one.
 */
package com.wm.lang.schema;

import com.wm.util.QName;

/** A flat entry of a content model. */
class FlatImpl implements Flat {

    QName _symbol;
    int _min;
    int _max;
    boolean _required;
    boolean _repeatable;
    boolean _any;
    boolean _mixedText;

    public QName getSymbol() {
        return _symbol;
    }

    void setSymbol(QName symbol) {
        _symbol = symbol;
    }

    void setMin(int min) {
        _min = min;
    }

    void setMax(int max) {
        _max = max;
    }

    public boolean isRequired() {
        return _required;
    }

    void setRequired(boolean required) {
        _required = required;
    }

    public boolean isRepeatable() {
        return _repeatable;
    }

    void setRepeatable(boolean repeatable) {
        _repeatable = repeatable;
    }

    public boolean isAny() {
        return _any;
    }

    void setAny(boolean any) {
        _any = any;
    }

    public boolean isMixedText() {
        return _mixedText;
    }

    void setMixedText(boolean mixedText) {
        _mixedText = mixedText;
    }

    public String toString() {
        // For example, an optional, repeatable entry prints as its symbol followed by "?*", while
        // a required entry that cannot repeat prints as the symbol alone.
        return _symbol + (_required ? "" : "?") + (_repeatable ? "*" : "");
    }
}
