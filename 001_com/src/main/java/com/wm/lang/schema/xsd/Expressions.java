/*
 * Reads schema documents in passes that share the workspace ws. Its maps are keyed "kind|qname":
 * declarations maps each key to the declaring node, declaredIn to its infoset, components to the
 * built component, and attrGroups holds the attribute groups. symbolize, and then redefine or
 * override, must run before prepare, and prepare before translate. This order matters because type
 * lookups read the declarations, and translate fills components that prepare made. The instance
 * keeps three pieces of state: building guards simple types and groups against cycles, filled lets
 * each complex type be filled only once, and typeNodes lets a base type be filled on demand.
 * Errors are reported through ws with the path of the offending node.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.All;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.Choice;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.Sequence;
import com.wm.lang.schema.SimpleModel;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Translates the elements of schema documents into schema components, in the compiler's passes:
 * {@link #symbolize} records the global declarations, {@link #redefine} and {@link #override}
 * put redefinitions in their place, {@link #prepare} makes the global components and attribute
 * groups, and {@link #translate} fills in types, content models and attributes. Types and groups
 * are built when first needed, so declarations may refer to each other in any order.
 */
class Expressions {

    /**
     * Names in this namespace resolve to built-in datatypes rather than to declarations in the
     * workspace.
     */
    static final String XS = "http://www.w3.org/2001/XMLSchema";
    /**
     * This stands for the absent namespace in wildcard namespace sets. It is used both for a
     * schema without a target namespace and for ##local.
     */
    private static final String UNQUALIFIED = "$$unqualified";

    /**
     * Holds keys of simple types and groups now being built. If adding a key fails, the lookup is
     * part of a cycle and yields null.
     */
    private final Set<String> building = new java.util.HashSet<>();
    /**
     * A complex type in this set is not filled again. This stops endless recursion through
     * derivation and keeps attributes and elements from being added twice.
     */
    private final Set<WmComplexType> filled = new java.util.HashSet<>();
    /**
     * Links each global complex type to its declaring node, so that a derived type can fill its
     * base before it reads the base's content and attributes.
     */
    private final Map<WmComplexType, ElementNode> typeNodes = new LinkedHashMap<>();

    private Expressions() {
    }

    static Expressions create() {
        return new Expressions();
    }

    // ------------------------------------------------------------------ passes

    void symbolize(ElementNode schema, XSDWorkspace ws, Object context) {
        SchemaInfoset sis = ws.current();
        // The root must be a schema element in an XML Schema namespace. Otherwise one error is
        // reported and nothing is recorded.
        if (!isXs(schema) || !"schema".equals(schema.getLocalName())) {
            error(ws, schema, XSDCompilerMessageBundle.MESSAGE_NOT_A_SCHEMA, schema.getLocalName());
            return;
        }
        for (ElementNode c : schema.getChildren()) {
            String kind = kind(c);
            String name = c.getAttributeValue(null, "name");
            // Children that are not declarations, such as import or annotation, are skipped, and
            // so are declarations without a name.
            if (kind == null || name == null)
                continue;
            String key = key(kind, QName.create(sis.getTargetNamespace(), name));
            // A duplicate is reported only when it comes from a different infoset. In every case
            // the later declaration replaces the earlier one.
            if (ws.declarations.containsKey(key) && ws.declaredIn.get(key) != sis)
                error(ws, c, XSDCompilerMessageBundle.MESSAGE_DUPLICATE, kind + " " + QName.create(sis.getTargetNamespace(), name));
            ws.declarations.put(key, c);
            ws.declaredIn.put(key, sis);
        }
    }

    void redefine(ElementNode schema, XSDWorkspace ws, Object context) {
        replace(schema, ws, "redefine");
    }

    void override(ElementNode schema, XSDWorkspace ws, Object context) {
        replace(schema, ws, "override");
    }

    /** Documents that others redefine keep their names; the redefinitions take their place. */
    void rename(ElementNode schema, XSDWorkspace ws, Object context) {
    }

    /**
     * Children of redefine or override elements replace the declaration of the same kind and name
     * without any duplicate check. This has to run after the redefined document is symbolized,
     * because a later symbolize would put the originals back.
     */
    private void replace(ElementNode schema, XSDWorkspace ws, String how) {
        SchemaInfoset sis = ws.current();
        for (ElementNode r : schema.getChildren()) {
            if (!how.equals(r.getLocalName()))
                continue;
            for (ElementNode c : r.getChildren()) {
                String kind = kind(c);
                String name = c.getAttributeValue(null, "name");
                if (kind == null || name == null)
                    continue;
                String key = key(kind, QName.create(sis.getTargetNamespace(), name));
                ws.declarations.put(key, c);
                ws.declaredIn.put(key, sis);
            }
        }
    }

