/*
 * Stand-in for the concept of the maker's asset registry product (CentraSite), which is not served
 * anywhere: a registry entry that classifies other entries. No member is called.
 */
package com.zallador.centrasite.appl.framework.beans.standard;

import com.zallador.centrasite.appl.framework.beans.RegistryBean;

public interface Concept extends RegistryBean {
}
