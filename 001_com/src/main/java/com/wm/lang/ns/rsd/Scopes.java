package com.wm.lang.ns.rsd;

/** A scope of an OAuth 2.0 security scheme and what it allows. */
public class Scopes {

	private final String name;
	private final String description;

	public Scopes(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
