package com.zallador.is.odata.elements;

/**
 * A navigation property that an association adds to the entity type at its from end, leading to
 * the entity type at its to end.
 */
public class WmNavigationProperty {

	private final String name;
	private final WmAssociationEnd fromEnd;
	private final WmAssociationEnd toEnd;
	private final WmAssociation relationship;

	public WmNavigationProperty(String name, WmAssociationEnd fromEnd, WmAssociationEnd toEnd, WmAssociation relationship) {
		this.name = name;
		this.fromEnd = fromEnd;
		this.toEnd = toEnd;
		this.relationship = relationship;
	}

	public String getName() {
		return name;
	}

	public WmAssociationEnd getFromEnd() {
		return fromEnd;
	}

	public WmAssociationEnd getToEnd() {
		return toEnd;
	}

	public WmAssociation getRelationship() {
		return relationship;
	}

	/**
	 * Equal when the name and the association are the same, so an association can remove the
	 * navigation property it added by building it again.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WmNavigationProperty)) {
			return false;
		}
		WmNavigationProperty that = (WmNavigationProperty) o;
		return String.valueOf(name).equals(String.valueOf(that.name)) && relationship == that.relationship;
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}
}
