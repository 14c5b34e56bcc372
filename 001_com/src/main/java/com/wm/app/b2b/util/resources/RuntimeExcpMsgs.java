/*
 * Supplies runtime exception message texts as a list resource bundle, each text keyed by its
 * message code.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class RuntimeExcpMsgs extends ListResourceBundle {
	/**
	 * The {2} placeholder needs a format argument at index 2.
	 */
	static final Object contents[][]=
		{
		{"BAU.0002.0000","Wrapped Exception"},
		{"BAU.0000.0001","Runtime Exception"},
		{"BAU.0000.0002","Runtime Exception: missing return parameter"},
		{"BAU.0000.0003","Runtime Exception: class is not an interface:{2}"}
		};
	
	public Object[][] getContents(){
		return contents;	
	}
}
