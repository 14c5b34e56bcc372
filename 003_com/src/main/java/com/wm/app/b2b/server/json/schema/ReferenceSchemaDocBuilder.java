package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.ReferenceSchema;
import org.everit.json.schema.Schema;

/**
 * A "$ref" property. A referred object (or combination) becomes a document type of its own in the
 * same folder, named by the last part of the reference and made once, and the property a
 * reference to it; any other referred schema is described in place.
 */
public class ReferenceSchemaDocBuilder extends JsonDocBuilder {

    private final ReferenceSchema referenceSchema;

    protected ReferenceSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        referenceSchema = (ReferenceSchema) info.getSchema();
    }

    @SuppressWarnings("unchecked")
    void describeReferenceProperties(Namespace ns, String name, NSRecord nsRec, int dim) {
        Schema referred = referenceSchema.getReferredSchema();
        if (!(referred instanceof ObjectSchema || referred instanceof CombinedSchema)) {
            describePropertiesToDoc(ns, name, referred, nsRec, dim);
            return;
        }
        String ref = referenceSchema.getReferenceValue();
        String recordName = ref.substring(ref.lastIndexOf('/') + 1);
        if (recordName.isEmpty() || ref.equals("#"))
            recordName = rootRecordName;
        NSName target = NSName.create(ifcName, recordName);
        if (!nsRecords.containsKey(target) && !recordName.equals(rootRecordName))
            describeToDoc(referred, ns, recordName);
        nsRec.addField(new NSRecordRef(ns, name, target, dim));
    }
}
