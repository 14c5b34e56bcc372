/*
 * Hands out one shared factory instance, and each createSignatureGenerator call returns a new
 * ODataSignatureGenerator for the given entity type and associations.
 */
package com.zallador.is.odata.external;

import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmEntityType;

import java.util.Collection;

public class SignatureFactory {
	
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SignatureFactory instance = new SignatureFactory();

    public static SignatureFactory getInstance() {
        return instance;
    }

    public SignatureGenerator createSignatureGenerator(WmEntityType entityType,
													   Collection<WmAssociation> associations) {
        return new ODataSignatureGenerator(entityType,associations);
    }
}
