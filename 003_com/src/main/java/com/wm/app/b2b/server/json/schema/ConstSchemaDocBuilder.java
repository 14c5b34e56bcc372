/*
 * Turns an Everit const schema into one object field of the record being built, with the schema's
 * annotations and its single permitted value kept under the keyword "const".
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.ConstSchema;

/** A "const" property: an object field with its one permitted value. */
public class ConstSchemaDocBuilder extends JsonDocBuilder {

    private final ConstSchema constSchema;

    protected ConstSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        constSchema = (ConstSchema) info.getSchema();
    }

    void describeConstProperties(Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
        field.setJson(true);
        setAnnotations(field, constSchema.getId(), constSchema.getTitle(), constSchema.getDescription(),
            constSchema.isReadOnly(), constSchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        // String.valueOf gives the value's own text, and a null value becomes the text "null", so
        // the container always receives a string.
        list.add(populateContainer("const", String.valueOf(constSchema.getPermittedValue())));
        setContentType(field, list);
        nsRec.addField(field);
    }
}
