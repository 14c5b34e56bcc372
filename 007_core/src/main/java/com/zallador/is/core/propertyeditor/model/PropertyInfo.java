/*
 * Holds the settings of one property shown in the property editor, built either from an XML
 * element by the DOM constructor or from plain arguments by the list-based constructor, and read
 * back through getters. The DOM constructor reads child elements one after another and resolves
 * "%IS_"-prefixed texts through the IDynamicMessages it is given. It also rewrites the editor
 * class name through convertClassName before testing whether the property is a URL. Enablement and
 * disablement lists and the conditional property info are not read from XML; callers attach them
 * afterwards through the add and set methods.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.IDynamicMessages;
import com.zallador.is.core.propertyeditor.Constants;
import com.zallador.is.core.utils.DOMHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyInfo extends BaseInfo implements Constants  {

	/**
	 * Prefix that convertClassName puts before the simple name of the chosen cell editor.
	 */
	private static final String ECLIPSE_PREFIX = "com.zallador.is.ui.editor.propertyeditor.view.";

	/**
	 * Keeps Integer.MAX_VALUE unless a maxlength element supplies a number.
	 */
	private int _maxLength = Integer.MAX_VALUE;
	/**
	 * Allowed editor values in document order; the DOM constructor leaves this null when no value
	 * is found under the editor element.
	 */
	private Vector _values;
	private String _name;
	private String _description;
	private String _helpText;
	private String _defaultValue;
	private String _className;
	private String _factoryID;

	private boolean _required;
	private boolean _isEditable = true;
	private boolean _isConfigurable = false;
	private boolean _isComment;
	private boolean _isVisible = true;
	private String _ref;
	private boolean _useDefault = true;
	private boolean _isPopulateConditionalProperties;
	private boolean _isPopulateEnablementProperties;
	/**
	 * Defaults to true and changes only when a setempty element is present.
	 */
	private boolean _isEmpty = true;
	private boolean _isUniqueId = false;
	private boolean _isURL = false;
	private boolean _isAlwaysReadonly = false;
    // the types associated with this property
	private String[] _urlTypes;
	/**
	 * Taken from the textstyle element; stays 0 when that element is absent.
	 */
	private int textStyle = 0;

	private ConditionInfo _conditionInfo;
	private ConditionalPropertyInfo _conditionalPropertyInfo;

	private EnablementInfo _enabledInfo;
	private EnablementInfo _disabledInfo;
	/**
	 * Created lazily by the add methods, so both maps stay null until the first add and the getAll
	 * methods can return null.
	 */
	private Map _enablementProperties;
	private Map _disablementProperties;
	
	/**
	 * Source for "%IS_" lookups and for getMessageForKey; only the DOM constructor sets it.
	 */
	private IDynamicMessages dynamicPropmessages;
	
	public PropertyInfo() {
		super();
		_values = new Vector();

	}

	/**
	 * Builds a property without XML: the id becomes the name, the category name also serves as the
	 * category key, isEditable also sets isConfigurable, and the editor is fixed to the Notes cell
	 * editor. The first list entry becomes the default value, so an empty list leaves the default
	 * null; a null list throws NullPointerException in the loop.
	 */
	public PropertyInfo(String propertyID, String displayName,List<String> value, String categoryName, boolean isEditable) {
		super();
		_isEditable = isEditable;
		_name = propertyID;
		_defaultDisplayName = displayName;

		_values = new Vector();
		
		_categoryName = categoryName;
		_categoryKey = categoryName;
		_isConfigurable = isEditable;

		_className = "com.zallador.is.ui.editor.propertyeditor.view.NotesCellEditor";
		
		for (String pval : value) {
			_values.add(pval);
		}
		if(value.size()>0) {
			_defaultValue = value.get(0);
		}
		
	}
	
	/**
	 * Delegates to the message source stored by the DOM constructor, so it needs an instance built
	 * that way.
	 */
	@Override
	public String getMessageForKey(String key)
	{
		return dynamicPropmessages.getMessageForKey(key);
	}

	/**
	 * Each flag element is applied only when present, otherwise the field keeps its initial value.
	 * new Boolean gives true only for "true" in any letter case, so text such as "yes" sets false.
	 * A non-numeric maxlength or textstyle throws NumberFormatException and aborts construction.
	 */
	public PropertyInfo(Element element, String helpPrefix, int sortIndex,IDynamicMessages dynamicProp) throws ClassNotFoundException {

		super(element, sortIndex);
		dynamicPropmessages=dynamicProp;
		_name = element.getAttribute("name");
		Node node = null;
		// The description text is treated as a message key directly, without needing the "%IS_"
		// prefix.
		String descriptionKey = DOMHelper.findNodeValue(element, "description");
		_description = dynamicProp.getMessageForKey(descriptionKey);

		String populateConditional = element.getAttribute("conditional");
		if (populateConditional != null && populateConditional.trim().length() > 0) {
			_isPopulateConditionalProperties = new Boolean(populateConditional).booleanValue();
		}
		String populateEnablement = element.getAttribute("enablement");
		if (populateEnablement != null && populateEnablement.trim().length() > 0) {
			_isPopulateEnablementProperties = new Boolean(populateEnablement).booleanValue();
		}

		node = DOMHelper.findNode(element, "editor");
		_className = DOMHelper.findNodeValue(node, "class");
		if (_className != null) {
			// Conversion has to come before the URL test below, which compares the converted name.
			convertClassName();
		}

		if (node != null) {
			Vector values = (Vector) DOMHelper.findNodeValues((Element) node, "value");
			if (values != null && values.size() > 0) {
				for (int i = 0; i < values.size(); i++) {
					String value = ((String) values.get(i));
					// A value such as "%IS_foo" is replaced by the message for key "foo"; other
					// values, including null, are stored as written.
					if(value!=null && value.startsWith("%IS_"))
					{
						String lookupKey = value.substring("%IS_".length());
						value = dynamicProp.getMessageForKey(lookupKey);
					}
					if (_values == null) {
						_values = new Vector();
					}
					_values.add(value);
				}
			}
		}
		// Both names start with "java." or "com.zallador.is.", which convertClassName leaves
		// untouched, so the names from XML still match here after conversion.
		if ("java.net.URL".equals(_className) || "com.zallador.is.ui.editor.propertyeditor.view.ISAssetChooserCellEditor".equals(_className))
			// is a URL
			{
				
			_isURL = true;
				
			// now handle the URL types
			List urlTypes = DOMHelper.findNodeValues(element, "urltype");

			// _urlTypes stays null when there is no urltype element.
			if (urlTypes != null && urlTypes.size() > 0) {
				_urlTypes = new String[urlTypes.size()];

				for (int i = 0; i < urlTypes.size(); i++) {
					_urlTypes[i] = (String) urlTypes.get(i);
				}
			}
		}

		String defaultValue = DOMHelper.findNodeValue(element, "default");
		// Only a non-blank default that starts with "%IS_" is looked up; anything else, blank text
		// included, is stored as found.
		if (defaultValue != null && defaultValue.trim().length() > 0 && defaultValue.startsWith("%IS_")) {

			String lookupKey = defaultValue.substring("%IS_".length());
			defaultValue = dynamicProp.getMessageForKey(lookupKey);
		}
		_defaultValue = defaultValue;

		String required = DOMHelper.findNodeValue(element, "isrequired");
		if (required != null) {
			_required = new Boolean(required).booleanValue();
		}

		String editable = DOMHelper.findNodeValue(element, "iseditable");
		if (editable != null) {
			_isEditable = new Boolean(editable).booleanValue();
		}

		String always_readonly = DOMHelper.findNodeValue(element, "isalwaysreadonly");
		if (always_readonly != null) {
			_isAlwaysReadonly = new Boolean(always_readonly).booleanValue();
		}

		String configurable = DOMHelper.findNodeValue(element, "isconfigurable");
		if (configurable != null) {
			_isConfigurable = new Boolean(configurable).booleanValue();
		}

		String isComment = DOMHelper.findNodeValue(element, "iscomment");
		if (isComment != null) {
			_isComment = new Boolean(isComment).booleanValue();
		}

		String maxLength = DOMHelper.findNodeValue(element, "maxlength");

		if (maxLength != null) {
			_maxLength = Integer.parseInt(maxLength);
		}

		String isUseDefault = DOMHelper.findNodeValue(element, "usedefault");
		if (isUseDefault != null) {
			_useDefault = new Boolean(isUseDefault).booleanValue();
		}

		String isVisible = DOMHelper.findNodeValue(element, "isvisible");
		if (isVisible != null) {
			_isVisible = new Boolean(isVisible).booleanValue();
		}

		String isUniqueId = DOMHelper.findNodeValue(element, "isuniqueid");
		if (isUniqueId != null) {
			_isUniqueId = new Boolean(isUniqueId).booleanValue();
		}

		// A condition child makes isConditional return true.
		Node conditionalNode = DOMHelper.findNode(element, "condition");

		if (conditionalNode != null) {
			_conditionInfo = new ConditionInfo((Element) conditionalNode);
		}

		String factoryID = DOMHelper.findNodeValue(element, "externalfactoryid");
		if (factoryID != null) {
			_factoryID = factoryID;
		}

		String isEmpty = DOMHelper.findNodeValue(element, "setempty");
		if (isEmpty != null) {
			_isEmpty = new Boolean(isEmpty).booleanValue();
		}

		// isReference tests this value for null.
		_ref = DOMHelper.findNodeValue(element, "ref");

		String style = DOMHelper.findNodeValue(element, "textstyle");
		if (style != null) {
			textStyle = new Integer(style).intValue();
		}
	}

	public int getTextStyle() {
		return textStyle;
	}

	public int getMaxLength() {
		return _maxLength;
	}

	public Vector getValues() {
		return _values;
	}

	public String getPropertyClassName() {
		return _className;
	}

	public String getName() {
		return _name;
	}

	public boolean isEditable() {
		return _isEditable;
	}

	public boolean isAlwaysReadonly() {
		return _isAlwaysReadonly;
	}

	public boolean isConfigurable() {
		return _isConfigurable;
	}

	public boolean isComment() {
		return _isComment;
	}

	public boolean isVisible() {
		return _isVisible;
	}

	public boolean isConditional() {
		return (_conditionInfo != null);
	}

	public boolean isEnablable() {
		return (_enabledInfo != null || _disabledInfo != null);
	}

	public ConditionInfo getConditionInfo() {
		return _conditionInfo;
	}

	public EnablementInfo getEnablementInfo() {
		return _enabledInfo;
	}

	public EnablementInfo getDisablementInfo() {
		return _disabledInfo;
	}

	public ConditionalPropertyInfo getConditionalPropertyInfo() {
		return _conditionalPropertyInfo;
	}

	public void setConditionalPropertyInfo(ConditionalPropertyInfo propInfo) {
		_conditionalPropertyInfo = propInfo;
	}

	public Map getAllEnablementProperties() {
		return _enablementProperties;
	}

	public Map getAllDisablementProperties() {
		return _disablementProperties;
	}

	/**
	 * Returns null both before any add call and when no list was added for propValue.
	 */
	public List getEnablementProperties(String propValue) {
		if (_enablementProperties != null)
			return (List) _enablementProperties.get(propValue);
		return null;
	}

	/**
	 * A second call with the same propValue replaces the earlier list.
	 */
	public void addEnablementProperties(String propValue, List props) {
		if (_enablementProperties == null)
			_enablementProperties = new HashMap();
		_enablementProperties.put(propValue, props);
	}

	public List getDisablementProperties(String propValue) {
		if (_disablementProperties != null)
			return (List) _disablementProperties.get(propValue);
		return null;
	}

	/**
	 * Same lazy creation and replace-on-duplicate rules as addEnablementProperties, on the
	 * separate disablement map.
	 */
	public void addDisablementProperties(String propValue, List props) {
		if (_disablementProperties == null)
			_disablementProperties = new HashMap();
		_disablementProperties.put(propValue, props);
	}

	public boolean isReference() {
		return (_ref != null);
	}

	public String getReference() {
		return _ref;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}

	public boolean isUseDefault() {
		return _useDefault;
	}

	public boolean isURL() {
		return _isURL;
	}

	public String[] getURLTypes() {
		return _urlTypes;
	}

	public String getHelpText() {
		return _helpText;
	}

	public String getDescription() {
		return _description;
	}

	public boolean hasConditionalProperties() {
		return _isPopulateConditionalProperties;
	}

	public boolean hasEnablementProperties() {
		return _isPopulateEnablementProperties;
	}

	public boolean isRequired() {
		return _required;
	}

	public boolean isConditionalProperty() {
		return false;
	}

	public boolean isEnablementProperty() {
		return false;
	}

	public String getExternalDescriptorFactoryID() {
		return _factoryID;
	}

	public void print() {
		System.out.println("Name : " + _name);
		System.out.println("ClassName : " + _className);
		System.out.println("Description : " + _description);
		System.out.println("HelpText : " + _helpText);
		System.out.println("_required" + _required);
		System.out.println("_isEditable" + _isEditable);

		System.out.println("Values...");
		// Size is taken as zero when _values is null, so DOM-built properties without values still
		// print.
		for (int i = 0, size = _values == null ? 0 : _values.size(); i < size; i++) {
			System.out.println("Value at " + i + " " + _values.get(i));
		}
	}

	/**
	 * The output property is the property name itself.
	 */
	public String getOutputProperty() {
		return getName();
	}

	public boolean isEmpty() {
		return _isEmpty;
	}

	public boolean isUniqueId() {
		return _isUniqueId;
	}
	
	/**
	 * Maps Swing and xbridge editor names onto Eclipse cell editors by suffix. Names under "java."
	 * or "com.zallador.is.", and names matching no suffix, stay unchanged. For example,
	 * "javax.swing.JComboBox" becomes the ExtendedComboBoxCellEditor under ECLIPSE_PREFIX.
	 */
	private void convertClassName() {
		if (_className.startsWith("java.")) // Java Class
		{
			return;
		}
		if (_className.startsWith("com.zallador.is.")) // Eclipse Class
		{
			return;
		}
		if (_className.startsWith("javax.swing.")) {
			// Swing class
			if (_className.endsWith("JComboBox")) {
				_className = ECLIPSE_PREFIX + "ExtendedComboBoxCellEditor";
				return;
			}
			if (_className.endsWith("JPasswordField")) {
				_className = ECLIPSE_PREFIX + "TextPasswordCellEditor";
				return;
			}
		}
		// Matching is by suffix only, so any class under "com.zallador.xbridge." ending in, for
		// example, "XPathEditor" maps to XPathCellEditor.
		if (_className.startsWith("com.zallador.xbridge.")) // Details filed editor class
		{
			if (_className.endsWith("DirectoryChooserEditor")) {
				_className = ECLIPSE_PREFIX + "FileChooserSelectDirectoryCellEditor";
				return;
			}
			if (_className.endsWith("EditableComboBoxEditor")) {
				_className = ECLIPSE_PREFIX + "EditableComboBoxCellEditor";
				return;
			}
			if (_className.endsWith("FileChooserEditor")) {
				_className = ECLIPSE_PREFIX + "FileChooserSelectFileCellEditor";
				return;
			}
			if (_className.endsWith("NotesEditor")) {
				_className = ECLIPSE_PREFIX + "NotesCellEditor";
				return;
			}
			if (_className.endsWith("RulesEditor")) {
				_className = ECLIPSE_PREFIX + "EmergerRulesCellEditor";
				return;
			}
			if (_className.endsWith("XPathEditor")) {
				_className = ECLIPSE_PREFIX + "XPathCellEditor";
				return;
			}
		}
	}

	/**
	 * Stores the caller's Vector itself, so later changes the caller makes to it show through
	 * getValues.
	 */
	public void set_values(Vector _values) {
		this._values = _values;
	}
}
