/*
 * Checks one XML element tree against the global element declarations that SchemaRegistry finds in
 * a namespace, and collects the errors in a NodeWorkspace. validate looks up the root's
 * declaration and passes it to validateElement, which handles xsi:nil, simple content, attributes
 * and then the complex content model. The model's match calls back into retrieveElementDecl and
 * validateElement for each child, so the recursion runs through the content model. The namespace
 * and maximum errors must be set before validate, because it reads them when it starts.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Validates an XML element against the global element declarations of the schemas registered in
 * a namespace: its content against the declared type's content model, its attributes against the
 * declared attributes, and text against simple types.
 */
public class NodeValidator {

    /**
     * The XML Schema instance namespace, used to read xsi:nil and to exempt xsi attributes from
     * the undeclared-attribute check.
     */
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final ElementNode _root;
    private Namespace _ns;
    /**
     * Passed to NodeWorkspace, which only completes when the limit is above zero, so both -1 and 0
     * mean no limit.
     */
    private int _maxErrors = -1;
    private boolean _verbose;
    private Locale _locale = Locale.getDefault();

    public NodeValidator(ElementNode root) {
        _root = root;
    }

    public void setLocale(Locale locale) {
        _locale = locale;
    }

    public void setVerbose(boolean verbose) {
        _verbose = verbose;
    }

    /** The number of errors after which validation stops; -1 for no limit. */
    public void setMaximumErrors(int max) {
        _maxErrors = max;
    }

    public void setNamespace(Namespace ns) {
        _ns = ns;
    }

    /** Validates the element; the result holds isValid and the errors found. */
    public Values validate() {
        NodeWorkspace ws = new NodeWorkspace(_maxErrors);
        // The qualified name is built from the namespace URI and local name, the form
        // SchemaRegistry.find looks up.
        QName name = QName.create(_root.getNamespaceURI(), _root.getLocalName());
        WmElement decl = retrieveElementDecl(name);
        if (decl == null)
            ws.addError(pathOf(_root), "Element " + name + " is not declared");
        else
            validateElement(_root, decl, ws);
        Values v = new Values();
        v.put("isValid", Boolean.valueOf(ws.isValid()));
        v.put("errors", ws.getErrors());
        return v;
    }

    /** The global declaration of the element name; null when no registered schema has one. */
    WmElement retrieveElementDecl(QName name) {
        // Kind 1 asks for an element, and the null domain means only schemas registered without a
        // domain are searched.
        Object o = SchemaRegistry.find(_ns, name, 1, null);
        return o instanceof WmElement ? (WmElement) o : null;
    }

    String pathOf(ElementNode e) {
        StringBuilder sb = new StringBuilder();
        // Walks up to the root and prepends each local name, so child b of root a gives "/a/b".
        for (ElementNode n = e; n != null; n = n.getParent())
            sb.insert(0, "/" + n.getLocalName());
        return sb.toString();
    }

    void validateElement(ElementNode node, WmElement decl, NodeWorkspace ws) {
        // Once the error limit is reached, the whole subtree is skipped.
        if (ws.completed)
            return;
        String path = pathOf(node);
        if (decl == null) {
            ws.addError(path, "Element " + node.getLocalName() + " is not declared");
            return;
        }
        // Only the literal "true" counts as nil, and a nilled element's attributes and content are
        // not checked.
        if ("true".equals(node.getAttributeValue(XSI, "nil"))) {
            if (!decl.isNullable())
                ws.addError(path, "Element " + decl.getQName() + " is not nillable");
            return;
        }
        ContentType type = decl.getType();
        List<ElementNode> kids = node.getChildren();
        if (type instanceof SimpleType) {
            if (!kids.isEmpty())
                ws.addError(path, "Element " + decl.getQName() + " has a simple type and may not hold elements");
            else if (!type.validate(node.getText(), ws))
                ws.addError(path, "Value \"" + node.getText() + "\" is not valid for type " + ((SimpleType) type).getQName());
            // The fixed value is compared with the raw text even after a type error, so one
            // element can get two errors.
            if (decl.getFixedValue() != null && !decl.getFixedValue().equals(node.getText()))
                ws.addError(path, "Value \"" + node.getText() + "\" differs from the fixed value \"" + decl.getFixedValue() + "\"");
            return;
        }
        // Content types that are neither simple nor complex are not checked further.
        if (!(type instanceof WmComplexType))
            return;
        WmComplexType ct = (WmComplexType) type;
        if (ct.isAbstract())
            ws.addError(path, "Type " + ct.getQName() + " is abstract");
        validateAttributes(node, ct, ws, path);
        if (ct.hasSimpleType()) {
            if (!kids.isEmpty())
                ws.addError(path, "Element " + decl.getQName() + " has simple content and may not hold elements");
            else if (!ct.validate(node.getText(), ws))
                ws.addError(path, "Value \"" + node.getText() + "\" is not valid for type " + ct.getQName());
            return;
        }
        Model model = ct.getContentModel();
        // match returns the index after the last child it consumed, or a negative value on
        // failure; with no model, only an element without children matches. For example, if two of
        // three children match, end is 2 and the error names the third child.
        int end = model == null ? 0 : model.match(kids, 0, this, ws);
        if (end != kids.size()) {
            // A negative or out-of-range end names the last child, and an empty child list adds no
            // location.
            String at = end < 0 || end >= kids.size() ? (kids.isEmpty() ? "" : " after " + kids.get(kids.size() - 1).getLocalName())
                : " at " + kids.get(end).getLocalName();
            ws.addError(path, "Content of " + decl.getQName() + " does not match its type" + at);
        }
    }

    private void validateAttributes(ElementNode node, WmComplexType ct, NodeWorkspace ws, String path) {
        // Reserve is one set per thread, so it is cleared before use and again in finally, keeping
        // this element's names out of the next check.
        Reserve reserve = Reserve.current();
        reserve.clear();
        try {
            java.util.List<Attribute> attrs = node.getAttributes();
            // First pass: each declared attribute that is not a wildcard is looked up on the
            // element, and the loop keeps the last match because it does not break.
            for (Enumeration e = ct.attributes(); e.hasMoreElements();) {
                WmAttribute a = (WmAttribute) e.nextElement();
                if (a instanceof AnyAttribute)
                    continue;
                Attribute found = null;
                for (Attribute at : attrs) {
                    if (QName.create(at.getNamespaceUri(), at.getLocalNameWm()).equals(a.getQName()))
                        found = at;
                }
                if (found == null) {
                    if (a.isRequired())
                        ws.addError(path, "Attribute " + a.getQName() + " is required");
                    continue;
                }
                // Reserved names are skipped by the second pass, so a wildcard never takes an
                // attribute that was already declared.
                reserve.add(a.getQName());
                a.validate(found, ws, path);
            }
            // Second pass: each attribute that is neither reserved nor in the xsi namespace must
            // be taken by the first wildcard whose namespace rule accepts it.
            for (Attribute at : attrs) {
                QName n = QName.create(at.getNamespaceUri(), at.getLocalNameWm());
                if (reserve.contains(n) || XSI.equals(at.getNamespaceUri()))
                    continue;
                boolean taken = false;
                for (Enumeration e = ct.attributes(); e.hasMoreElements();) {
                    Object a = e.nextElement();
                    if (a instanceof AnyAttribute && ((AnyAttribute) a).equals(n, true)) {
                        ((AnyAttribute) a).validate(at, ws, path);
                        taken = true;
                        break;
                    }
                }
                if (!taken)
                    ws.addError(path, "Attribute " + n + " is not declared");
            }
        } finally {
            reserve.clear();
        }
    }
}
