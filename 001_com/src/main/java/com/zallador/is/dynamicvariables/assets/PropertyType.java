package com.zallador.is.dynamicvariables.assets;

/**
 * The value types of an asset property.
 */
public enum PropertyType {
    STRING, BOOLEAN, INTEGER, LONG, BIGDECIMAL
}
