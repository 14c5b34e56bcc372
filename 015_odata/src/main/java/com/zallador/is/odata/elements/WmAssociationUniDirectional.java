/*
 * Builds a one-way association: it assigns roles to both ends, names itself thisEnd's entity type
 * name plus "_" plus thatEnd's, adds a navigation property only to thisEnd's entity type, and
 * registers each entity type to notify its end and each end to notify this association.
 * disassociate removes that navigation property and those observer links.
 */
package com.zallador.is.odata.elements;

public abstract class WmAssociationUniDirectional extends WmAssociation {

	protected WmAssociationUniDirectional(
			WmAssociationFromEnd fromEnd, WmAssociationToEnd toEnd) {
		super(fromEnd, toEnd);
		
		this.associate();
	}

	@Override
	WmAssociation associate() {
		
		this.thisEnd.setRole(getEndRole(this.thisEnd, this.thatEnd));
		this.thatEnd.setRole(getEndRole(this.thatEnd, this.thisEnd));
		
		// Set the Name
		this.name = this.thisEnd.getEntityType().getName() + "_" + this.thatEnd.getEntityType().getName();
		
		//Set the associationType
		this.associationType = AssociationType.UNIDIRECTIONAL;
		
		//Update the navigation properties
		WmNavigationProperty navigationProperty = new WmNavigationProperty(generateNavigationPropertyName(this.thatEnd), this.thisEnd, this.thatEnd, this);
		this.thisEnd.getEntityType().addNavigationProperty(navigationProperty);
		
		//Add the observer for the entity type
		this.thisEnd.getEntityType().addObserver(this.thisEnd);
		// An entity rename reaches the end as ENTITY_TYPE_RENAME_FOR_ASSOC, and the end passes it
		// on to this association as ENTITY_TYPE_RENAME.
		this.thisEnd.addObserver(this);
		
		this.thatEnd.getEntityType().addObserver(this.thatEnd);
		this.thatEnd.addObserver(this);
		
		return this;
	}

	@Override
	protected WmAssociation disassociate() {
		// A new instance is built here rather than the one added in associate, so removal depends
		// on how WmNavigationProperty defines equality.
		WmNavigationProperty npAtThatEnd = new WmNavigationProperty(generateNavigationPropertyName(this.thatEnd), this.thisEnd, this.thatEnd, this);
		this.thisEnd.getEntityType().removeNavigationProperty(npAtThatEnd);
		
		//Delete the observer for the entity type
		this.thisEnd.deleteObserver(this);
		this.thisEnd.getEntityType().deleteObserver(this.thisEnd);
		
		this.thatEnd.deleteObserver(this);
		this.thatEnd.getEntityType().deleteObserver(this.thatEnd);
		
		return this;
	}

}
