package com.zallador.is.dynamicvariables;

/**
 * A property value as resolved: the content with its variable references replaced, or the
 * content itself when it has none.
 */
public class DynamicVariable {

    private final String value;

    public DynamicVariable(String content) {
        this.value = content;
    }

    /** content is the value as given, value the same with its variable references replaced. */
    public DynamicVariable(String content, String value, boolean dynamic) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
