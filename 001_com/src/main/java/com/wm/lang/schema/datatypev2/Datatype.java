/*
 * Builds and validates XML Schema simple types. A built-in type is made from a static table row
 * that gives its base and implied constraints, and its whole base chain is built recursively; a
 * derived type links to its base through _base. To validate, check first applies the nearest
 * whiteSpace rule, then tests the value against the lexical pattern of the primitive, then walks
 * from this type down through each base and applies each level's constraints, returning the first
 * problem it finds. getIData and create(IData) write and read the nested record form, and
 * create(IData) chooses between a reference, a union, a list, a built-in and a derived type.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;

/**
 * A simple type of the second datatype version: an XML Schema built-in type, or a type derived
 * from one by restriction with {@link Constraint}s. A value is valid when it is in the lexical
 * space of the primitive type and meets the constraints of the type and of every type it derives
 * from.
 */
public class Datatype implements SimpleType, Destroyable, Datatype2Keys {

    /**
     * Both derivesFrom and getIData test this namespace as well as the name, so a user type that
     * reuses a built-in local name is not treated as that built-in.
     */
    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    /** Built-in types: name -> {base, whiteSpace, implied constraints as facet=value}. */
    private static final Map<String, String[]> BUILTINS = new HashMap<>();

    static {
        // Each row holds the name, then the base name, then implied facets written as
        // "facet=value". For example, the "int" row gives base "long" with minInclusive
        // -2147483648 and maxInclusive 2147483647. Primitives have base anySimpleType, and
        // anySimpleType is the only row with a null base.
        String[][] b = {
            { "anySimpleType", null }, { "string", "anySimpleType" }, { "boolean", "anySimpleType" },
            { "decimal", "anySimpleType" }, { "float", "anySimpleType" }, { "double", "anySimpleType" },
            { "duration", "anySimpleType" }, { "dateTime", "anySimpleType" }, { "time", "anySimpleType" },
            { "date", "anySimpleType" }, { "gYearMonth", "anySimpleType" }, { "gYear", "anySimpleType" },
            { "gMonthDay", "anySimpleType" }, { "gDay", "anySimpleType" }, { "gMonth", "anySimpleType" },
            { "hexBinary", "anySimpleType" }, { "base64Binary", "anySimpleType" }, { "anyURI", "anySimpleType" },
            { "QName", "anySimpleType" }, { "NOTATION", "anySimpleType" },
            { "normalizedString", "string", "whiteSpace=2" }, { "token", "normalizedString", "whiteSpace=1" },
            { "language", "token", "pattern=[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*" }, { "NMTOKEN", "token", "pattern=[\\w.:-]+" },
            { "Name", "token", "pattern=[\\p{L}_:][\\w.:-]*" }, { "NCName", "Name", "pattern=[\\p{L}_][\\w.-]*" },
            { "ID", "NCName" }, { "IDREF", "NCName" }, { "ENTITY", "NCName" },
            { "integer", "decimal", "fractionDigits=0" },
            { "nonPositiveInteger", "integer", "maxInclusive=0" }, { "negativeInteger", "nonPositiveInteger", "maxInclusive=-1" },
            { "long", "integer", "minInclusive=-9223372036854775808", "maxInclusive=9223372036854775807" },
            { "int", "long", "minInclusive=-2147483648", "maxInclusive=2147483647" },
            { "short", "int", "minInclusive=-32768", "maxInclusive=32767" },
            { "byte", "short", "minInclusive=-128", "maxInclusive=127" },
            { "nonNegativeInteger", "integer", "minInclusive=0" },
            { "unsignedLong", "nonNegativeInteger", "maxInclusive=18446744073709551615" },
            { "unsignedInt", "unsignedLong", "maxInclusive=4294967295" },
            { "unsignedShort", "unsignedInt", "maxInclusive=65535" },
            { "unsignedByte", "unsignedShort", "maxInclusive=255" },
            { "positiveInteger", "nonNegativeInteger", "minInclusive=1" },
        };
        // The whole row is stored, so create reads the base at index 1 and the implied constraints
        // from index 2 onward.
        for (String[] t : b)
            BUILTINS.put(t[0], t);
    }

