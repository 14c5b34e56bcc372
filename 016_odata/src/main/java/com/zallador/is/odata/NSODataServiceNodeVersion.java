/*
 * Layout versions of the serialized node; V1 is the only one.
 */
package com.zallador.is.odata;

public enum NSODataServiceNodeVersion {
    V1;
}
