package com.wm.lang.schema.conv;

/**
 * The state of a conversion of schema components into document types, handed along with a
 * {@link Builder}.
 */
public class Context {
}
