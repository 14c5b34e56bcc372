/*
 * Dependent role that hands its association end unchanged to the base constructor.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmDependentRole;

public class WmV2DependentRole extends WmDependentRole {

	protected WmV2DependentRole(WmAssociationEnd end) {
		super(end);
	}

}
