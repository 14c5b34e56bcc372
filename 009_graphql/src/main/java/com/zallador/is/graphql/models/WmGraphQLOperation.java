package com.zallador.is.graphql.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A root operation type of a descriptor (its name and "query" or "mutation") with its fields.
 */
public class WmGraphQLOperation {

	private String name;
	private String type;
	private List<WmGraphQLField> fields = new ArrayList<WmGraphQLField>();

	public WmGraphQLOperation(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public void addField(WmGraphQLField field) {
		fields.add(field);
	}
}
