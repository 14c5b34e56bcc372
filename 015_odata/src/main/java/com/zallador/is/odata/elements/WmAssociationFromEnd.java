package com.zallador.is.odata.elements;

/**
 * From association end of an association.
 */
public class WmAssociationFromEnd extends WmAssociationEnd {

	/**
	 * Constructor
	 * @param entityType
	 * @param multiplicity
	 */
	public WmAssociationFromEnd(WmEntityType entityType, WmAssociationMultiplicity multiplicity) {
		// A distinct subtype lets association constructors require the from end by type.
		super(entityType, multiplicity);
	}

}
