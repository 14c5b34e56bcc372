/*
 * Association between two ends passed unchanged to the base class; setValidator assigns the
 * inherited validator field and returns this, so it can be chained onto construction.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationBidirectional;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.validator.IAssociationValidator;

public class WmV2AssociationBidirectional extends WmAssociationBidirectional {

	protected WmV2AssociationBidirectional(WmAssociationEnd thisEnd, WmAssociationEnd thatEnd) {
		super(thisEnd, thatEnd);
	}

	protected WmAssociation setValidator(IAssociationValidator validator) {
		this.validator = validator;
		return this;
	}
}
