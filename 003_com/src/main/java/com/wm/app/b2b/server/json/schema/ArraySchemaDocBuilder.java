/*
 * Turns a JSON schema array into a record field with one more dimension. When one schema covers
 * all items, it describes that schema at dim + 1; otherwise it adds a JSON object field. For
 * example, a string array at dim 0 yields a field of dimension 1. It then annotates the field and
 * attaches the array keywords as property containers.
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.ArraySchema;

/**
 * An array property: the field of its items' schema one dimension up (an object list when all
 * items are not of one schema), with the array's own keywords.
 */
public class ArraySchemaDocBuilder extends JsonDocBuilder {

    private final ArraySchema arraySchema;

    protected ArraySchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        arraySchema = (ArraySchema) info.getSchema();
    }

    void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {
        if (arraySchema.getAllItemSchema() != null) {
            // Delegates to the inherited describe method for the item schema, which must add a
            // field named name.
            describePropertiesToDoc(ns, name, arraySchema.getAllItemSchema(), nsRec, dim + 1);
        } else {
            NSField items = new NSField(ns, name, NSField.FIELD_OBJECT, dim + 1);
            items.setJson(true);
            nsRec.addField(items);
        }
        // Looked up after either branch, relying on that branch having added a field named name.
        NSField field = nsRec.getFieldByName(name);
        setAnnotations(field, arraySchema.getId(), arraySchema.getTitle(), arraySchema.getDescription(),
            arraySchema.isReadOnly(), arraySchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        list.add(populateContainer("minItems", arraySchema.getMinItems()));
        list.add(populateContainer("maxItems", arraySchema.getMaxItems()));
        // uniqueItems is passed as the string "true" or as null.
        list.add(populateContainer("uniqueItems", arraySchema.needsUniqueItems() ? "true" : null));
        list.add(populateContainer("contains", arraySchema.getContainedItemSchema()));
        if (arraySchema.getItemSchemas() != null)
            list.add(populateContainer("items", formatSchema(new ArrayList<>(arraySchema.getItemSchemas()))));
        if (arraySchema.getSchemaOfAdditionalItems() != null)
            list.add(populateContainer("additionalItems", arraySchema.getSchemaOfAdditionalItems().toString()));
        setContentType(field, list);
    }
}