    void prepare(ElementNode schema, XSDWorkspace ws, Object a, Object b) {
        SchemaInfoset sis = ws.current();
        NSSchema s = ws.currentSchema();
        String tns = sis.getTargetNamespace();
        // topLevel also lists the children of redefine and override, so redefined components are
        // made here too.
        for (ElementNode c : topLevel(schema)) {
            String name = c.getAttributeValue(null, "name");
            if (name == null)
                continue;
            QName q = QName.create(tns, name);
            try {
                switch (c.getLocalName()) {
                    // Elements, attributes and complex types are made empty here, and translate
                    // fills them in later. Simple types are not made here; namedSimpleType builds
                    // them when they are first needed.
                    case "element": {
                        WmElement e = WmElement.create(name);
                        e.setOwner(s);
                        s.put(e);
                        ws.components.put(key("element", q), e);
                        break;
                    }
                    case "attribute": {
                        WmAttribute at = WmAttribute.create(name);
                        at.setOwner(s);
                        s.put(at);
                        ws.components.put(key("attribute", q), at);
                        break;
                    }
                    case "complexType": {
                        WmComplexType ct = WmComplexType.create(name);
                        ct.setOwner(s);
                        s.put(ct);
                        ws.components.put(key("type", q), ct);
                        typeNodes.put(ct, c);
                        break;
                    }
                    case "attributeGroup": {
                        // The group's own attributes and its references are stored now, and
                        // references are resolved only when a type uses the group. A group
                        // referred to earlier already has an entry, and that same object is filled
                        // here.
                        AttributeGroup g = attributeGroup(ws, q);
                        for (ElementNode k : c.getChildren())
                            addAttribute(ws, s, k, g.attributes, g.references);
                        break;
                    }
                    default:
                        break;
                }
            } catch (TNSException e) {
                error(ws, c, XSDCompilerMessageBundle.MESSAGE_INVALID, e.getMessage());
            }
        }
    }

    void translate(ElementNode schema, XSDWorkspace ws, Object a, Object b) {
        SchemaInfoset sis = ws.current();
        NSSchema s = ws.currentSchema();
        String tns = sis.getTargetNamespace();
        for (ElementNode c : topLevel(schema)) {
            String name = c.getAttributeValue(null, "name");
            if (name == null)
                continue;
            QName q = QName.create(tns, name);
            switch (c.getLocalName()) {
                case "element":
                    // The component may be null if prepare failed for it, and each fill method
                    // returns at once on null.
                    fillElement(ws, s, (WmElement) ws.components.get(key("element", q)), c);
                    break;
                case "attribute":
                    fillAttribute(ws, s, (WmAttribute) ws.components.get(key("attribute", q)), c);
                    break;
                case "complexType":
                    fillComplexType(ws, s, (WmComplexType) ws.components.get(key("type", q)), c);
                    break;
                case "simpleType":
                    // This builds the type unless an earlier reference has already built and
                    // cached it.
                    namedSimpleType(ws, q);
                    break;
                default:
                    break;
            }
        }
    }

    // ---------------------------------------------------------------- elements

    private void fillElement(XSDWorkspace ws, NSSchema s, WmElement e, ElementNode n) {
        if (e == null)
            return;
        String type = n.getAttributeValue(null, "type");
        ContentType ct = null;
        if (type != null) {
            // A type attribute takes precedence over inline type children. Among several inline
            // children, the last one wins.
            ct = typeRef(ws, s, n, n.resolveQName(type));
        } else {
            for (ElementNode k : n.getChildren()) {
                if ("complexType".equals(k.getLocalName())) {
                    WmComplexType anon = WmComplexType.create(null);
                    anon.setOwner(s);
                    fillComplexType(ws, s, anon, k);
                    ct = anon;
                } else if ("simpleType".equals(k.getLocalName())) {
                    ct = buildSimple(ws, s, k, null, null);
                }
            }
        }
        // An element with no type, or with a type that could not be resolved, gets an unbound
        // reference to anyType.
        if (ct == null)
            ct = new WmComplexTypeRef(QName.create(XS, "anyType"));
        e.setType(ct);
        // Only the exact string "true" sets these flags, and a missing attribute leaves them
        // false.
        e.setNullable("true".equals(n.getAttributeValue(null, "nillable")));
        e.setAbstract("true".equals(n.getAttributeValue(null, "abstract")));
        e.setDefaultValue(n.getAttributeValue(null, "default"));
        e.setFixedValue(n.getAttributeValue(null, "fixed"));
        String subs = n.getAttributeValue(null, "substitutionGroup");
        // Each whitespace-separated head name is resolved against the element's own namespace
        // prefixes.
        if (subs != null)
            for (String h : subs.trim().split("\\s+"))
                e.addSubstitutableFor(n.resolveQName(h));
    }