    /**
     * Lexical patterns are keyed by primitive name. string, anySimpleType, base64Binary, anyURI
     * and NOTATION have no entry here; base64Binary and anyURI get their own tests in check.
     */
    private static final Map<String, Pattern> LEXICAL = new HashMap<>();

    static {
        // This optional timezone suffix, Z or ±hh:mm, is appended to every date and time pattern.
        String tz = "(Z|[+-]\\d{2}:\\d{2})?";
        LEXICAL.put("boolean", Pattern.compile("true|false|1|0"));
        LEXICAL.put("decimal", Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)"));
        LEXICAL.put("float", Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|INF|-INF|NaN"));
        LEXICAL.put("double", LEXICAL.get("float"));
        // The lookaheads require a digit after P and after T, so "P" and "PT" fail while "P1D" and
        // "PT1.5S" match.
        LEXICAL.put("duration", Pattern.compile("-?P(?=\\d|T\\d)(\\d+Y)?(\\d+M)?(\\d+D)?(T(?=\\d)(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?)?"));
        LEXICAL.put("dateTime", Pattern.compile("-?\\d{4,}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?" + tz));
        LEXICAL.put("time", Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?" + tz));
        LEXICAL.put("date", Pattern.compile("-?\\d{4,}-\\d{2}-\\d{2}" + tz));
        LEXICAL.put("gYearMonth", Pattern.compile("-?\\d{4,}-\\d{2}" + tz));
        LEXICAL.put("gYear", Pattern.compile("-?\\d{4,}" + tz));
        LEXICAL.put("gMonthDay", Pattern.compile("--\\d{2}-\\d{2}" + tz));
        LEXICAL.put("gDay", Pattern.compile("---\\d{2}" + tz));
        LEXICAL.put("gMonth", Pattern.compile("--\\d{2}" + tz));
        // Hex digits must come in pairs, and the empty string matches.
        LEXICAL.put("hexBinary", Pattern.compile("([0-9a-fA-F]{2})*"));
        LEXICAL.put("QName", Pattern.compile("([\\p{L}_][\\w.-]*:)?[\\p{L}_][\\w.-]*"));
    }

    /**
     * This is null for an anonymous type; getQName then returns null.
     */
    String _name;
    /**
     * When this is null, getQName falls back to the owner schema's target namespace.
     */
    String _targetNS;
    Schema _owner;
    Datatype _base;
    /**
     * These are only this level's constraints; find and check walk _base to reach the inherited
     * ones.
     */
    Constraint[] _constraints;
    boolean _destroyed;

    protected Datatype(String name, String targetNS, Datatype base) {
        _name = name;
        _targetNS = targetNS;
        _base = base;
    }

    /** The built-in type of that name ("string", "int", ...). */
    public static Datatype create(String name) throws NSException {
        String[] def = BUILTINS.get(name);
        if (def == null)
            throw new NSException("Unknown datatype: " + name);
        // The base chain is rebuilt on every call with no caching, so create("byte") makes seven
        // objects: byte, short, int, long, integer, decimal and anySimpleType.
        Datatype base = def[1] == null ? null : create(def[1]);
        // The base is built first so derivesFrom can see whether any ancestor is string; such
        // types become WmString.
        Datatype d = "string".equals(name) || (base != null && base.derivesFrom("string"))
            ? new WmString(name, XSD_NS, base) : new Datatype(name, XSD_NS, base);
        // Implied constraints are marked fixed and become this level's own constraints.
        if (def.length > 2) {
            Constraint[] cs = new Constraint[def.length - 2];
            for (int i = 2; i < def.length; i++) {
                // The entry is split at the first '=', so "maxInclusive=-1" gives facet
                // maxInclusive with value "-1".
                int eq = def[i].indexOf('=');
                cs[i - 2] = Constraint.create(def[i].substring(0, eq), new String[] { def[i].substring(eq + 1) }, true, null, null);
            }
            d._constraints = cs;
        }
        return d;
    }

    /** A type derived by restriction from base; anonymous when name is null. */
    public static Datatype derive(String name, String targetNS, Datatype base) {
        // The derived type starts with no constraints of its own. A null base gives a plain
        // Datatype with no base.
        return base != null && base.derivesFrom("string") ? new WmString(name, targetNS, base) : new Datatype(name, targetNS, base);
    }

    /** Reads the record form; a proxy record gives a {@link DatatypeRef}. */
    public static SimpleType create(IData data) {
        // All keys are read before the cursor is destroyed, because the branches below recurse
        // into nested records.
        IDataCursor c = data.getCursor();
        boolean proxy = IDataUtil.getBoolean(c, KEY_DT_PROXY);
        String name = IDataUtil.getString(c, KEY_DT_NAME);
        String tns = IDataUtil.getString(c, KEY_DT_TARGETNS);
        IData base = IDataUtil.getIData(c, KEY_DT_BASE);
        IData[] members = IDataUtil.getIDataArray(c, KEY_DT_MEMBERS);
        IData item = IDataUtil.getIData(c, KEY_DT_LIST);
        IData[] cons = IDataUtil.getIDataArray(c, KEY_DT_CONSTRAINTS);
        c.destroy();
        SimpleType st;
        // The proxy flag wins over members and list item. The reference reads its own constraints
        // in its constructor.
        if (proxy) {
            DatatypeRef ref = new DatatypeRef(data);
            st = ref;
        } else if (members != null) {
            Datatype[] m = new Datatype[members.length];
            for (int i = 0; i < m.length; i++) {
                SimpleType t = create(members[i]);
                // A member record that does not produce a Datatype, such as a reference, leaves a
                // null entry in the union.
                m[i] = t instanceof Datatype ? (Datatype) t : null;
            }
            st = new WmUnion(name, tns, m);
        } else if (item != null) {
            SimpleType b = create(base), i = create(item);
            st = WmList.create(name, tns, b instanceof Datatype ? (Datatype) b : null, i instanceof Datatype ? (Datatype) i : null);
        } else if (base == null) {
            try {
                // With no base, the name is looked up as a built-in, and the record's namespace is
                // ignored. An unknown name gives a type with no base in the record's namespace.
                st = create(name);
            } catch (NSException e) {
                st = new Datatype(name, tns, null);
            }
        } else {
            SimpleType b = create(base);
            st = derive(name, tns, b instanceof Datatype ? (Datatype) b : null);
        }
        // Record constraints replace this level's own constraints, including the implied ones of a
        // built-in; base levels keep theirs. fromIData returns null for an unknown facet name, and
        // such entries are dropped.
        if (cons != null && !proxy) {
            List<Constraint> list = new ArrayList<>();
            for (IData ci : cons) {
                Constraint k = Constraint.fromIData(ci);
                if (k != null)
                    list.add(k);
            }
            st.setConstraints(list.toArray(new Constraint[0]));
        }
        return st;
    }

    boolean derivesFrom(String builtin) {
        // The walk starts at this type, so a type derives from itself.
        for (Datatype d = this; d != null; d = d._base) {
            if (builtin.equals(d._name) && XSD_NS.equals(d._targetNS))
                return true;
        }
        return false;
    }

    public int getType() {
        return 1;
    }

    public String getName() {
        return _name;
    }

    public QName getQName() {
        // The namespace comes from _targetNS, otherwise from the owner's target namespace,
        // otherwise it is null.
        return _name == null ? null : QName.create(_targetNS != null ? _targetNS : _owner == null ? null : _owner.getTargetNamespace(), _name);
    }

    public Schema getOwner() {
        return _owner;
    }

    public void setOwner(Schema owner) {
        _owner = owner;
    }

    public boolean isProxy() {
        return false;
    }

    public String getVersion() {
        return VERSION_2;
    }

    public Datatype getBase() {
        return _base;
    }

    public IData getFacets() {
        return null;
    }

    /** Constraints become the type's own facets. */
    public void setFacets(Values facets) {
        // A null argument clears the own constraints. Any other argument replaces them.
        if (facets == null) {
            _constraints = null;
            return;
        }
        List<Constraint> list = new ArrayList<>();
        IDataCursor c = facets.getCursor();
        while (c.next()) {
            Object v = c.getValue();
            // A String[] is kept as it is, any other non-null value becomes a one-element array of
            // its toString, and the result is never fixed. Keys that are not facet names are
            // dropped.
            Constraint k = Constraint.create(c.getKey(), v instanceof String[] ? (String[]) v : v == null ? null : new String[] { v.toString() }, false, null, null);
            if (k != null)
                list.add(k);
        }
        c.destroy();
        _constraints = list.toArray(new Constraint[0]);
    }

    public Constraint[] getConstraints() {
        return _constraints;
    }

    public void setConstraints(Constraint[] constraints) {
        _constraints = constraints;
    }

    /** The built-in primitive the type derives from. */
    public QName[] getPrimitiveQNames() {
        Datatype d = this;
        // The walk stops at the type whose base is anySimpleType or null. byte → short → int →
        // long → integer → decimal stops at decimal, so every integer type checks and compares as
        // decimal.
        while (d._base != null && !"anySimpleType".equals(d._base._name))
            d = d._base;
        // A base-less anonymous type reports anySimpleType; a base-less named type reports its own
        // name.
        return new QName[] { QName.create(XSD_NS, d._name == null ? "anySimpleType" : d._name) };
    }

    String primitiveName() {
        return getPrimitiveQNames()[0].getNCName();
    }

    /** The constraint of the facet nearest this type in its derivation; null when none sets it. */
    Constraint find(int facetType) {
        // This level is searched before its bases, so token's whiteSpace=1 is found before
        // normalizedString's whiteSpace=2.
        for (Datatype d = this; d != null; d = d._base) {
            if (d._constraints != null) {
                for (Constraint c : d._constraints) {
                    if (c != null && c.getFacetType() == facetType)
                        return c;
                }
            }
        }
        return null;
    }

    /** The value with the type's whitespace rule applied. */
    String normalize(String value) {
        Constraint ws = find(Constraint.WHITESPACE);
        // With no whiteSpace facet anywhere, a string primitive preserves whitespace and every
        // other primitive collapses it. Both the numeric codes and the facet words are accepted.
        String rule = ws == null ? ("string".equals(primitiveName()) ? "3" : "1") : ws.first();
        if ("3".equals(rule) || "preserve".equals(rule))
            return value;
        String v = value.replaceAll("[\\t\\n\\r]", " ");
        // Collapse also trims and squeezes runs of spaces: "  a\t\tb " becomes "  a  b " after
        // replacing, then "a  b" after trimming, then "a b".
        return "2".equals(rule) || "replace".equals(rule) ? v : v.trim().replaceAll(" +", " ");
    }

    public boolean validate(String value, Object workspace) {
        String problem = check(value);
        // The problem is recorded only for a NodeWorkspace, under an empty name; other callers get
        // only the boolean.
        if (problem != null && workspace instanceof NodeWorkspace)
            ((NodeWorkspace) workspace).addError("", problem);
        return problem == null;
    }

    /** What is wrong with the value; null when it is valid. */
    String check(String raw) {
        if (raw == null)
            return "No value";
        String v = normalize(raw);
        String prim = primitiveName();
        Pattern lex = LEXICAL.get(prim);
        if (lex != null && !lex.matcher(v).matches())
            return "\"" + v + "\" is not a valid " + prim;
        if ("base64Binary".equals(prim)) {
            try {
                // Whitespace is removed first, because the basic decoder rejects it.
                Base64.getDecoder().decode(v.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                return "\"" + v + "\" is not valid base64";
            }
        }
        if ("anyURI".equals(prim)) {
            try {
                // Spaces are encoded as %20 first, so a value containing spaces can still parse as
                // a URI.
                new java.net.URI(v.replace(" ", "%20"));
            } catch (java.net.URISyntaxException e) {
                return "\"" + v + "\" is not a valid URI";
            }
        }
        for (Datatype d = this; d != null; d = d._base) {
            // A list level checks its items before its own constraints, and the first item problem
            // ends the check.
            String items = d instanceof WmList ? ((WmList) d).checkItems(v) : null;
            if (items != null)
                return items;
            if (d._constraints == null)
                continue;
            for (Constraint c : d._constraints) {
                // Constraints are tested against the normalized value and the primitive of the
                // type being validated, not of the level that holds them.
                String p = c == null ? null : checkConstraint(c, v, prim);
                if (p != null)
                    return p;
            }
        }
        return null;
    }

    private static String checkConstraint(Constraint c, String v, String prim) {
        String f = c.first();
        switch (c.getFacetType()) {
            case Constraint.LENGTH:
                // The length facets compare the length computed by length() with the first value
                // only.
                return f != null && length(v, prim) != Integer.parseInt(f.trim()) ? "Length of \"" + v + "\" is not " + f : null;
            case Constraint.MIN_LENGTH:
                return f != null && length(v, prim) < Integer.parseInt(f.trim()) ? "\"" + v + "\" is shorter than " + f : null;
            case Constraint.MAX_LENGTH:
                return f != null && length(v, prim) > Integer.parseInt(f.trim()) ? "\"" + v + "\" is longer than " + f : null;
            case Constraint.PATTERN:
                if (c.getValue() == null)
                    return null;
                // The value passes when any one pattern matches. A malformed pattern is reported
                // only if no earlier pattern in the list has matched.
                for (String p : c.getValue()) {
                    try {
                        if (Pattern.compile(p).matcher(v).matches())
                            return null;
                    } catch (PatternSyntaxException e) {
                        return "Invalid pattern " + p;
                    }
                }
                return "\"" + v + "\" does not match the pattern " + String.join(" | ", c.getValue());
            case Constraint.ENUMERATION:
                if (c.getValue() == null)
                    return null;
                for (String e : c.getValue()) {
                    // The match is on exact strings after normalization, so "1.0" does not satisfy
                    // an enumeration of "1".
                    if (v.equals(e))
                        return null;
                }
                return "\"" + v + "\" is not one of the allowed values";
            case Constraint.MAX_INCLUSIVE:
            case Constraint.MAX_EXCLUSIVE:
            case Constraint.MIN_INCLUSIVE:
            case Constraint.MIN_EXCLUSIVE: {
                if (f == null)
                    return null;
                int cmp = compare(v, f.trim(), prim);
                // Values that cannot be compared pass every range facet.
                if (cmp == Integer.MIN_VALUE)
                    return null;
                // For byte and "200", the byte level's minInclusive -128 gives cmp 1 and passes,
                // but maxInclusive 127 gives cmp 1, which fails with "out of range (maxInclusive
                // 127)".
                boolean ok = c.getFacetType() == Constraint.MAX_INCLUSIVE ? cmp <= 0
                    : c.getFacetType() == Constraint.MAX_EXCLUSIVE ? cmp < 0
                    : c.getFacetType() == Constraint.MIN_INCLUSIVE ? cmp >= 0 : cmp > 0;
                return ok ? null : "\"" + v + "\" is out of range (" + c.getName() + " " + f + ")";
            }
            case Constraint.TOTAL_DIGITS:
            case Constraint.FRACTION_DIGITS: {
                if (f == null || !"decimal".equals(prim))
                    return null;
                BigDecimal d = new BigDecimal(v.startsWith("+") ? v.substring(1) : v).stripTrailingZeros();
                // After stripping zeros, "1200" is 12E2 with precision 2 and scale -2, so it has 4
                // total digits. "12.50" is 12.5 with precision 3 and scale 1, so it has 3 total
                // digits and 1 fraction digit. Under integer's fractionDigits=0, "5.0" passes and
                // "5.5" fails.
                int digits = c.getFacetType() == Constraint.TOTAL_DIGITS ? d.precision() - Math.min(0, d.scale()) : Math.max(0, d.scale());
                return digits > Integer.parseInt(f.trim()) ? "\"" + v + "\" has more than " + f + " " + c.getName() : null;
            }
            default:
                return null;
        }
    }

    private static int length(String v, String prim) {
        // Two hex characters make one byte, so "0AFF" has length 2.
        if ("hexBinary".equals(prim))
            return v.length() / 2;
        // The MIME decoder skips line breaks and counts decoded bytes.
        if ("base64Binary".equals(prim))
            return Base64.getMimeDecoder().decode(v).length;
        // Code points are counted, so a surrogate pair counts as one character.
        return v.codePointCount(0, v.length());
    }

    /** Compares two values of an ordered primitive; MIN_VALUE when they cannot be compared. */
    private static int compare(String a, String b, String prim) {
        try {
            switch (prim) {
                case "decimal":
                    return new BigDecimal(a.startsWith("+") ? a.substring(1) : a).compareTo(new BigDecimal(b.startsWith("+") ? b.substring(1) : b));
                case "float":
                case "double":
                    // "INF" is mapped to "Infinity", which also turns "-INF" into "-Infinity".
                    // Double.compare sorts NaN above every other value.
                    return Double.compare(Double.parseDouble(a.replace("INF", "Infinity")), Double.parseDouble(b.replace("INF", "Infinity")));
                case "date":
                case "dateTime":
                case "time":
                case "gYear":
                case "gYearMonth":
                    return compareCalendars(a, b);
                // Other primitives, such as duration and gDay, cannot be compared, so their range
                // facets are never enforced.
                default:
                    return Integer.MIN_VALUE;
            }
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static int compareCalendars(String a, String b) {
        try {
            // A new factory is obtained on every comparison.
            DatatypeFactory f = DatatypeFactory.newInstance();
            int r = f.newXMLGregorianCalendar(a).compare(f.newXMLGregorianCalendar(b));
            // INDETERMINATE arises when order cannot be decided, for example when one value has a
            // timezone and the other does not; it is treated as not comparable.
            return r == DatatypeConstants.INDETERMINATE ? Integer.MIN_VALUE : r;
        } catch (DatatypeConfigurationException | IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }

    public boolean isDestroyed() {
        return _destroyed;
    }

    public void setDestroyed() {
        _destroyed = true;
    }

    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        String a = _name == null ? "" : _name;
        // Names are compared as plain strings, with anonymous types and non-TypeDef arguments
        // treated as "". sortBy is ignored.
        String b = cmp instanceof TypeDef && ((TypeDef) cmp).getName() != null ? ((TypeDef) cmp).getName() : "";
        return reverse ? b.compareTo(a) : a.compareTo(b);
    }

    public Values getValues() {
        return Values.use(getIData());
    }

    public void setValues(Values values) {
        setIData(values);
    }

    public IData getIData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(KEY_DT_CONTENTTYPE, "1");
        c.insertAfter(KEY_DT_VERSION, VERSION_2);
        c.insertAfter(KEY_DT_NAME, _name);
        QName q = getQName();
        // The namespace comes from getQName, so an owner's fallback namespace is written out. An
        // anonymous type writes no namespace.
        if (q != null && q.getNamespace() != null)
            c.insertAfter(KEY_DT_TARGETNS, q.getNamespace());
        // A built-in writes neither base nor constraints, because create(name) rebuilds both when
        // the record is read. A derived type nests its base record recursively.
        boolean builtin = XSD_NS.equals(_targetNS) && BUILTINS.containsKey(_name);
        if (_base != null && !builtin)
            c.insertAfter(KEY_DT_BASE, _base.getIData());
        if (_constraints != null && !builtin) {
            IData[] cs = new IData[_constraints.length];
            for (int i = 0; i < cs.length; i++)
                cs[i] = _constraints[i].getIData();
            c.insertAfter(KEY_DT_CONSTRAINTS, cs);
        }
        c.destroy();
        return d;
    }

    public void setIData(IData data) {
        // The record is parsed by create, and its fields are copied into this object. The owner,
        // the destroyed flag and the class of this object stay the same. A proxy record changes
        // nothing.
        SimpleType st = create(data);
        if (st instanceof Datatype) {
            Datatype d = (Datatype) st;
            _name = d._name;
            _targetNS = d._targetNS;
            _base = d._base;
            _constraints = d._constraints;
        }
    }

    public String toString() {
        return "simpleType " + getQName();
    }
}
