/*
 * Turns an Everit enum schema into a string field of the record being built, with its annotations
 * and its permitted values listed under "enum".
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.EnumSchema;

/** An "enum" property: a string field with the list of its permitted values. */
public class EnumSchemaDocBuilder extends JsonDocBuilder {

    private final EnumSchema enumSchema;

    protected EnumSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        enumSchema = (EnumSchema) info.getSchema();
    }

    void describeEnumProperties(Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_STRING, dim);
        field.setJson(true);
        setAnnotations(field, enumSchema.getId(), enumSchema.getTitle(), enumSchema.getDescription(),
            enumSchema.isReadOnly(), enumSchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        // Each value, whatever its JSON type, is turned into text by String.valueOf, so 1, true
        // and null become "1", "true" and "null"; the order is the list's order, and duplicates
        // are not removed here.
        list.add(populateContainer("enum", enumSchema.getPossibleValuesAsList().stream().map(String::valueOf).toArray(String[]::new)));
        setContentType(field, list);
        nsRec.addField(field);
    }
}
