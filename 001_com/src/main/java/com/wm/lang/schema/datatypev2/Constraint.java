package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A facet restricting a simple type: its kind, its value (several values for patterns and
 * enumerations) and whether derived types may change it. whiteSpace is stored as 1 (collapse),
 * 2 (replace) or 3 (preserve).
 */
public class Constraint {

    public static final int LENGTH = 0;
    public static final int MIN_LENGTH = 1;
    public static final int MAX_LENGTH = 2;
    public static final int PATTERN = 3;
    public static final int ENUMERATION = 4;
    public static final int WHITESPACE = 5;
    public static final int MAX_INCLUSIVE = 6;
    public static final int MAX_EXCLUSIVE = 7;
    public static final int MIN_INCLUSIVE = 8;
    public static final int MIN_EXCLUSIVE = 9;
    public static final int TOTAL_DIGITS = 10;
    public static final int FRACTION_DIGITS = 11;

    static final String[] NAMES = { "length", "minLength", "maxLength", "pattern", "enumeration", "whiteSpace",
        "maxInclusive", "maxExclusive", "minInclusive", "minExclusive", "totalDigits", "fractionDigits" };

    private final int _facetType;
    private String[] _value;
    private boolean _fixed;

    private Constraint(int facetType, String[] value, boolean fixed) {
        _facetType = facetType;
        _value = value;
        _fixed = fixed;
    }

    public static Constraint create(int facetType, String[] value, boolean fixed) {
        if (facetType < 0 || facetType >= NAMES.length)
            throw new IllegalArgumentException("Unknown facet " + facetType);
        return new Constraint(facetType, value, fixed);
    }

    /**
     * The constraint of the facet named; null for a name that is no facet.
     * @param annotation the facet's documentation; not kept
     * @param id the facet's id; not kept
     */
    public static Constraint create(String name, String[] value, boolean fixed, String annotation, String id) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name))
                return new Constraint(i, value, fixed);
        }
        return null;
    }

    public int getFacetType() {
        return _facetType;
    }

    public String getName() {
        return NAMES[_facetType];
    }

    public String[] getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value == null ? null : new String[] { value };
    }

    public void setValue(String[] value) {
        _value = value;
    }

    public boolean isFixed() {
        return _fixed;
    }

    /** The first value; null when there is none. */
    String first() {
        return _value == null || _value.length == 0 ? null : _value[0];
    }

    IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter("facet", getName());
        c.insertAfter("value", _value);
        c.insertAfter("fixed", String.valueOf(_fixed));
        c.destroy();
        return d;
    }

    static Constraint fromIData(IData d) {
        IDataCursor c = d.getCursor();
        String name = IDataUtil.getString(c, "facet");
        String[] value = IDataUtil.getStringArray(c, "value");
        boolean fixed = IDataUtil.getBoolean(c, "fixed");
        c.destroy();
        return create(name, value, fixed, null, null);
    }

    public String toString() {
        return getName() + "=" + (_value == null ? "null" : String.join("|", _value));
    }
}
