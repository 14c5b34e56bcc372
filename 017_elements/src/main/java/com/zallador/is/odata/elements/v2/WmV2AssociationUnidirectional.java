/*
 * Association with a from end and a to end, both passed straight to the base class with nothing
 * added.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationFromEnd;
import com.zallador.is.odata.elements.WmAssociationToEnd;
import com.zallador.is.odata.elements.WmAssociationUniDirectional;
import com.zallador.is.odata.validator.IAssociationValidator;

/**
 * The Class WmV2AssociationUnidirectional.
 */
public class WmV2AssociationUnidirectional extends WmAssociationUniDirectional {

	protected WmV2AssociationUnidirectional(WmAssociationFromEnd fromEnd, WmAssociationToEnd toEnd) {
		super(fromEnd, toEnd);
	}

	/**
	 * Assigns the inherited validator field and returns this, so a validator can be attached in
	 * the same expression that builds the association.
	 */
	protected WmAssociation setValidator(IAssociationValidator validator) {
		this.validator = validator;
		return this;
	}

}