    /** The content type a type name stands for: a built-in simple type, or a reference. */
    private ContentType typeRef(XSDWorkspace ws, NSSchema s, ElementNode at, QName q) {
        // A built-in name becomes a datatype, except anyType, which stays a complex type
        // reference. An unknown built-in name reports an error and yields null.
        if (XS.equals(q.getNamespace())) {
            if ("anyType".equals(q.getNCName()))
                return new WmComplexTypeRef(q);
            try {
                return Datatype.create(q.getNCName());
            } catch (NSException e) {
                error(ws, at, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_TYPE, q.toString());
                return null;
            }
        }
        // For a local complexType, the target is the component prepare made. For a simple type,
        // the target is built now, and it may be null during a cycle.
        ElementNode decl = ws.declarations.get(key("type", q));
        if (decl != null) {
            if ("complexType".equals(decl.getLocalName())) {
                WmComplexTypeRef r = new WmComplexTypeRef(q);
                r.setOwner(s);
                r.setTarget((WmComplexType) ws.components.get(key("type", q)));
                return r;
            }
            DatatypeRef r = new DatatypeRef(q);
            r.setOwner(s);
            r.setTarget(namedSimpleType(ws, q));
            return r;
        }
        // If the name is not declared locally, schemas already in the namespace are searched, with
        // complex types checked before simple ones.
        Object external = external(ws, q);
        if (external instanceof WmComplexType) {
            WmComplexTypeRef r = new WmComplexTypeRef(q);
            r.setOwner(s);
            r.setTarget((WmComplexType) external);
            return r;
        }
        if (external instanceof SimpleType) {
            DatatypeRef r = new DatatypeRef(q);
            r.setOwner(s);
            r.setTarget((SimpleType) external);
            return r;
        }
        // Returning null lets callers fall back; fillElement, for example, then uses anyType.
        error(ws, at, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_TYPE, q.toString());
        return null;
    }

    /** A type defined by a schema node already in the namespace; null when there is none. */
    private Object external(XSDWorkspace ws, QName q) {
        if (ws.ns == null)
            return null;
        // The registry gives the schema node names for the target namespace within
        // ws.schemaDomain. The first of them that defines the local name wins.
        NSName[] names = SchemaRegistry.resolve(q.getNamespace(), ws.schemaDomain);
        for (int i = 0; names != null && i < names.length; i++) {
            NSNode n = ws.ns.getNode(names[i]);
            if (n instanceof Schema && ((Schema) n).getType(q.getNCName()) != null)
                return ((Schema) n).getType(q.getNCName());
        }
        return null;
    }

    // --------------------------------------------------------------- simple types

    /** The named simple type, built once from its declaration and put into its schema node. */
    private SimpleType namedSimpleType(XSDWorkspace ws, QName q) {
        String key = key("type", q);
        Object done = ws.components.get(key);
        // A cached result is returned, so each named simple type is built at most once per
        // workspace.
        if (done instanceof SimpleType)
            return (SimpleType) done;
        ElementNode decl = ws.declarations.get(key);
        // This yields null when the name is undeclared, when it names a complex type, or when the
        // type is already being built, as happens with a type that restricts itself.
        if (decl == null || !"simpleType".equals(decl.getLocalName()) || !building.add(key))
            return null;
        try {
            // The owning schema is looked up by namespace. If there is none, the type is still
            // cached but is not put into any schema node.
            NSSchema owner = (NSSchema) ws.uriSchemaPairs.get(XSDWorkspace.key(q.getNamespace()));
            SimpleType st = buildSimple(ws, owner, decl, q.getNCName(), q.getNamespace());
            if (st != null) {
                st.setOwner(owner);
                ws.components.put(key, st);
                if (owner != null)
                    owner.put(st);
            }
            return st;
        } catch (TNSException e) {
            error(ws, decl, XSDCompilerMessageBundle.MESSAGE_INVALID, e.getMessage());
            return null;
        } finally {
            // The key is removed even after an exception, so later lookups of the same type are
            // not mistaken for a cycle.
            building.remove(key);
        }
    }

    /** The simple type a base or item name stands for, as a datatype. */
    private Datatype simpleBase(XSDWorkspace ws, ElementNode at, QName q) {
        if (XS.equals(q.getNamespace())) {
            try {
                return Datatype.create(q.getNCName());
            } catch (NSException e) {
                error(ws, at, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_TYPE, q.toString());
                return null;
            }
        }
        // A name declared in this workspace is tried before schemas already in the namespace.
        SimpleType st = namedSimpleType(ws, q);
        if (st == null) {
            Object ext = external(ws, q);
            st = ext instanceof SimpleType ? (SimpleType) ext : null;
        }
        // References are unwrapped, link by link, down to the datatype they stand for.
        while (st instanceof DatatypeRef)
            st = ((DatatypeRef) st).getDataTypeRef();
        if (st instanceof Datatype)
            return (Datatype) st;
        // A complex type can serve as a simple base through its text datatype, but only once that
        // text type has been set by filling it.
        Object ct = ws.components.get(key("type", q));
        if (ct instanceof WmComplexType && ((WmComplexType) ct).getSimpleType() instanceof Datatype)
            return (Datatype) ((WmComplexType) ct).getSimpleType();
        error(ws, at, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_TYPE, q.toString());
        return null;
    }

