/*
 * A namespace node for an OData service that holds a WmODataSchema, a custom-filter flag and the
 * entity type references, and serializes them to and from IData. getAsData turns the schema into
 * IData with the transformer chosen by the schema's own version, then adds node fields and the
 * converted references. setFromData reads the version from the schema sub-document and rebuilds
 * the schema with the matching transformer. getValues and setValues wrap these two methods in
 * Values, and getDependencies lists every service named in the references.
 */
package com.zallador.is.odata;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.factory.ODataVersion;
import com.zallador.is.odata.factory.ODataVersionHelper;
import com.zallador.is.odata.factory.Transformer;
import com.zallador.is.odata.factory.TransformerMaker;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NSODataService extends NSNode {

    public static final String NS_ODATA_SERVICE_NODE_VERSION_KEY = "nsODataServiceNodeVersion";

    /**
     * Final and always V1, so every document written by getAsData carries "V1" under the version
     * key; setFromData does not read it back.
     */
    private final NSODataServiceNodeVersion nsoDataServiceNodeVersion = NSODataServiceNodeVersion.V1;

    public static final String TYPE_KEY = "odataService";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    private WmODataSchema schema;

    /**
     * Replaced as a whole by setNsoDataServiceReferences. The default empty set yields an empty
     * references array and no dependencies.
     */
    protected Collection<EntityTypeReferences> entityTypeReferenceses = new HashSet<>();
    /**
     * Set only in setFromData from the use-custom-filter key, defaulting to false when that key is
     * absent.
     */
    private boolean userFilter;

    protected NSODataService(Namespace ns, NSPackage pkg, NSName nsName) {
        super(ns, pkg, nsName, TYPE);
    }

    /**
     * setValues runs after super(ns, values) and after the field initializers, so the references
     * set exists when the schema is parsed. A schema that fails to transform makes construction
     * throw a RuntimeException.
     */
    protected NSODataService(Namespace ns, Values values) {
        super(ns, values);
        setValues(values);
    }

    NSODataServiceNodeVersion getNSODataServiceNodeVersion() {
        return nsoDataServiceNodeVersion;
    }

    public WmODataSchema getODataSchema() {
        return schema;
    }

    void setSchema(final WmODataSchema schema) {
        this.schema = schema;
    }

    public IData getAsData() {
        IData nsODataServiceNodeIData = IDataFactory.create();

        IData schemaData = null;
        // With no schema, the schema key is still written, holding null.
        if(schema != null) {
            ODataVersion version = schema.getoDataVersion();
            Transformer transformer = TransformerMaker.getInstance().makeTransformer(version);
            try {
                schemaData = transformer.transform(schema);
            } catch (ODataException e) {
                // getAsData declares no checked exceptions, so a transform failure surfaces
                // unchecked.
                throw new RuntimeException(e);
            }
        }

        IDataUtil.put(nsODataServiceNodeIData.getCursor(), "node_type", TYPE_KEY);
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), "node_nsName", getNSName().getFullName());
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), "node_pkg", getPackage().getName());
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), "node_comment", getComment());
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), ODataKeys.ODATA.ODATA_SCHEMA.toString(), schemaData);
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), NS_ODATA_SERVICE_NODE_VERSION_KEY, nsoDataServiceNodeVersion.toString());
        IDataUtil.put(nsODataServiceNodeIData.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.USE_CUSTOM_FILTER.toString(), userFilter);

        // Each reference becomes one IData via EntityTypeReferences.convert, in the HashSet's
        // iteration order.
        IData[] references = new IData[entityTypeReferenceses.size()];
        int index = 0;
        for (EntityTypeReferences serviceReference : entityTypeReferenceses) {
            references[index++] = EntityTypeReferences.convert(serviceReference);
        }

        IDataUtil.put(nsODataServiceNodeIData.getCursor(), "nsODataServiceNodeReferences", references);
        return nsODataServiceNodeIData;
    }

    @Override
    public void setFromData(final IData data) {
        super.setFromData(data);
        IData schemaData = IDataUtil.getIData(data.getCursor(), ODataKeys.ODATA.ODATA_SCHEMA.toString());
        // Read before the null check, so the flag is set even when the data has no schema.
        userFilter = IDataUtil.getBoolean(data.getCursor(), ODataKeys.ADDITIONAL_PROPERTIES.USE_CUSTOM_FILTER.toString(), false);
        if (schemaData == null) {
            schema = null;
            return;
        }

        // An unknown version string makes toODataVersion return null, and makeTransformer then
        // throws "No transformer set for null". The transformer is given the whole node data here,
        // not just schemaData.
        String oDataVersion = IDataUtil.getString(schemaData.getCursor(), ODataKeys.ODATA.VERSION.toString());
        ODataVersion version = ODataVersionHelper.toODataVersion(oDataVersion);
        Transformer transformer = TransformerMaker.getInstance().makeTransformer(version);
        try {
            schema = transformer.transform(data);
        } catch (ODataException e) {
            throw new RuntimeException(e);
        }
    }

    public void setValues(final Values values) {
        setFromData(values.getIData());
    }

    public Values getValues() {
        return Values.use(getAsData());
    }

    void setNsoDataServiceReferences(Collection<EntityTypeReferences> entityTypeReferenceses) {
        this.entityTypeReferenceses = entityTypeReferenceses;
    }

    /**
     * Yields one NSReference per service name across all references, with duplicates kept: two
     * entity types both naming "a:svc" produce two entries.
     */
    public NSReference[] getDependencies() {
        List<NSReference> nsODataServiceReferences = new ArrayList<>();
        Iterator<EntityTypeReferences> referenceIterator = this.entityTypeReferenceses.iterator();
        while (referenceIterator.hasNext()) {
            EntityTypeReferences reference = referenceIterator.next();
            for (String serviceNodeName : reference.getServiceNodes()) {
                NSReference nsReference = new NSReference(NSName.create(serviceNodeName), null);
                nsODataServiceReferences.add(nsReference);
            }
        }
        NSReference[] nsReferenceArray = new NSReference[nsODataServiceReferences.size()];
        nsODataServiceReferences.toArray(nsReferenceArray);
        return nsReferenceArray;
    }
}
