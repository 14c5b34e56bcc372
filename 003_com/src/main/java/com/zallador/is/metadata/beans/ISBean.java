package com.zallador.is.metadata.beans;

import com.zallador.centrasite.appl.framework.beans.RegistryBean;

/** The registry bean of an asset of the server: its logical URI, name and description. */
public interface ISBean extends RegistryBean {

    void setHasURI(String uri);

    void setName(String name);

    void setDescription(String description);
}
