package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.NotSchema;
import org.everit.json.schema.NullSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.Schema;

/**
 * allOf, anyOf, oneOf. The properties of the object members go into one record, with the
 * conditions and "not"s of the members; an anyOf or oneOf also keeps its members' schemas under
 * its keyword. A combination without object members (as Everit reads "type": [..., "null"]) is
 * the field of its first member that is not null, with the combination kept under its keyword.
 */
public class CombinedSchemaDocBuilder extends JsonDocBuilder {

    private final CombinedSchema combinedSchema;

    protected CombinedSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        combinedSchema = (CombinedSchema) info.getSchema();
    }

    /** Makes the record recordName of the combination in the folder's records. */
    @SuppressWarnings("unchecked")
    void processRootCombinedSchema(Namespace ns, String recordName) {
        NSRecord record = new NSRecord(ns, recordName, NSField.DIM_SCALAR);
        nsRecords.put(NSName.create(ifcName, recordName), record);
        processRootCombinedSchema(ns, record);
    }

    /** Fills the record with the combination. */
    void processRootCombinedSchema(Namespace ns, NSRecord record) {
        record.setJson(true);
        List<JsonPropertiesContainer> list = new ArrayList<>();
        ConditionalSchemaDocBuilder conditions = new ConditionalSchemaDocBuilder();
        for (Schema member : combinedSchema.getSubschemas()) {
            if (member instanceof ObjectSchema) {
                new ObjectSchemaDocBuilder(info(member)).setObjectProperties(ns, record);
            } else if (member instanceof ConditionalSchema) {
                conditions.describeConditionalSchema(list, (ConditionalSchema) member);
            } else if (member instanceof NotSchema) {
                list.add(populateContainer(NOT, ((NotSchema) member).getMustNotMatch().toString()));
            } else if (member instanceof CombinedSchema) {
                new CombinedSchemaDocBuilder(info(member)).processRootCombinedSchema(ns, record);
            }
        }
        if (combinedSchema.getCriterion() != CombinedSchema.ALL_CRITERION)
            list.add(populateContainer(combinedSchema.getCriterion().toString(), formatSchema(combinedSchema.getSubschemas())));
        setContentTypeRecordIfPresent(record, list);
    }

    void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {
        if (combinedSchema.getSubschemas().stream().anyMatch(s -> s instanceof ObjectSchema)) {
            NSRecord child = new NSRecord(ns, name, dim);
            processRootCombinedSchema(ns, child);
            nsRec.addField(child);
            return;
        }
        Schema first = combinedSchema.getSubschemas().stream().filter(s -> !(s instanceof NullSchema)).findFirst()
            .orElse(combinedSchema.getSubschemas().iterator().next());
        describePropertiesToDoc(ns, name, first, nsRec, dim);
        NSField field = nsRec.getFieldByName(name);
        List<JsonPropertiesContainer> list = new ArrayList<>();
        list.add(populateContainer(combinedSchema.getCriterion().toString(), formatSchema(combinedSchema.getSubschemas())));
        setContentType(field, list);
    }

    private DocBuilderInfo info(Schema schema) {
        return new DocBuilderInfo(schema, ifcName, rootRecordName, rootRecord, nsRecords, schemaVersion, packageName);
    }
}
