/*
 * Turns an Everit number schema into an object field of the record being built, with its
 * annotations and five numeric keywords added in a fixed order: minimum, maximum,
 * exclusiveMinimum, exclusiveMaximum and multipleOf.
 */
package com.wm.app.b2b.server.json.schema;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.JsonPropertiesContainer;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;
import java.util.List;

import org.everit.json.schema.NumberSchema;

/** A number property: an object field of a Long (integer) or BigDecimal (number), with its bounds. */
public class NumberSchemaDocBuilder extends JsonDocBuilder {

    private final NumberSchema numberSchema;

    protected NumberSchemaDocBuilder(DocBuilderInfo info) {
        super(info);
        numberSchema = (NumberSchema) info.getSchema();
    }

    void describePropertiesToDoc(Namespace ns, String name, NSRecord nsRec, int dim) {
        NSField field = new NSField(ns, name, NSField.FIELD_OBJECT, dim);
        // The wrapper type is chosen only by requiresInteger: a schema of type "integer" gets the
        // first code, any other number schema the second.
        field.setJavaWrapperType(numberSchema.requiresInteger() ? 7 : 11);
        field.setJson(true);
        setAnnotations(field, numberSchema.getId(), numberSchema.getTitle(), numberSchema.getDescription(),
            numberSchema.isReadOnly(), numberSchema.isWriteOnly());
        List<JsonPropertiesContainer> list = new ArrayList<>();
        // Every bound is added whether or not the schema sets it, so an unset one reaches
        // populateContainer as null.
        list.add(populateContainer("minimum", numberSchema.getMinimum()));
        list.add(populateContainer("maximum", numberSchema.getMaximum()));
        list.add(populateContainer("exclusiveMinimum", numberSchema.getExclusiveMinimumLimit()));
        list.add(populateContainer("exclusiveMaximum", numberSchema.getExclusiveMaximumLimit()));
        list.add(populateContainer("multipleOf", numberSchema.getMultipleOf()));
        setContentType(field, list);
        nsRec.addField(field);
    }
}
