/*
 * Wraps a schema namespace string as a value, equal and hashed by its text, with two null
 * namespaces equal to each other, and printed as that bare string.
 */
package com.zallador.is.odata.elements;

/**
 * The namespace of an OData schema, such as "com.example.People".
 */
public class WmNamespace {

	private final String namespace;

	public WmNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WmNamespace && String.valueOf(namespace).equals(String.valueOf(((WmNamespace) o).namespace));
	}

	@Override
	public int hashCode() {
		return namespace != null ? namespace.hashCode() : 0;
	}

	@Override
	public String toString() {
		return namespace;
	}
}