    private Datatype buildSimple(XSDWorkspace ws, NSSchema s, ElementNode node, String name, String tns) {
        // The first restriction, list or union child decides the result. Other children, such as
        // annotation, are passed over.
        for (ElementNode k : node.getChildren()) {
            switch (k.getLocalName()) {
                case "restriction":
                    return restrict(ws, s, k, name, tns);
                case "list": {
                    String it = k.getAttributeValue(null, "itemType");
                    // An inline simpleType child replaces any itemType attribute.
                    Datatype item = it == null ? null : simpleBase(ws, k, k.resolveQName(it));
                    for (ElementNode inner : k.getChildren())
                        if ("simpleType".equals(inner.getLocalName()))
                            item = buildSimple(ws, s, inner, null, null);
                    // A list is based on string, with whitespace code "1", the same code restrict
                    // uses for collapse. WmList.checkItems splits on single spaces, which relies
                    // on the value being collapsed.
                    Datatype d = WmList.create(name, tns, simpleBase(ws, k, QName.create(XS, "string")), item);
                    d.setConstraints(new Constraint[] { Constraint.create(Constraint.WHITESPACE, new String[] { "1" }, true) });
                    return d;
                }
                case "union": {
                    // memberTypes come first, then inline types, in document order. An unresolved
                    // name adds a null member, which WmUnion skips.
                    List<Datatype> members = new ArrayList<>();
                    String m = k.getAttributeValue(null, "memberTypes");
                    if (m != null)
                        for (String t : m.trim().split("\\s+"))
                            members.add(simpleBase(ws, k, k.resolveQName(t)));
                    for (ElementNode inner : k.getChildren())
                        if ("simpleType".equals(inner.getLocalName()))
                            members.add(buildSimple(ws, s, inner, null, null));
                    return WmUnion.create(name, tns, members.toArray(new Datatype[0]));
                }
                default:
                    break;
            }
        }
        // A simpleType with no derivation child becomes a plain derivation of string.
        return Datatype.derive(name, tns, simpleBase(ws, node, QName.create(XS, "string")));
    }

    /** A restriction of a simple base with the facets of the node. */
    private Datatype restrict(XSDWorkspace ws, NSSchema s, ElementNode r, String name, String tns) {
        // An inline simpleType replaces the base attribute. With neither of them, the result is
        // null.
        Datatype base = null;
        String b = r.getAttributeValue(null, "base");
        if (b != null)
            base = simpleBase(ws, r, r.resolveQName(b));
        for (ElementNode k : r.getChildren())
            if ("simpleType".equals(k.getLocalName()))
                base = buildSimple(ws, s, k, null, null);
        if (base == null)
            return null;
        Datatype d = Datatype.derive(name, tns, base);
        // Facets are grouped by element name in document order, so repeated facets share one list.
        // For example, enumeration a followed by enumeration b gives {enumeration: [a, b]}.
        Map<String, List<String>> facets = new LinkedHashMap<>();
        for (ElementNode k : r.getChildren()) {
            String v = k.getAttributeValue(null, "value");
            // Children without a value attribute, such as an inline simpleType or an annotation,
            // are not facets.
            if (v == null)
                continue;
            if ("whiteSpace".equals(k.getLocalName()))
                v = "collapse".equals(v) ? "1" : "replace".equals(v) ? "2" : "3";
            facets.computeIfAbsent(k.getLocalName(), x -> new ArrayList<>()).add(v);
        }
        List<Constraint> cs = new ArrayList<>();
        for (Map.Entry<String, List<String>> f : facets.entrySet()) {
            Constraint c = Constraint.create(f.getKey(), f.getValue().toArray(new String[0]), false, null, null);
            // Facets for which Constraint.create returns null are dropped.
            if (c != null)
                cs.add(c);
        }
        // Without any facets, the derived type keeps no constraints of its own.
        if (!cs.isEmpty())
            d.setConstraints(cs.toArray(new Constraint[0]));
        return d;
    }

    // -------------------------------------------------------------- complex types

