package com.zallador.is.metadata.types;

import com.zallador.centrasite.appl.framework.beans.standard.Concept;
import com.zallador.is.metadata.extraction.BeanExtraction;

/** How an asset stands in the registry: published itself, or only referenced by another. */
public enum PublishType {
    PUBLISHED, REFERENCED;

    public Concept getAsConcept(BeanExtraction beanExtr) {
        return beanExtr.getConcept(toString());
    }
}
