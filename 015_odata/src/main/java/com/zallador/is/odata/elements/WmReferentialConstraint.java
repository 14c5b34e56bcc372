/*
 * Pairs a principal role with a dependent role. Subclasses create it through the protected
 * constructor, and both roles can later be read or replaced through the getters and setters.
 */
package com.zallador.is.odata.elements;

public abstract class WmReferentialConstraint 
{
	private WmPrincipleRole principal;
	private WmDependentRole dependent;
	protected WmReferentialConstraint(WmPrincipleRole principal,WmDependentRole dependent)
	{
		this.dependent = dependent;
		this.principal = principal;
	}

	public WmDependentRole getDependent() {
		return dependent;
	}

	public void setDependent(WmDependentRole dependent) {
		this.dependent = dependent;
	}

	public WmPrincipleRole getPrincipal() {
		return principal;
	}

	public void setPrincipal(WmPrincipleRole principal) {
		this.principal = principal;
	}
	
}
