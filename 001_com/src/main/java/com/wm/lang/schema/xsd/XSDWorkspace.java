package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.TNSException;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The state of one compilation of schema documents: where the schema nodes go, the schema node
 * made for each target namespace, the global declarations found, the document being worked on,
 * and the errors and warnings.
 */
class XSDWorkspace {

    static final String NO_NAMESPACE = "$$NULL";

    Namespace ns;
    NSPackage pkg;
    /** The name of the schema node, or (for document types) of their folder. */
    NSName b2bQName;
    boolean createTransientSchemas;
    boolean verbose;
    boolean returnSchemas;
    Locale locale;
    String schemaDomain;
    boolean isXmlData;
    boolean failedFolderReuse;
    SchemaInfoset[] siss;

    /** The attribute groups by "namespace#name". */
    Hashtable attrGroups = new Hashtable();
    /** The schema node of each target namespace ({@link #NO_NAMESPACE} for none). */
    Hashtable uriSchemaPairs = new Hashtable();
    /** The global declarations by kind and qualified name ("element|name#ns"). */
    final Map<String, ElementNode> declarations = new HashMap<>();
    /** The target namespace of the document each global declaration came from. */
    final Map<String, SchemaInfoset> declaredIn = new HashMap<>();
    /** The components made from global declarations, by the same keys. */
    final Map<String, Object> components = new HashMap<>();

    private final Deque<SchemaInfoset> current = new ArrayDeque<>();
    private final List<Values> errors = new ArrayList<>();
    private final List<Values> warnings = new ArrayList<>();
    private NSSchema[] schemaArray;
    private List<SchemaInfoset> renameFileList;
    private Map<String, Integer> fileIndex;

    void pushCurrent(SchemaInfoset sis) {
        current.push(sis);
    }

    void popCurrent() {
        if (!current.isEmpty())
            current.pop();
    }

    SchemaInfoset current() {
        return current.peek();
    }

    /** The schema node of the current document's target namespace. */
    NSSchema currentSchema() {
        SchemaInfoset sis = current();
        return sis == null ? null : (NSSchema) uriSchemaPairs.get(key(sis.getTargetNamespace()));
    }

    static String key(String tns) {
        return tns == null ? NO_NAMESPACE : tns;
    }

    void addError(String path, String source, String code, LocalizedMessage message) {
        errors.add(entry("errorCode", path, source, code, message));
    }

    void addWarning(String path, String source, String code, LocalizedMessage message) {
        warnings.add(entry("warningCode", path, source, code, message));
    }

    private Values entry(String codeKey, String path, String source, String code, LocalizedMessage message) {
        Values v = new Values();
        if (path != null && !path.isEmpty())
            v.put("pathName", path);
        if (source != null && !source.isEmpty())
            v.put("source", source);
        v.put(codeKey, code == null || code.isEmpty() ? message.getKey() : code);
        v.put(codeKey.equals("errorCode") ? "errorMessage" : "warningMessage", message.getLocalizedMessage(locale));
        return v;
    }

    /** The errors so far; null when there are none. */
    Values[] getErrors() {
        return errors.isEmpty() ? null : errors.toArray(new Values[0]);
    }

    void setRenameFileList(List<SchemaInfoset> list) {
        renameFileList = list;
    }

    void setFileIndex(HashMap<String, Integer> index) {
        fileIndex = index;
    }

    /**
     * Makes, once, the schema node of the target namespace and makes it the current one. Document
     * type schemas are named "folder.namespace:schema"; others take the given name, with the
     * namespace appended for each further target namespace.
     */
    NSSchema setupSchema(String tns, String domain, boolean xmlData) {
        String k = key(tns);
        NSSchema schema = (NSSchema) uriSchemaPairs.get(k);
        if (schema != null)
            return schema;
        NSName name;
        String base = b2bQName == null ? "transient" : b2bQName.getFullName();
        if (xmlData) {
            name = NSName.create(base + "." + cleanNs(tns), "schema");
        } else if (b2bQName == null) {
            name = NSName.create("transient", "schema_" + cleanNs(tns));
        } else if (uriSchemaPairs.isEmpty()) {
            name = b2bQName;
        } else {
            NSName ifc = b2bQName.getInterfaceName();
            name = NSName.create(ifc == null ? null : ifc.getFullName(), b2bQName.getNodeName() + "_" + cleanNs(tns));
        }
        schema = createTransientSchemas ? NSSchema.createTransientSchema(ns, pkg, name) : NSSchema.create(ns, pkg, name);
        schema.setName(name.getFullName());
        try {
            schema.setTargetNamespace(tns);
        } catch (TNSException e) {
            addError("", name.getFullName(), null, new LocalizedMessage(
                com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle.class,
                com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle.MESSAGE_INVALID, "", e.getMessage()));
        }
        schema.setSchemaDomain(domain);
        schema.setXml(xmlData);
        uriSchemaPairs.put(k, schema);
        return schema;
    }

    static String cleanNs(String tns) {
        return tns == null || tns.isEmpty() ? "noNamespace" : tns.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** Keeps the prefixes the document declares on the schema node of its namespace. */
    void registerNSDecl(String tns, ElementNode schemaNode) {
        NSSchema schema = (NSSchema) uriSchemaPairs.get(key(tns));
        if (schema == null)
            return;
        IData pairs = schema.getURIReferencePrefixPairs() == null ? IDataFactory.create() : schema.getURIReferencePrefixPairs();
        IDataCursor c = pairs.getCursor();
        for (com.wm.lang.xml.Attribute a : schemaNode.getNamespaceDeclarations()) {
            if (!c.first(a.getValue()))
                c.insertAfter(a.getValue(), a.getLocalNameWm().equals("xmlns") ? "" : a.getLocalNameWm());
        }
        c.destroy();
        schema.setURIReferencePrefixPairs(pairs);
    }

    void createSchemaArray() {
        schemaArray = (NSSchema[]) uriSchemaPairs.values().toArray(new NSSchema[0]);
    }

    /** Drops the schema nodes that declare nothing. */
    void cleanupURISchemaPairs() {
        uriSchemaPairs.values().removeIf(s -> ((NSSchema) s).isEmpty());
    }

    /** The outcome: isSuccessful, the schemas when asked for, and the errors and warnings. */
    Values packageResults() {
        Values v = new Values();
        v.put("isSuccessful", Boolean.valueOf(errors.isEmpty()));
        if (returnSchemas && schemaArray != null && errors.isEmpty())
            v.put("schemaArray", schemaArray);
        if (!errors.isEmpty())
            v.put("errors", errors.toArray(new Values[0]));
        if (!warnings.isEmpty())
            v.put("warnings", warnings.toArray(new Values[0]));
        return v;
    }
}
