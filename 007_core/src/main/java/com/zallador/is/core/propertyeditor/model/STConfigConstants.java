/*
 * Shared constants for editor type ids, name and notes labels and the "%IS_" externalization
 * prefix, plus three static lookup tables. The helper methods translate between object names,
 * relations and integer type codes by reading those tables, falling back to 0 or an empty string
 * when a key is missing. The tables start empty here and are public and mutable, so their contents
 * depend on whoever fills them.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.l10n.Messages;

import java.util.HashMap;

public class STConfigConstants {
	// editor types
	public static final String EDITOR_TYPE_SEQUENCER = "sequencer";
	public static final String EDITOR_TYPE_DOCUMENT_TYPE = "documentType";
	public static final String EDITOR_TYPE_FLOW_SERVICE = "flowService";
	public static final String EDITOR_TYPE_JAVA_SERVICE = "javaService";
	public static final String EDITOR_TYPE_XSLT_SERVICE = "xsltService";
	public static final String EDITOR_TYPE_WSD = "wsd";
	public static final String EDITOR_TYPE_PIPELINE = "pipelineView";
	// document type for flatfile schema editor
	public static final String EDITOR_TYPE_FLATFILE_TYPE = "flatfile";
	// document type for notification
	public static final String EDITOR_TYPE_NOTIFICATION_DOCUMENT = "notificationType";
	// document type for adapter
	public static final String EDITOR_TYPE_ADAPTER_SIG = "adapterType";
	// document type for oData schema editor
	public static final String EDITOR_TYPE_ODATA_TYPE = "oDataService";

	public static final String EDITOR_TYPE_RAD = "rad";

	// document type for REST editor
	public static final String EDITOR_TYPE_REST_DEFINITION = "RESTDefinitionType";
	public static final String EDITOR_TYPE_OARAD = "oarad";
	public static final String EDITOR_TYPE_REST_SCHEMA = "OARESTSchemaType";
	
	// the map from object name to object type
	public static final HashMap OBJECT_TYPE_TABLE = new HashMap();

	// the map from object type to object name
	public static final HashMap OBJECT_NAME_TABLE = new HashMap();

	// the map from object relation to object type
	public static final HashMap OBJECT_RELATION_TABLE = new HashMap();

	public static final String ELEMENT_NAME = "Name: ";
	public static final String ELEMENT_NOTES = "Notes: ";
	public static final String NAME = "Name";
	public static final String NOTES = "Notes";

	public static final char commentSeparator = ';';
	public static final String STEP_STATEMENT_NAME = Messages.XSI_step_name; 
	/**
	 * Same prefix that PropertyInfo strips before looking up a message key.
	 */
	public static final String EXTERNALIZE_PREFIX = "%IS_";

	/**
	 * Trims and lowercases the name before the lookup, so table keys must be stored in that form;
	 * for example " Flow " looks up "flow". Returns 0 on a miss, and a null name throws
	 * NullPointerException.
	 */
	public static int getTypeByName(String name) {
		Integer type = new Integer(0);

		if (STConfigConstants.OBJECT_TYPE_TABLE.containsKey(name.toLowerCase().trim()))
			type = (Integer) STConfigConstants.OBJECT_TYPE_TABLE.get(name.toLowerCase().trim());
		return type.intValue();
	}

	/**
	 * Boxes the int so it can match Integer keys in the table; an unknown type yields an empty
	 * string rather than null.
	 */
	public static String getNameByType(int type) {
		Integer atype = new Integer(type);

		if (STConfigConstants.OBJECT_NAME_TABLE.containsKey(atype))
			return (String) STConfigConstants.OBJECT_NAME_TABLE.get(atype);

		return new String("");
	}

	/**
	 * Trims but does not lowercase, so relation lookups are case-sensitive, unlike getTypeByName;
	 * returns 0 on a miss.
	 */
	public static int getTypeByRelation(String name) {
		Integer type = new Integer(0);

		if (STConfigConstants.OBJECT_RELATION_TABLE.containsKey(name.trim()))
			type = (Integer) STConfigConstants.OBJECT_RELATION_TABLE.get(name.trim());
		return type.intValue();

	}

}
