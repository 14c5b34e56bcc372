/*
 * Turns an Everit string schema into a string field of the record being built, with its
 * annotations and the keywords minLength, maxLength, pattern and format added in that order.
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.StringSchema;

/** A string property: a string field with its length, pattern and format. */
public class StringSchemaDocBuilder extends JsonDocBuilder {

    private final StringSchema stringSchema;

    protected StringSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        stringSchema = (StringSchema) info.getSchema();
    }

    void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_STRING, dim);
        field.setJson(true);
        setAnnotations(field, stringSchema.getId(), stringSchema.getTitle(), stringSchema.getDescription(),
            stringSchema.isReadOnly(), stringSchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        // The lengths are added even when unset, and then reach populateContainer as null.
        list.add(populateContainer("minLength", stringSchema.getMinLength()));
        list.add(populateContainer("maxLength", stringSchema.getMaxLength()));
        // A schema without a pattern or a format validator gives null here rather than throwing;
        // otherwise the pattern's source text and the format's name are kept.
        list.add(populateContainer("pattern", stringSchema.getPattern() == null ? null : stringSchema.getPattern().pattern()));
        list.add(populateContainer("format", stringSchema.getFormatValidator() == null ? null : stringSchema.getFormatValidator().formatName()));
        setContentType(field, list);
        nsRec.addField(field);
    }
}
