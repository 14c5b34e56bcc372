package com.zallador.is.metadata.types;

import com.zallador.centrasite.appl.framework.beans.standard.Concept;
import com.zallador.is.metadata.extraction.BeanExtraction;

/** The kinds of asset that a package holds, one for each kind of namespace node. */
public enum AssetType {
    SERVICE, DOCUMENT, SPECIFICATION, TRIGGER, ADAPTER, WEBSERVICE, RESTRESOURCE, GRAPHQL, ODATA, FOLDER;

    /** The registry concept of this type, looked up by its name. */
    public Concept getAsConcept(BeanExtraction beanExtr) {
        return beanExtr.getConcept(toString());
    }
}
