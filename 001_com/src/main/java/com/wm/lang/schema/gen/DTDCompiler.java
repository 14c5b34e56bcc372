/*
 * Reads a DTD from a URL as UTF-8 and removes its comments. It then makes three passes over one
 * transient schema with no target namespace. The first pass turns each element declaration into a
 * global element with a new complex type, and parsing the content model adds element references to
 * that type. The second pass attaches the attribute lists to the types of elements already
 * declared. The third pass binds every element reference to the global element of the same name,
 * which is why it has to run after all elements exist.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.Choice;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.lang.schema.SimpleModel;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compiles a DTD into a schema without target namespace: each declared element becomes a global
 * element whose complex type holds its content model (sequences, choices, ?, *, +, #PCDATA as
 * mixed content, EMPTY, ANY) and its attributes (#REQUIRED, #FIXED, defaults and enumerations).
 */
public class DTDCompiler {

    /**
     * Group 1 is the element name. Group 2 is the content spec, read lazily up to the first '>'.
     * DOTALL lets a declaration span several lines.
     */
    private static final Pattern ELEMENT = Pattern.compile("<!ELEMENT\\s+(\\S+)\\s+(.*?)>", Pattern.DOTALL);
    /**
     * Group 2 holds the whole text of the attribute definitions, which ATTDEF then splits into
     * single definitions.
     */
    private static final Pattern ATTLIST = Pattern.compile("<!ATTLIST\\s+(\\S+)(.*?)>", Pattern.DOTALL);
    /**
     * Group 1 is the attribute name. Group 2 is its type, either a parenthesized enumeration or
     * one token. Group 3 is the default: #REQUIRED, #IMPLIED, #FIXED with a quoted value, or a
     * quoted value alone. For example, version CDATA #FIXED "1.0" gives version, CDATA and #FIXED
     * "1.0".
     */
    private static final Pattern ATTDEF = Pattern.compile(
        "(\\S+)\\s+(\\([^)]*\\)|\\S+)\\s+(#REQUIRED|#IMPLIED|#FIXED\\s+(?:\"[^\"]*\"|'[^']*')|\"[^\"]*\"|'[^']*')");

    private DTDCompiler() {
    }

    public static NSSchema[] compileIntoTransientSchemas(Namespace ns, String baseURL) throws Exception {
        String dtd;
        try (InputStream in = new URL(baseURL).openStream()) {
            // Comments are removed before matching, so declarations written inside comments are
            // not compiled.
            dtd = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
        }
        NSSchema schema = NSSchema.createTransientSchema(ns, null, NSName.create("transient", "dtd"));
        // Insertion order is kept for the binding pass. If an element name is declared twice, the
        // later complex type replaces the earlier one in this map.
        Map<String, WmComplexType> types = new LinkedHashMap<>();
        Matcher m = ELEMENT.matcher(dtd);
        while (m.find()) {
            String name = m.group(1);
            WmComplexType ct = WmComplexType.create(null);
            ct.setOwner(schema);
            // Building the content model also adds an element reference to ct for each name it
            // meets.
            ct.setContentModel(content(m.group(2).trim(), ct, schema));
            WmElement e = WmElement.create(name);
            e.setOwner(schema);
            e.setType(ct);
            schema.put(e);
            types.put(name, ct);
        }
        Matcher a = ATTLIST.matcher(dtd);
        while (a.find()) {
            WmComplexType ct = types.get(a.group(1));
            // An attribute list for an element with no element declaration is ignored.
            if (ct == null)
                continue;
            Matcher d = ATTDEF.matcher(a.group(2));
            while (d.find()) {
                WmAttribute at = WmAttribute.create(d.group(1));
                at.setOwner(schema);
                // Enumerations, CDATA and the list types NMTOKENS, IDREFS and ENTITIES all become
                // string. Any other token, such as ID or NMTOKEN, is passed to Datatype.create as
                // a built-in type name.
                Datatype t = Datatype.create(d.group(2).startsWith("(") || d.group(2).equals("CDATA") ? "string"
                    : d.group(2).equals("NMTOKENS") || d.group(2).equals("IDREFS") || d.group(2).equals("ENTITIES") ? "string" : d.group(2));
                if (d.group(2).startsWith("(")) {
                    // An enumeration becomes an anonymous restriction of string with one
                    // enumeration constraint. For example, "(yes | no)" is cut to "yes | no" and
                    // split into [yes, no].
                    t = Datatype.derive(null, null, t);
                    t.setConstraints(new Constraint[] { Constraint.create(Constraint.ENUMERATION,
                        d.group(2).substring(1, d.group(2).length() - 1).trim().split("\\s*\\|\\s*"), false) });
                }
                at.setType(t);
                String use = d.group(3);
                // #IMPLIED leaves the attribute optional, with neither a default nor a fixed
                // value.
                at.setRequired("#REQUIRED".equals(use));
                // For example, #FIXED 'a' is cut after its first six characters to " 'a'", trimmed
                // to "'a'", and then unquoted to "a".
                if (use.startsWith("#FIXED"))
                    at.setFixedValue(unquote(use.substring(6).trim()));
                else if (!use.startsWith("#"))
                    at.setDefaultValue(unquote(use));
                ct.addAttribute(at);
            }
        }
        // This runs only after all elements are made, so a reference to an element declared later
        // in the DTD is still bound.
        for (WmComplexType ct : types.values()) {
            for (java.util.Enumeration e = ct.elementDeclarations(); e.hasMoreElements();) {
                WmElementRef r = (WmElementRef) e.nextElement();
                r.setTarget(schema.getElement(r.getName()));
            }
        }
        return new NSSchema[] { schema };
    }

