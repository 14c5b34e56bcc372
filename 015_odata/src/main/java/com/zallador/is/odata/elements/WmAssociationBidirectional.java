/*
 * Links two association ends in both directions. associate derives each end's role and the
 * association name, adds a navigation property to both entity types, and registers observers,
 * while disassociate reverses those steps. The constructor calls associate right away.
 */
package com.zallador.is.odata.elements;

/**
 * Implementation of Bi Directional Association.
 * 
 *
 */
public abstract class WmAssociationBidirectional extends WmAssociation {

	protected WmAssociationBidirectional(WmAssociationEnd thisEnd,
			WmAssociationEnd thatEnd) {
		super(thisEnd, thatEnd);
		this.associate();
	}

	@Override
	protected WmAssociation associate() {
		// Update Roles
		thisEnd.setRole(getEndRole(thisEnd, thatEnd));
		thatEnd.setRole(getEndRole(thatEnd, thisEnd));
		// For example, with thisEnd on Customer and thatEnd on Order with multiplicity MANY, the
		// roles are "Customers" and "Order" (since thisEnd is not MANY), giving "Customers_Order".
		this.name = thisEnd.getRole() + "_" + thatEnd.getRole();
		this.associationType = AssociationType.BIDIRECTIONAL;
		// Add Navigation properties
		WmNavigationProperty npAtThisEnd = new WmNavigationProperty(
				generateNavigationPropertyName(thatEnd), thisEnd, thatEnd, this);
		thisEnd.getEntityType().addNavigationProperty(npAtThisEnd);
		WmNavigationProperty npAtThatEnd = new WmNavigationProperty(
				generateNavigationPropertyName(thisEnd), thatEnd, thisEnd, this);
		thatEnd.getEntityType().addNavigationProperty(npAtThatEnd);
		thisEnd.getEntityType().addObserver(thisEnd);
		// Change notifications flow from an entity type to its end, then to this association,
		// whose update method rewires the ends.
		thisEnd.addObserver(this);
		thatEnd.getEntityType().addObserver(thatEnd);
		thatEnd.addObserver(this);
		return this;
	}

	@Override
	protected WmAssociation disassociate() {
		// Remove Navigation properties
		WmNavigationProperty npAtThisEnd = new WmNavigationProperty(
				generateNavigationPropertyName(thatEnd), thisEnd, thatEnd, this);
		// New navigation property objects built from the current ends are used here in place of
		// the ones added earlier. This must therefore run before an end's type, name or
		// multiplicity changes, which is the order WmAssociation.update follows.
		thisEnd.getEntityType().removeNavigationProperty(npAtThisEnd);
		WmNavigationProperty npAtThatEnd = new WmNavigationProperty(
				generateNavigationPropertyName(thisEnd), thatEnd, thisEnd, this);
		thatEnd.getEntityType().removeNavigationProperty(npAtThatEnd);
		thisEnd.deleteObserver(this);
		thisEnd.getEntityType().deleteObserver(thisEnd);
		thatEnd.deleteObserver(this);
		thatEnd.getEntityType().deleteObserver(thatEnd);
		return this;
	}

}
