/*
 * Holds a type's field and turns it into an IData and back. getIData writes the shared keys and
 * the graphQLFieldType tag, and each subclass calls it before adding its own keys and overwriting
 * the tag. setIData reads the same keys, and subclasses call it first as well. Equality covers
 * name, parent and resolver service only.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * A field of a GraphQL type: its name, the type it belongs to (null for root operation fields),
 * the resolver service name when it has one, its description and where it stands in the SDL.
 */
public class WmFieldDefination {

	public static final String GRAPHQL_FIELD_TYPE = "field";

	private String name;
	private String parent;
	private String resolverService;
	private String description;
	/**
	 * The location may be null; it is then left out of the IData.
	 */
	private WmSourceLocation location;

	public WmFieldDefination() {
	}

	public WmFieldDefination(String name, String parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getResolverService() {
		return resolverService;
	}

	public void setResolverService(String resolverService) {
		this.resolverService = resolverService;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WmSourceLocation getLocation() {
		return location;
	}

	public void setLocation(WmSourceLocation location) {
		this.location = location;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		// Subclasses overwrite this tag after calling super, so the stored tag names the most
		// derived class.
		map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
		map.put("name", name);
		map.put("parent", parent);
		map.put("resolverService", resolverService);
		map.put("description", description);
		if (location != null) {
			map.put("location", location.getIData());
		}
		return map.getIData();
	}

	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		name = map.getAsString("name");
		parent = map.getAsString("parent");
		resolverService = map.getAsString("resolverService");
		description = map.getAsString("description");
		// When the data has no location, the field keeps the location it had before.
		IData loc = map.getAsIData("location");
		if (loc != null) {
			location = new WmSourceLocation();
			location.setIData(loc);
		}
	}

	/**
	 * Description and location take no part in this, so two fields that differ only in these are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, parent, resolverService);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes means a subclass instance never equals a plain field with the same
		// names.
		if (obj == null || getClass() != obj.getClass())
			return false;
		WmFieldDefination other = (WmFieldDefination) obj;
		return Objects.equals(name, other.name) && Objects.equals(parent, other.parent)
				&& Objects.equals(resolverService, other.resolverService);
	}

	@Override
	public String toString() {
		return "WmFieldDefination [name=" + name + ", resolverService=" + resolverService + ", parent=" + parent + "]";
	}
}