    /**
     * Strips the first and last characters whatever they are. A string shorter than two characters
     * is returned unchanged.
     */
    private static String unquote(String s) {
        return s.length() >= 2 ? s.substring(1, s.length() - 1) : s;
    }

    private static Model content(String spec, WmComplexType ct, NSSchema schema) {
        if (spec.equals("EMPTY"))
            return Empty.createEmpty();
        // ANY becomes mixed content around a wildcard that may occur any number of times.
        if (spec.equals("ANY"))
            return Mixed.createMixed(anyModel());
        // Mixed content becomes a choice that can repeat from zero to unbounded times, with every
        // non-#PCDATA name as a one-time element. For example, "(#PCDATA|b|i)*" gives a choice of
        // b and i, and "(#PCDATA)" gives mixed empty content.
        if (spec.contains("#PCDATA")) {
            // Parentheses, stars and whitespace are removed, which leaves only names separated by
            // bars.
            String inner = spec.replaceAll("[()*\\s]", "");
            Choice c = Choice.createChoice(0, -1);
            for (String n : inner.split("\\|")) {
                if (!n.isEmpty() && !n.equals("#PCDATA"))
                    c.addModel(element(n, 1, 1, ct, schema));
            }
            return Mixed.createMixed(c.size() == 0 ? Empty.createEmpty() : c);
        }
        // The one-slot array is a cursor that all the recursive particle calls move forward
        // together.
        int[] pos = { 0 };
        // Whitespace is removed first, so the parser sees only names and the punctuation
        // characters.
        return particle(spec.replaceAll("\\s", ""), pos, ct, schema);
    }

    private static Model anyModel() {
        // The occurrence range is then set to zero or more, where -1 means unbounded as it does in
        // particle.
        Any any = Any.createAny(0, null, 2, null);
        any.setMinOccurs(0);
        any.setMaxOccurs(-1);
        return any;
    }

    /** Parses one particle of a content model at pos: a name or a parenthesized group, and its ?, * or +. */
    private static Model particle(String s, int[] pos, WmComplexType ct, NSSchema schema) {
        Model m;
        if (s.charAt(pos[0]) == '(') {
            pos[0]++;
            ComplexModel group = null;
            java.util.List<Model> items = new java.util.ArrayList<>();
            char sep = ',';
            // Items are read up to the closing parenthesis. The group's kind comes from the last
            // separator seen, and a group with no separator becomes a sequence. For example,
            // "(a|b)" gives a choice that occurs exactly once.
            while (pos[0] < s.length() && s.charAt(pos[0]) != ')') {
                items.add(particle(s, pos, ct, schema));
                if (pos[0] < s.length() && (s.charAt(pos[0]) == ',' || s.charAt(pos[0]) == '|')) {
                    sep = s.charAt(pos[0]);
                    pos[0]++;
                }
            }
            // This steps past the closing parenthesis, so a following ?, * or + applies to the
            // whole group.
            pos[0]++;
            group = sep == '|' ? Choice.createChoice(1, 1) : Sequence.createSequence(1, 1);
            for (Model item : items)
                group.addModel(item);
            m = group;
        } else {
            int start = pos[0];
            // A name runs until the next punctuation character, or until the end of the string.
            while (pos[0] < s.length() && "(),|?*+".indexOf(s.charAt(pos[0])) < 0)
                pos[0]++;
            m = element(s.substring(start, pos[0]), 1, 1, ct, schema);
        }
        if (pos[0] < s.length()) {
            char q = s.charAt(pos[0]);
            // '?' gives 0..1, '*' gives 0..-1, and '+' gives 1..-1, where -1 means unbounded. Any
            // other character leaves the particle at exactly once.
            if (q == '?' || q == '*' || q == '+') {
                m.setMinOccurs(q == '+' ? 1 : 0);
                m.setMaxOccurs(q == '?' ? 1 : -1);
                pos[0]++;
            }
        }
        return m;
    }

    private static Model element(String name, int min, int max, WmComplexType ct, NSSchema schema) {
        // Each occurrence adds its own reference to the type, even when the name repeats. The
        // returned model carries only the name.
        WmElementRef ref = new WmElementRef(QName.create(null, name));
        ref.setOwner(schema);
        ct.addElement(ref);
        return SimpleModel.createSimpleModel(QName.create(null, name), min, max);
    }
}
