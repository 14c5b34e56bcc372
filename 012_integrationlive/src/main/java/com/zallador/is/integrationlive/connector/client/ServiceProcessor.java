/*
 * Empty interface with no methods, usable only as a shared type.
 */
package com.zallador.is.integrationlive.connector.client;

public interface ServiceProcessor {
}
