/*
 * Base of the named type definitions. It holds the GraphQL name, the document type name and a
 * description. getIData writes these with the tag given by getGraphQLType, which subclasses
 * override. setIData reads back everything but the tag. Equality covers the name and the document
 * type name.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * A named GraphQL type. Its document type name starts as the type name; the schema renames it
 * when two types would give the same document.
 */
public class WmTypeDefination {

	private String name;
	private String docTypeName;
	private String description;

	public WmTypeDefination() {
	}

	public WmTypeDefination(String name) {
		this.name = name;
		// The document type name starts equal to the type name; only setDocTypeName or setIData
		// change it.
		this.docTypeName = name;
	}

	public String getName() {
		return name;
	}

	public String getDocTypeName() {
		return docTypeName;
	}

	public void setDocTypeName(String docTypeName) {
		this.docTypeName = docTypeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The tag written under graphQLType; subclasses return their own.
	 */
	public String getGraphQLType() {
		// Only types that do not override this write the tag "DEFAULT".
		return WmDataType.DEFAULT.name();
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("name", name);
		map.put("docTypeName", docTypeName);
		map.put("description", description);
		// The call is virtual, so a subclass's tag is written even from this base method.
		map.put("graphQLType", getGraphQLType());
		return map.getIData();
	}

	public void setIData(IData data) {
		IDataMap map = new IDataMap(data);
		name = map.getAsString("name");
		// The stored name is taken as it is; it is not reset to the type name.
		docTypeName = map.getAsString("docTypeName");
		description = map.getAsString("description");
	}

	@Override
	public int hashCode() {
		// The description is ignored, so the same type with another description is equal.
		return Objects.hash(name, docTypeName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		WmTypeDefination other = (WmTypeDefination) obj;
		return Objects.equals(name, other.name) && Objects.equals(docTypeName, other.docTypeName);
	}

	@Override
	public String toString() {
		return "WmTypeDefination [name=" + name + ", docTypeName=" + docTypeName + "]";
	}
}
