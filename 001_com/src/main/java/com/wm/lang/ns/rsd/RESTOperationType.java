package com.wm.lang.ns.rsd;

/** The HTTP method of a REST operation. */
public enum RESTOperationType {
	GET, PUT, POST, DELETE, PATCH, HEAD, OPTIONS
}
