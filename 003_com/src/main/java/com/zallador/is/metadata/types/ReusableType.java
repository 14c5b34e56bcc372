/*
 * Two constants, each turned into its registry concept by handing its own name, such as
 * "NOT_REUSABLE", to the bean extraction's concept lookup.
 */
package com.zallador.is.metadata.types;

import com.zallador.centrasite.appl.framework.beans.standard.Concept;
import com.zallador.is.metadata.extraction.BeanExtraction;

/** Whether other assets may reuse an asset. */
public enum ReusableType {
    REUSABLE, NOT_REUSABLE;

    public Concept getAsConcept(BeanExtraction beanExtr) {
        return beanExtr.getConcept(toString());
    }
}
