package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.NotSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.Schema;

/**
 * "if"/"then"/"else": kept as the statement "if <schema> then <schema> else <schema>" under the
 * keyword "condition". With Everit, the keywords that stand beside "properties" ("if", "not")
 * come as the other members of an allOf combination that holds the object schema.
 */
public class ConditionalSchemaDocBuilder extends JsonDocBuilder {

    static final String CONDITION = "condition";

    public ConditionalSchemaDocBuilder() {
        super();
    }

    /** Adds the statement of the conditional schema, when there is one, to the list. */
    void describeConditionalSchema(List<JsonPropertiesContainer> propertiesList, ConditionalSchema conditionalSchema) {
        if (conditionalSchema != null) {
            StringBuilder sb = new StringBuilder();
            getConditionalSchemaStmt(conditionalSchema, sb);
            propertiesList.add(populateContainer(CONDITION, sb.toString()));
        }
    }

    /** A conditional property: an object field with its statement. */
    void describeConditionalSchema(ConditionalSchema conditionalSchema, Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
        field.setJson(true);
        setAnnotations(field, conditionalSchema.getId(), conditionalSchema.getTitle(), conditionalSchema.getDescription(),
            conditionalSchema.isReadOnly(), conditionalSchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        describeConditionalSchema(list, conditionalSchema);
        setContentType(field, list);
        nsRec.addField(field);
    }

    /** Appends the statement of the conditional schema (nothing for null). */
    void getConditionalSchemaStmt(ConditionalSchema conditionalSchema, StringBuilder sb) {
        if (conditionalSchema == null)
            return;
        conditionalSchema.getIfSchema().ifPresent(s -> sb.append("if ").append(s));
        conditionalSchema.getThenSchema().ifPresent(s -> sb.append(sb.length() == 0 ? "" : " ").append("then ").append(s));
        conditionalSchema.getElseSchema().ifPresent(s -> sb.append(sb.length() == 0 ? "" : " ").append("else ").append(s));
    }

    /** The schema itself when conditional, else the conditional member of an allOf combination of it; null when none. */
    ConditionalSchema getConditionalSchema(Schema schema) {
        if (schema instanceof ConditionalSchema)
            return (ConditionalSchema) schema;
        return (ConditionalSchema) member(schema, ConditionalSchema.class);
    }

    /**
     * The "not" of the object schema. Everit keeps none in an object schema: a "not" beside
     * "properties" is a member of the allOf combination that holds it (CombinedSchemaDocBuilder),
     * so there is none here.
     */
    static NotSchema getNotSchema(ObjectSchema objectSchema) {
        return null;
    }

    /** True when the object schema limits additional properties, by false or by a schema. */
    static boolean isAdditionalPropertiesPresent(ObjectSchema objectSchema) {
        return !objectSchema.permitsAdditionalProperties() || objectSchema.getSchemaOfAdditionalProperties() != null;
    }

    private static Schema member(Schema schema, Class<? extends Schema> type) {
        if (schema instanceof CombinedSchema && ((CombinedSchema) schema).getCriterion() == CombinedSchema.ALL_CRITERION) {
            for (Schema s : ((CombinedSchema) schema).getSubschemas()) {
                if (type.isInstance(s))
                    return s;
            }
        }
        return null;
    }
}
