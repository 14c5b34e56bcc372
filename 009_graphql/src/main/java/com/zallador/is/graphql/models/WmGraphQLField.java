package com.zallador.is.graphql.models;

import com.wm.lang.ns.NSRecord;

/**
 * A root field of a descriptor's operation as a client sees it: the field, its resolver service
 * and the request and response signatures built from that service.
 */
public class WmGraphQLField {

	private String name;
	private String service;
	private NSRecord input;
	private NSRecord output;

	public WmGraphQLField(String name, String service) {
		this.name = name;
		this.service = service;
	}

	public void setInput(NSRecord input) {
		this.input = input;
	}

	public void setOutput(NSRecord output) {
		this.output = output;
	}
}
