package com.zallador.is.admin.rec;

/**
 * Marker interface for API record types.
 */
public interface Structure {

}