    private void fillComplexType(XSDWorkspace ws, NSSchema s, WmComplexType ct, ElementNode n) {
        // filled.add returns false when the type was filled before, so the second call does
        // nothing.
        if (ct == null || !filled.add(ct))
            return;
        boolean mixed = "true".equals(n.getAttributeValue(null, "mixed"));
        ct.setAbstract("true".equals(n.getAttributeValue(null, "abstract")));
        Model model = null;
        for (ElementNode c : n.getChildren()) {
            switch (c.getLocalName()) {
                case "sequence":
                case "choice":
                case "all":
                case "group":
                    // With several particle children, the last one becomes the model.
                    model = particle(ws, s, ct, c);
                    break;
                case "attribute":
                case "attributeGroup":
                case "anyAttribute":
                    addAttribute(ws, s, c, ct);
                    break;
                case "simpleContent":
                    simpleContent(ws, s, ct, c);
                    break;
                case "complexContent":
                    // mixed="true" on complexContent makes the type mixed, just as it does on the
                    // complexType itself.
                    if ("true".equals(c.getAttributeValue(null, "mixed")))
                        mixed = true;
                    model = complexContent(ws, s, ct, c);
                    break;
                case "openContent":
                case "assert":
                    // XML Schema 1.1 openContent and assert only produce a warning, and the
                    // content is not used.
                    ws.addWarning(null, Expression.getSourceForNode(c), "XSDC-082", new LocalizedMessage(XSDCompilerMessageBundle.class,
                        XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "", c.getLocalName()));
                    break;
                default:
                    break;
            }
        }
        // A type without a particle gets empty content, so a mixed type with text only becomes
        // Mixed around Empty.
        if (model == null)
            model = Empty.createEmpty();
        if (mixed)
            model = Mixed.createMixed(model);
        ct.setContentModel(model);
    }

    private void simpleContent(XSDWorkspace ws, NSSchema s, WmComplexType ct, ElementNode sc) {
        for (ElementNode d : sc.getChildren()) {
            if (!"extension".equals(d.getLocalName()) && !"restriction".equals(d.getLocalName()))
                continue;
            // The base name is recorded even when it cannot be resolved.
            QName base = d.resolveQName(d.getAttributeValue(null, "base"));
            ct.setBase(base);
            WmComplexType baseType = complexBase(ws, s, d, base);
            Datatype text;
            if (baseType != null) {
                // The base's attributes are copied, except, for a restriction, those it marks as
                // prohibited.
                copyAttributes(baseType, ct, d);
                text = baseType.getSimpleType() instanceof Datatype ? (Datatype) baseType.getSimpleType() : null;
                // restrict resolves the same base name through simpleBase, which gives the complex
                // base's text type. The facets are applied to that type, and if restrict yields
                // null, the base's text type is kept.
                if ("restriction".equals(d.getLocalName()) && text != null) {
                    Datatype r = restrict(ws, s, d, null, null);
                    text = r != null ? r : text;
                }
            } else {
                // For a simple base, an extension uses the base type as it is, while a restriction
                // derives from it with the node's facets.
                text = "restriction".equals(d.getLocalName()) ? restrict(ws, s, d, null, null) : simpleBase(ws, d, base);
            }
            ct.setSimpleType(text);
            // The derivation's own attributes are added after the inherited ones.
            for (ElementNode k : d.getChildren())
                addAttribute(ws, s, k, ct);
        }
    }

    private Model complexContent(XSDWorkspace ws, NSSchema s, WmComplexType ct, ElementNode cc) {
        for (ElementNode d : cc.getChildren()) {
            boolean ext = "extension".equals(d.getLocalName());
            if (!ext && !"restriction".equals(d.getLocalName()))
                continue;
            QName base = d.resolveQName(d.getAttributeValue(null, "base"));
            ct.setBase(base);
            WmComplexType baseType = complexBase(ws, s, d, base);
            Model own = null;
            for (ElementNode k : d.getChildren()) {
                String kn = k.getLocalName();
                // With several particle children, the last one is the derived type's own model.
                if (kn.equals("sequence") || kn.equals("choice") || kn.equals("all") || kn.equals("group"))
                    own = particle(ws, s, ct, k);
            }
            if (baseType != null)
                copyAttributes(baseType, ct, d);
            for (ElementNode k : d.getChildren())
                addAttribute(ws, s, k, ct);
            // A restriction, or an extension whose base cannot be resolved, uses only its own
            // particle, and no base content is merged in.
            if (!ext || baseType == null)
                return own;
            Model inherited = baseType.getContentModel();
            // A mixed wrapper is removed, so that only the base's particle is copied.
            if (inherited instanceof Mixed)
                inherited = ((Mixed) inherited).first();
            if (inherited == null || inherited instanceof Empty)
                return own;
            // The base's element declarations are added to the derived type, so the elements named
            // in the copied model are known to it.
            for (Enumeration e = baseType.elementDeclarations(); e.hasMoreElements();)
                ct.addElement((WmElement) e.nextElement());
            // The inherited model is rebuilt from its data form with ct as owner, instead of
            // sharing the base's model object.
            Model copy = Model.create(inherited.getIData(), ct);
            if (own == null)
                return copy;
            // An extension's content is a sequence, occurring once, of the base content followed
            // by its own particle.
            Sequence seq = Sequence.createSequence(1, 1);
            seq.addModel(copy);
            seq.addModel(own);
            return seq;
        }
        // complexContent without an extension or restriction child gives no model, and
        // fillComplexType then uses empty content.
        return null;
    }

