/*
 * Turns an Everit not schema into an object field of the record being built: its annotations are
 * set, the schema it must not match is written as text under the keyword held in NOT, and the
 * field is added to the record last.
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.NotSchema;

/** A "not" property: an object field with the schema it must not match (a conditional one as its statement). */
public class NotSchemaDocBuilder extends JsonDocBuilder {

    private final NotSchema notSchema;

    protected NotSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        notSchema = (NotSchema) info.getSchema();
    }

    void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
        field.setJson(true);
        setAnnotations(field, notSchema.getId(), notSchema.getTitle(), notSchema.getDescription(),
            notSchema.isReadOnly(), notSchema.isWriteOnly());
        String mustNot = notSchema.getMustNotMatch().toString();
        // A conditional schema is written as its if/then/else statement instead of the schema's
        // own text; one with no if, then or else gives an empty string.
        if (notSchema.getMustNotMatch() instanceof ConditionalSchema) {
            StringBuilder sb = new StringBuilder();
            new ConditionalSchemaDocBuilder().getConditionalSchemaStmt((ConditionalSchema) notSchema.getMustNotMatch(), sb);
            mustNot = sb.toString();
        }
        List<JsonPropertiesContainer> list = new ArrayList<>();
        list.add(populateContainer(NOT, mustNot));
        setContentType(field, list);
        nsRec.addField(field);
    }
}
