package com.wm.lang.schema;

/**
 * The type of an element's or attribute's content: a simple type (code 1) or a complex type
 * (code 2).
 */
public interface ContentType extends CodableSymbol {

    /** 1 for a simple type, 2 for a complex type. */
    int getType();

    /** The local name of a named type; null for an anonymous one. */
    String getName();

    /**
     * Checks a text value against the type; the problems found are added to the workspace when
     * it is a {@link NodeWorkspace}.
     * @return true when the value is valid
     */
    boolean validate(String value, Object workspace);
}
