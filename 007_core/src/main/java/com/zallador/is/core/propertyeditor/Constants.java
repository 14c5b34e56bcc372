package com.zallador.is.core.propertyeditor;

/**
 * Tag and attribute names read from the property editor XML file. XML names are case-sensitive, so
 * each value must match the file exactly, and changing one breaks every existing file that uses
 * it.
 */
public interface Constants {
	
	/**
	 * Default argument file name. CELL_ARG_FILE_PROP holds a property key, not a file name, so the
	 * two are not interchangeable.
	 */
	public static final String 	CELL_ARG_FILE 							= "properties.xml"; //$NON-NLS-1$
	public static final String 	CELL_ARG_FILE_PROP 						= "sag.xbd.argfile"; //$NON-NLS-1$
	public static final String DISPLAY_FUTURE_COMP_PROP 				= "xbd.show.future"; //$NON-NLS-1$
	
	//Element Tags
	public static final String COMMON 									= "common";	  // used in both attributes <argument> and <argumentgroup>
	public static final String ELEMENT_TAG_NAME							= "element"; //$NON-NLS-1$
	public static final String DEFAULT_PREFIX						    = "defaultprefix"; //$NON-NLS-1$

	// Help Prefix used to pick up correct help entry for fragments
	public static final String DEFAULT_HELP_PREFIX				    	= "helpprefix"; //$NON-NLS-1$
	
	// Attribute to identify object (used for help) 
	public static final String HELP_OBJ_ID_ATTR_NAME					= "obj-id"; //$NON-NLS-1$
		
	public static final String GROUP_TAG_NAME							= "group"; //$NON-NLS-1$	
	/**
	 * The string "name" is shared by GROUP_NAME_ATTR, ELEMENT_NAME_ATTR, ARGUMENT_NAME_ATTR and
	 * EDITOR_TYPE_NAME_ATTR. They are separate constants, so editing one leaves the others
	 * unchanged.
	 */
	public static final String GROUP_NAME_ATTR         				 	= "name"; //$NON-NLS-1$	

	// Element Group to support inheritance
	public static final String GROUP_ELEMENT_TAG_NAME           = "groupelement";   //$NON-NLS-1$

	// Element group special attribute to support "ALL" condition 
	public static final String ELEMENT_NAME_ATTR_ALL          	= "all"; //$NON-NLS-1$
	
	// Used for Composites
	public static final String ELEMENT_CATEGORY_ATTR           	= "category"; //$NON-NLS-1$
	public static final String ELEMENT_NAME_ATTR                = "name";            //$NON-NLS-1$

	public static final String ELEMENT_GROUP_NAME_ATTR             = "groupname";   //$NON-NLS-1$    
	
	public static final String ARGUMENTS_TAG_NAME               	= "arguments"; 	  //$NON-NLS-1$
	public static final String ARGUMENT_TAG_NAME                	= "argument";     //$NON-NLS-1$
	public static final String ARGUMENT_DESC_TAG_NAME              	= "description";     //$NON-NLS-1$
	public static final String ARGUMENT_HELP_TAG_NAME          		= "help";     //$NON-NLS-1$
	public static final String CONTEXT_ID_TAG_NAME              	= "contextId";     //$NON-NLS-1$
	public static final String ARGUMENT_EDITOR_TAG_NAME            	= "editor";       //$NON-NLS-1$
	/**
	 * Same value as ASSISTANT_CLASS_TAG_NAME, so the value alone cannot tell the two apart.
	 */
	public static final String ARGUMNET_CLASS_TAG_NAME              = "class";     //$NON-NLS-1$
	public static final String ARGUMENT_VALUES_TAG_NAME            	= "values";       //$NON-NLS-1$
	public static final String ARGUMENT_VALUE_TAG_NAME            	= "value";        //$NON-NLS-1$
	public static final String ARGUMENT_DEFAULT_TAG_NAME        	= "default";      //$NON-NLS-1$
	public static final String ARGUMENT_USE_DEFAULT_TAG_NAME      	= "usedefault";    //$NON-NLS-1$
	public static final String ARGUMENT_REQUIRED_TAG_NAME       	= "isrequired";   //$NON-NLS-1$
	public static final String ARGUMENT_EDITABLE_TAG_NAME         	= "iseditable";    //$NON-NLS-1$
    public static final String ARGUMENT_ALWAYS_READONLY_TAG_NAME   	= "isalwaysreadonly";
    public static final String ARGUMENT_EXTERNAL_FACTORY_ID   	    = "externalfactoryid";
	public static final String ARGUMENT_CONFIGURABLE_TAG_NAME      	= "isconfigurable"; //$NON-NLS-1$
	public static final String ARGUMENT_COMMENT_TAG_NAME         	= "iscomment";      //$NON-NLS-1$
	public static final String ARGUMENT_SET_EMPTY_TAG_NAME         	= "setempty";      //$NON-NLS-1$
	public static final String ARGUMENT_DISPLAY_NAME_TAG_NAME  		= "displayname";      //$NON-NLS-1$
	public static final String ARGUMENT_NAME_ATTR                  	= "name";          //$NON-NLS-1$
	public static final String ARGUMENT_MAX_LENGTH_TAG_NAME  		= "maxlength";      //$NON-NLS-1$
	public static final String ASSISTANT_TAG_NAME               	= "assistant"; //$NON-NLS-1$
	/**
	 * Same value as ENABLED_TAG_NAME.
	 */
	public static final String ASSISTANT_ENABLED_TAG_NAME       	= "enabled";   //$NON-NLS-1$
	public static final String ASSISTANT_CLASS_TAG_NAME         	= "class";     //$NON-NLS-1$
	public static final String ARGUMENT_VISIBLE_TAG_NAME        	= "isvisible"; //$NON-NLS-1$
	/**
	 * This is the tag "isfuture"; DISPLAY_FUTURE_COMP_PROP at the top is a dotted property key,
	 * not a tag.
	 */
	public static final String ARGUMENT_FUTURE_TAG_NAME        	= "isfuture"; //$NON-NLS-1$
	/**
	 * Same value as CONDITION_TAG_NAME.
	 */
	public static final String ARGUMENT_CONDITION_TAG_NAME      	= "condition"; //$NON-NLS-1$
	public static final String ARGUMENT_ENABLE_TAG_NAME         	= "enable";    //$NON-NLS-1$
	public static final String ARGUMENT_DISABLE_TAG_NAME        	= "disable";   //$NON-NLS-1$
	public static final String ARGUMENT_REF_TAG_NAME            	= "ref";       //$NON-NLS-1$
	public static final String ARGUMENT_CHILD_TAG_NAME          	= "child";     //$NON-NLS-1$
	public static final String ARGUMENT_PARENT_TAG_NAME         	= "parent";    //$NON-NLS-1$
	public static final String ARGUMENT_IS_UNIQUE_ID_TAG_NAME      	= "isuniqueid"; //$NON-NLS-1$
	public static final String ARGUMENT_URL_TYPE_TAG_NAME        	= "urltype"; //$NON-NLS-1$
	public static final String ARGUMENT_TEXT_STYLE_TAG_NAME        = "textstyle"; //$NON-NLS-1$
	