    /** The complex type a derivation names, filled in first; null for a simple type. */
    private WmComplexType complexBase(XSDWorkspace ws, NSSchema s, ElementNode at, QName q) {
        // Built-in bases, anyType among them, and missing base names never count as a complex
        // base.
        if (q == null || XS.equals(q.getNamespace()))
            return null;
        Object o = ws.components.get(key("type", q));
        if (o instanceof WmComplexType) {
            WmComplexType t = (WmComplexType) o;
            ElementNode node = typeNodes.get(t);
            // A derivation nested inside its base's own declaration is treated as having no
            // complex base.
            if (node != null && isInside(at, node))
                return null;
            if (node != null)
                fillComplexType(ws, (NSSchema) t.getOwner(), t, node);
            return t;
        }
        Object ext = external(ws, q);
        return ext instanceof WmComplexType ? (WmComplexType) ext : null;
    }

    private static boolean isInside(ElementNode n, ElementNode ancestor) {
        // The walk starts at n itself, so a node counts as being inside itself.
        for (ElementNode p = n; p != null; p = p.getParent())
            if (p.equals(ancestor))
                return true;
        return false;
    }

    private static void copyAttributes(WmComplexType from, WmComplexType to, ElementNode d) {
        for (Enumeration e = from.attributes(); e.hasMoreElements();) {
            WmAttribute a = (WmAttribute) e.nextElement();
            if (!prohibited(d, a))
                to.addAttribute(a);
        }
    }

