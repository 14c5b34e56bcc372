/*
 * Stand-in for the registry bean of the maker's asset registry product (CentraSite), which is not
 * served anywhere: an object that an extraction publishes to the registry. No member is called.
 */
package com.zallador.centrasite.appl.framework.beans;

public interface RegistryBean {
}
