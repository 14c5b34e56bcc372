package com.zallador.is.odata.elements;

/**
 * The role types of a WMReferential Constraints. Refer 
 * {@link WmReferentialConstraintRole}
 *
 */
public enum WmReferentialConstraintRoleType {
	/**
	 * Marks which side of a referential constraint a role object represents.
	 */
	PRINCIPAL,
	DEPENDENT;
}
