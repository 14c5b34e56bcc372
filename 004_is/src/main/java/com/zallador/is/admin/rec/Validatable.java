package com.zallador.is.admin.rec;

/**
 * Marker interface for API records whose annotated fields the validators check against their
 * {@code ApiField} rules.
 */
public interface Validatable {

}
