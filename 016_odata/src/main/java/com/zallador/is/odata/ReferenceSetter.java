/*
 * Publicly exposes the package-private reference setter: the node stores the given collection
 * itself, so later changes to it show in the node.
 */
package com.zallador.is.odata;

import java.util.Collection;

public class ReferenceSetter {

    private ReferenceSetter() {
    }

    public static final NSODataService assignReferences(NSODataService serviceNode,
                                                        Collection<EntityTypeReferences> references) {
        serviceNode.setNsoDataServiceReferences(references);
        return serviceNode;
    }
}
