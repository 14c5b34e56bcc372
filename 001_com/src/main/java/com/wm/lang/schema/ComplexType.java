package com.wm.lang.schema;

import java.util.Enumeration;

/**
 * A complex type: a content model of child elements, and attributes.
 */
public interface ComplexType extends TypeDef {

    Model getContentModel();

    /** The attribute declarations and wildcards, in order. */
    Enumeration attributes();

    /** True when the content is text of a simple type. */
    boolean hasSimpleType();

    boolean isAbstract();
}
