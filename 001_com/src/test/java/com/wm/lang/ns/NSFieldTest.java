/*
 * Checks that the form-qualified flag of a field with an XML namespace survives copying its values
 * into a new field through getValues and setValues.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.Name;
import org.junit.jupiter.api.Test;

public class NSFieldTest {

    @Test
    void qualifiedFieldStaysQualifiedWhenLoaded() {
        NSField field = new NSField(null, "item", NSField.FIELD_STRING, 0);
        field.setXmlNamespace(Name.create("urn:a"));
        field.setFormQualified(true);
        NSField loaded = new NSField(null, "item", NSField.FIELD_STRING, 0);
        loaded.setValues(field.getValues());
        assertTrue(loaded.isFormQualified());
    }
}