    private static boolean prohibited(ElementNode d, WmAttribute a) {
        // Only a restriction can prohibit inherited attributes; an extension copies them all.
        if (!"restriction".equals(d.getLocalName()))
            return false;
        for (ElementNode k : d.getChildren()) {
            if (!"attribute".equals(k.getLocalName()) || !"prohibited".equals(k.getAttributeValue(null, "use")))
                continue;
            String ref = k.getAttributeValue(null, "ref");
            // Matching is by local name only. For example, ref="p:lang" prohibits any inherited
            // attribute named lang, whatever its namespace.
            String n = ref != null ? k.resolveQName(ref).getNCName() : k.getAttributeValue(null, "name");
            if (n != null && n.equals(a.getName()))
                return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- particles

    private Model particle(XSDWorkspace ws, NSSchema s, WmComplexType ct, ElementNode p) {
        // Both occurrence bounds default to 1, and "unbounded" becomes -1.
        int min = occurs(p.getAttributeValue(null, "minOccurs"), 1);
        int max = occurs(p.getAttributeValue(null, "maxOccurs"), 1);
        switch (p.getLocalName()) {
            case "element":
                return elementParticle(ws, s, ct, p, min, max);
            case "sequence":
            case "choice":
            case "all": {
                ComplexModel group = p.getLocalName().equals("sequence") ? Sequence.createSequence(min, max)
                    : p.getLocalName().equals("choice") ? Choice.createChoice(min, max) : All.createAll(min, max);
                for (ElementNode k : p.getChildren()) {
                    Model m = particle(ws, s, ct, k);
                    // Children that yield no model, such as annotation or an unresolved group, are
                    // left out of the group.
                    if (m != null)
                        group.addModel(m);
                }
                return group;
            }
            case "group": {
                QName ref = p.resolveQName(p.getAttributeValue(null, "ref"));
                ElementNode def = ref == null ? null : ws.declarations.get(key("group", ref));
                // A missing definition and a group that refers to itself while being built are
                // both reported as an unresolved group.
                if (def == null || !building.add("group|" + ref)) {
                    error(ws, p, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_GROUP, String.valueOf(ref));
                    return null;
                }
                try {
                    // Only the first model in the definition is used, and the reference's bounds
                    // replace that model's own bounds. For example, maxOccurs="3" on the reference
                    // gives the inner sequence 1..3.
                    for (ElementNode k : def.getChildren()) {
                        Model m = particle(ws, s, ct, k);
                        if (m != null) {
                            m.setMinOccurs(min);
                            m.setMaxOccurs(max);
                            return m;
                        }
                    }
                    return null;
                } finally {
                    building.remove("group|" + ref);
                }
            }
            case "any": {
                // wildcard sets the namespace and processing settings, and the reference's
                // occurrence bounds are applied afterwards.
                Any any = Any.createAny(0, null, 0, null);
                wildcard(ws, p, any);
                any.setMinOccurs(min);
                any.setMaxOccurs(max);
                return any;
            }
            default:
                return null;
        }
    }

    private Model elementParticle(XSDWorkspace ws, NSSchema s, WmComplexType ct, ElementNode p, int min, int max) {
        String ref = p.getAttributeValue(null, "ref");
        if (ref != null) {
            QName q = p.resolveQName(ref);
            WmElementRef r = new WmElementRef(q);
            r.setOwner(s);
            Object target = ws.components.get(key("element", q));
            // An error is raised only when the element is neither built, nor declared, nor found
            // in the namespace. A declared element whose component failed gets no error here.
            if (target == null && !ws.declarations.containsKey(key("element", q)) && findExternalElement(ws, q) == null)
                error(ws, p, XSDCompilerMessageBundle.MESSAGE_UNRESOLVED_ELEMENT, q.toString());
            r.setTarget(target instanceof WmElement ? (WmElement) target : findExternalElement(ws, q));
            // The reference is added to the type's element list, and the returned model holds only
            // the name.
            ct.addElement(r);
            return SimpleModel.createSimpleModel(q, min, max);
        }
        String name = p.getAttributeValue(null, "name");
        WmElement e = WmElement.create(name);
        e.setOwner(s);
        String form = p.getAttributeValue(null, "form");
        // A form attribute overrides the schema's elementFormDefault. An unqualified local element
        // gets the empty namespace before its QName is read below.
        boolean qualified = form != null ? "qualified".equals(form) : ws.current().getElementFormDefaultQualified();
        if (!qualified)
            e.setNamespace("");
        fillElement(ws, s, e, p);
        ct.addElement(e);
        return SimpleModel.createSimpleModel(e.getQName(), min, max);
    }

    private WmElement findExternalElement(XSDWorkspace ws, QName q) {
        if (ws.ns == null)
            return null;
        // This follows the same lookup as external, but for elements: the first schema in the
        // namespace that defines the local name wins.
        NSName[] names = SchemaRegistry.resolve(q.getNamespace(), ws.schemaDomain);
        for (int i = 0; names != null && i < names.length; i++) {
            NSNode n = ws.ns.getNode(names[i]);
            if (n instanceof Schema && ((Schema) n).getElement(q.getNCName()) != null)
                return ((Schema) n).getElement(q.getNCName());
        }
        return null;
    }

    private void wildcard(XSDWorkspace ws, ElementNode p, Any any) {
        String tns = ws.current().getTargetNamespace();
        String ns = p.getAttributeValue(null, "namespace");
        HashSet uris = null;
        int qualifier = 0;
        // For example, namespace="##targetNamespace ##local" in a schema with target namespace
        // urn:x gives qualifier 2 with {urn:x, $$unqualified}. Both ##any and a missing attribute
        // leave qualifier 0 and no set.
        if ("##other".equals(ns)) {
            qualifier = 1;
            uris = new HashSet();
            uris.add(tns == null ? UNQUALIFIED : tns);
            uris.add(UNQUALIFIED);
        } else if (ns != null && !"##any".equals(ns)) {
            qualifier = 2;
            uris = new HashSet();
            for (String u : ns.trim().split("\\s+")) {
                if ("##targetNamespace".equals(u))
                    uris.add(tns == null ? UNQUALIFIED : tns);
                else if ("##local".equals(u))
                    uris.add(UNQUALIFIED);
                else
                    uris.add(u);
            }
        }
        String pc = p.getAttributeValue(null, "processContents");
        // skip maps to 1 and lax to 2; strict, a missing value, or any other value maps to 0.
        int process = "skip".equals(pc) ? 1 : "lax".equals(pc) ? 2 : 0;
        HashSet qnames = null;
        String not = p.getAttributeValue(null, "notQName");
        if (not != null) {
            qnames = new HashSet();
            for (String n : not.trim().split("\\s+"))
                qnames.add("##defined".equals(n) ? Any.QN_DEFINED : "##definedSibling".equals(n) ? Any.QN_SIBLING : p.resolveQName(n));
        }
        // notNamespace only produces a warning, and the wildcard is built without it.
        if (p.getAttributeValue(null, "notNamespace") != null)
            ws.addWarning(null, Expression.getSourceForNode(p), "XSDC-082", new LocalizedMessage(XSDCompilerMessageBundle.class,
                XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "", "notNamespace"));
        Any made = Any.createAny(qualifier, uris, process, qnames);
        // The caller's wildcard takes over the data of the newly built one, which is how these
        // settings reach it.
        any.setIData(made.getIData());
    }

    // --------------------------------------------------------------- attributes

    private void addAttribute(XSDWorkspace ws, NSSchema s, ElementNode c, WmComplexType ct) {
        // Direct attributes come first. Referenced groups are resolved afterwards, and their
        // attributes are appended after the direct ones.
        List<WmAttribute> list = new ArrayList<>();
        List<AttributeGroup> groups = new ArrayList<>();
        addAttribute(ws, s, c, list, groups);
        for (AttributeGroup g : groups) {
            g.resolveReferences();
            list.addAll(g.attributes);
        }
        for (WmAttribute a : list)
            ct.addAttribute(a);
    }

    private void addAttribute(XSDWorkspace ws, NSSchema s, ElementNode c, List<WmAttribute> into, List<AttributeGroup> groups) {
        switch (c.getLocalName()) {
            case "attribute": {
                // A prohibited attribute is left out here. copyAttributes and prohibited handle it
                // when a restriction copies its base's attributes.
                if ("prohibited".equals(c.getAttributeValue(null, "use")))
                    return;
                boolean required = "required".equals(c.getAttributeValue(null, "use"));
                String ref = c.getAttributeValue(null, "ref");
                if (ref != null) {
                    QName q = c.resolveQName(ref);
                    WmAttributeRef r = new WmAttributeRef(q);
                    r.setOwner(s);
                    Object target = ws.components.get(key("attribute", q));
                    // Only attributes built in this workspace can become the target; for any other
                    // name the reference stays unbound.
                    r.setTarget(target instanceof WmAttribute ? (WmAttribute) target : null);
                    r.setRequired(required);
                    into.add(r);
                    return;
                }
                WmAttribute a = WmAttribute.create(c.getAttributeValue(null, "name"));
                a.setOwner(s);
                String form = c.getAttributeValue(null, "form");
                // A form attribute overrides attributeFormDefault. An unqualified attribute gets
                // the empty namespace.
                boolean qualified = form != null ? "qualified".equals(form) : ws.current().getAttributeFormDefaultQualified();
                if (!qualified)
                    a.setNamespace("");
                fillAttribute(ws, s, a, c);
                a.setRequired(required);
                into.add(a);
                return;
            }
            case "attributeGroup": {
                QName q = c.resolveQName(c.getAttributeValue(null, "ref"));
                // If the group has not been prepared yet, an empty placeholder is made, and
                // prepare fills that same object later.
                if (q != null)
                    groups.add(attributeGroup(ws, q));
                return;
            }
            case "anyAttribute": {
                AnyAttribute aa = new AnyAttribute();
                aa.setOwner(s);
                Any any = Any.createAny(0, null, 0, null);
                wildcard(ws, c, any);
                aa.setModel(any);
                into.add(aa);
                return;
            }
            default:
                return;
        }
    }

    private void fillAttribute(XSDWorkspace ws, NSSchema s, WmAttribute a, ElementNode n) {
        if (a == null)
            return;
        String type = n.getAttributeValue(null, "type");
        SimpleType st = null;
        if (type != null) {
            // A named type must be simple. A complex type is reported as an error and leaves the
            // attribute untyped.
            ContentType ct = typeRef(ws, s, n, n.resolveQName(type));
            if (ct instanceof SimpleType)
                st = (SimpleType) ct;
            else if (ct != null)
                error(ws, n, XSDCompilerMessageBundle.MESSAGE_INVALID, "The type of attribute " + a.getName() + " is not a simple type");
        } else {
            // With several inline simpleType children, the last one wins.
            for (ElementNode k : n.getChildren())
                if ("simpleType".equals(k.getLocalName()))
                    st = buildSimple(ws, s, k, null, null);
        }
        a.setType(st);
        a.setDefaultValue(n.getAttributeValue(null, "default"));
        a.setFixedValue(n.getAttributeValue(null, "fixed"));
    }

    private static AttributeGroup attributeGroup(XSDWorkspace ws, QName q) {
        // There is one shared group object per name, keyed by the QName's string form, for the
        // whole workspace.
        AttributeGroup g = (AttributeGroup) ws.attrGroups.get(q.toString());
        if (g == null) {
            g = new AttributeGroup(q);
            ws.attrGroups.put(q.toString(), g);
        }
        return g;
    }

    // ------------------------------------------------------------------ helpers

    private static List<ElementNode> topLevel(ElementNode schema) {
        List<ElementNode> list = new ArrayList<>();
        for (ElementNode c : schema.getChildren()) {
            // The children of redefine and override take the place of their wrapper, in document
            // order.
            if ("redefine".equals(c.getLocalName()) || "override".equals(c.getLocalName()))
                list.addAll(c.getChildren());
            else
                list.add(c);
        }
        return list;
    }

    private static boolean isXs(ElementNode n) {
        // Both the current XML Schema namespace and the older draft namespace are accepted as
        // schema markup.
        return XS.equals(n.getNamespaceURI()) || "http://www.w3.org/2000/10/XMLSchema".equals(n.getNamespaceURI());
    }

    private static String kind(ElementNode c) {
        switch (c.getLocalName()) {
            case "element": return "element";
            case "attribute": return "attribute";
            case "complexType":
            // complexType and simpleType share the kind "type", so one name cannot be used for
            // both in the same namespace.
            case "simpleType": return "type";
            case "group": return "group";
            case "attributeGroup": return "attributeGroup";
            default: return null;
        }
    }

    static String key(String kind, QName q) {
        // The kind prefix keeps an element, an attribute and a type of the same name under
        // separate keys.
        return kind + "|" + q;
    }

    private static int occurs(String v, int def) {
        if (v == null)
            return def;
        if ("unbounded".equals(v))
            return -1;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void error(XSDWorkspace ws, ElementNode at, String key, String arg) {
        // The message key is used both as the error code and as the bundle key, and the node's
        // path says where the error is.
        ws.addError(null, Expression.getSourceForNode(at), key, new LocalizedMessage(XSDCompilerMessageBundle.class, key, "", arg));
    }
}
