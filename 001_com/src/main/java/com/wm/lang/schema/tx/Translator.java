package com.wm.lang.schema.tx;

/**
 * Translates a schema from another schema language. No translator is built into this server, so
 * NSSchema.create(Translator) makes no schema.
 */
public interface Translator {
}
