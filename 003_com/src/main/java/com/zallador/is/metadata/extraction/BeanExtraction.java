package com.zallador.is.metadata.extraction;

import com.zallador.centrasite.appl.framework.beans.RegistryBean;
import com.zallador.centrasite.appl.framework.beans.standard.Concept;
import com.zallador.is.metadata.assets.Asset;
import com.zallador.is.metadata.lang.APException;

/** Turns assets into registry beans, and names into the concepts that classify them. */
public interface BeanExtraction {

    Concept getConcept(String name);

    /** The bean an asset is published as. */
    RegistryBean getPublishBean(Asset asset) throws APException;
}
