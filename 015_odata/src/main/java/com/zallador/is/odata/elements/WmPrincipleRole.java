package com.zallador.is.odata.elements;

/**
 * The principal role of a referential constraint, held by one association end.
 */
public class WmPrincipleRole extends WmReferentialConstraintRole {

	protected WmPrincipleRole(WmAssociationEnd associationEnd) {
		super(associationEnd, WmReferentialConstraintRoleType.PRINCIPAL);
	}
}
