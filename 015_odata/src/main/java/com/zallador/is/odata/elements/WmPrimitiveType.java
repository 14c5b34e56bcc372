package com.zallador.is.odata.elements;

/**
 * A primitive type defined by the OData protocol, such as Int32 or String. Each OData version
 * supplies the concrete types.
 */
public abstract class WmPrimitiveType implements Type {
}
