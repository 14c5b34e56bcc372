package com.zallador.is.odata.elements;

/**
 * To association end of an association.
 */
public class WmAssociationToEnd extends WmAssociationEnd {


	/**
	 * Constructor
	 * @param entityType
	 * @param multiplicity
	 */
	public WmAssociationToEnd(WmEntityType entityType, WmAssociationMultiplicity multiplicity) {
		// A distinct subtype lets association constructors require the to end by type.
		super(entityType, multiplicity);
	}




}
