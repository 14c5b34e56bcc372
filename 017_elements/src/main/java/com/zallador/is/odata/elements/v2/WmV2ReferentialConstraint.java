/*
 * Referential constraint that passes its principal and dependent roles straight to the base
 * constructor and adds no behavior of its own.
 */
package com.zallador.is.odata.elements.v2;

import com.zallador.is.odata.elements.WmDependentRole;
import com.zallador.is.odata.elements.WmPrincipleRole;
import com.zallador.is.odata.elements.WmReferentialConstraint;

public class WmV2ReferentialConstraint extends WmReferentialConstraint {

	protected WmV2ReferentialConstraint(WmPrincipleRole principal, WmDependentRole dependent) {
		super(principal, dependent);

	}

}
