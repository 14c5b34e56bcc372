package com.wm.lang.ns.rsd;

/** The HTTP Basic security scheme. */
public class BasicAuthDefinition extends AbstractSecuritySchemeDefinition {

	public BasicAuthDefinition(String type, String name) {
		super(type, name);
	}
}
