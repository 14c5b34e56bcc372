package com.wm.lang.ns.rsd;

/** The kinds of REST API descriptor a client can create. */
public enum RESTDescriptorType {
	LEGACY_RAD, RESTV2_RAD, SWAGGER_RAD
}
