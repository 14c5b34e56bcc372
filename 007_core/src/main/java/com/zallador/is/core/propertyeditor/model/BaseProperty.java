package com.zallador.is.core.propertyeditor.model;

/**
 * A property name with its value, as PropertyCellEditorFactory.getUrls hands them out.
 */
public class BaseProperty {

    private final String name;
    private final String value;

    public BaseProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
