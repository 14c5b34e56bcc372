package com.zallador.is.odata.elements;

/*
 * Dependent end of a referential constraint.
 */
public class WmDependentRole extends WmReferentialConstraintRole {

	/**
	 * Constructor
	 * @param associationEnd
	 */
	protected WmDependentRole(WmAssociationEnd associationEnd) {
		super(associationEnd, WmReferentialConstraintRoleType.DEPENDENT);
	}

}