	public static final String PALETTE_TOOLTIP_TAG_NAME			= "tooltip"; //$NON-NLS-1$
	/**
	 * One icon tag per view: tree, palette and graphical. These use camel case, unlike most other
	 * tags, which are all lower case.
	 */
	public static final String TREE_ICON_TAG_NAME					= "treeIcon"; //$NON-NLS-1$
	public static final String PALETTE_ICON_TAG_NAME				= "paletteIcon"; //$NON-NLS-1$
	public static final String GRAPHICAL_VIEW_ICON_TAG_NAME			= "graphicalIcon"; //$NON-NLS-1$

	public static final String EDITOR_TYPE_TAG_NAME      			= "editortype";       //$NON-NLS-1$ 
    public static final String EDITOR_TYPE_NAME_ATTR                = "name";    //$NON-NLS-1$
	// Tags for DnD
	public static final String DROP_ARGUMENT_TAG_NAME				= "dropargument";  //$NON-NLS-1$
	
	// Allowed number of instances
	public static final String CAN_ADD_TAG_NAME                     = "canadd";  //$NON-NLS-1$

	public static final String CONDITION_TAG_NAME = "condition"; //$NON-NLS-1$
	
	public static final String CONDITIONAL_INFO_TAG_NAME           = "conditionalinfo";   //$NON-NLS-1$
	                                                           
	//conditional Info for  attribute in argument  
	public static final String CONDITIONAL_ATTR                  = "conditional";    //$NON-NLS-1$ 
	/**
	 * "value" is also used by ENABLEMENT_VALUE_ATTR and ARGUMENT_VALUE_TAG_NAME.
	 */
	public static final String CONDITION_VALUE_ATTR              = "value";    //$NON-NLS-1$                                           
	/**
	 * Two-character separator; for example "a||b" holds the values a and b.
	 */
	public static final String CONDITION_VALUE_SEPARATOR             = "||";  //$NON-NLS-1$

	// Enablement Info
	public static final String ENABLED_TAG_NAME = "enabled"; //$NON-NLS-1$
	public static final String DISABLED_TAG_NAME = "disabled"; //$NON-NLS-1$
	public static final String ENABLEMENT_INFO_TAG_NAME           = "enablementinfo";   //$NON-NLS-1$
		
	//Enable Info for  attribute in argument  
	public static final String ENABLEMENT_ATTR                  = "enablement";    //$NON-NLS-1$ 
	public static final String ENABLEMENT_VALUE_ATTR      = "value";    //$NON-NLS-1$                                           
	/**
	 * Same value as CONDITION_VALUE_SEPARATOR, but a separate constant.
	 */
	public static final String ENABLEMENT_VALUE_SEPARATOR     = "||";  //$NON-NLS-1$
}
