/*
 * Builds, from an XML property description, a registry of element and argument metadata for each
 * editor type, which cell editors query by editor type and component name. Construction parses the
 * document and creates an EditorTypeHolder for each editortype element. It fills the holder's
 * groups, then loads each element's arguments so that an element inherits the arguments of the
 * 'all' element and of its groups before adding its own. The holder map is static, so all
 * instances and static lookups see the map most recently created by init(Document). Providers can
 * later append further elements to an existing holder.
 */
package com.zallador.is.core.propertyeditor.custom;

import com.zallador.is.core.IDynamicMessages;
import com.zallador.is.core.ISCorePlugin;
import com.zallador.is.core.l10n.CoreDynamicMessages;
import com.zallador.is.core.l10n.DynamicMessages;
import com.zallador.is.core.l10n.Messages;
import com.zallador.is.core.propertyeditor.Constants;
import com.zallador.is.core.propertyeditor.model.BaseProperty;
import com.zallador.is.core.propertyeditor.model.ConditionalProperty;
import com.zallador.is.core.propertyeditor.model.ConditionalPropertyInfo;
import com.zallador.is.core.propertyeditor.model.ElementInfo;
import com.zallador.is.core.propertyeditor.model.EnablementProperty;
import com.zallador.is.core.propertyeditor.model.PropertyInfo;
import com.zallador.is.core.propertyeditor.model.STConfigConstants;
import com.zallador.is.core.utils.DOMHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PropertyCellEditorFactory implements Constants {
    private static final String ASSISTANT_EXTENSION_POINT = "com.zallador.xsi.ui.gef.sequenceeditor.statementAssistant";
    private static final String COMPONENT = "component";
    private static final String STATEMENT = "statement";
    private static final String LABEL = "label";
    private static final String WIZARD_PAGE = "wizardpage";
    private static final String OTHER_STEPS = "OtherSteps";

    /**
     * Maps editor type name to EditorTypeHolder. It is replaced whenever init(Document) runs and
     * is null before that, in which case getEditorTypeHolder returns null.
     */
    private static HashMap _mapOfEditorHolders;
    /**
     * Maps editor type name to a map from component name to that component's list of assistants.
     */
    private static Map _componentsWithAssistants;
    private static PropertyCellEditorFactory _instance;
    /**
     * Declared before the static block, so this initializer runs first and the value the
     * constructor sets during the block is kept.
     */
    private static boolean _showFuture = false;

    static {
	// Creates the singleton when the class loads, which parses the argument file through the
	// no-argument constructor.
	instance();
    }

    public static boolean showFuture() {
	return _showFuture;
    }

    /**
     * Lazily creates the shared instance with an empty provider list, so no provider elements are
     * added on this path.
     */
    public static PropertyCellEditorFactory instance() {
	if (_instance == null) {
	    List list = new java.util.ArrayList();
	    _instance = instance(list);
	}
	return _instance;
    }

    /**
     * Reuses the shared instance and merges each provider's elements into the holder named by its
     * editor name. Providers with a blank name, or whose editor type has no holder, are skipped,
     * as are list entries that are not element nodes.
     */
    private static PropertyCellEditorFactory instance(List listOfProviders) {
	if (_instance == null) {
	    _instance = new PropertyCellEditorFactory();
	}
	int size = listOfProviders.size();

	for (int i = 0; i < size; i++) {
	    PropertyProvider provider = (PropertyProvider) listOfProviders.get(i);
	    String editorName = provider.getEditorName();
	    if (editorName == null || editorName.trim().length() <= 0) {
		continue;
	    }
	    EditorTypeHolder holder = (EditorTypeHolder) _mapOfEditorHolders.get(editorName);
	    if (holder == null) {
		continue;
	    }
	    /* Load the properties attached to this element to the holder */
	    List listOfElements = provider.getElements();

	    int elementsSize = listOfElements.size();
	    for (int j = 0; j < elementsSize; j++) {
		Node node = (Node) listOfElements.get(j);
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
		    continue;
		}
		// Extended providers load arguments but register a null ElementInfo; see the end of
		// loadArguments.
		loadArguments(holder, (Element) node, provider.isExtended(), provider.getGroupName(),
			new CoreDynamicMessages());
	    }
	}
	return _instance;
    }

    /**
     * Reads every group element under elem and maps the group's name to the text of each
     * groupelement child. When elem is the document root, this includes groups nested in other
     * editortype elements. A group with no groupelement entries is not registered, and a repeated
     * name replaces the earlier list.
     */
    private void formGroups(EditorTypeHolder holder, Element elem) {
	NodeList list = elem.getElementsByTagName("group");
	int size = list.getLength();
	Map mapOfGroups = holder.getMapOfGroups();

	for (int i = 0; i < size; i++) {
	    Element elementNode = (Element) list.item(i);

	    String groupName = elementNode.getAttribute("name");

	    NodeList groupElementList = elementNode.getElementsByTagName("groupelement");
	    int groupElementSize = groupElementList.getLength();
	    if (groupElementSize > 0) {
		List groupElements = new ArrayList(groupElementSize);
		for (int j = 0; j < groupElementSize; j++) {
		    Element groupElementNode = (Element) groupElementList.item(j);
		    groupElements.add(DOMHelper.findNodeValue(groupElementNode, groupElementNode.getNodeName()));
		}
		mapOfGroups.put(groupName, groupElements);
	    }
	}
    }

    private static void loadArguments(EditorTypeHolder holder, Element elementNode, IDynamicMessages messages) {
	loadArguments(holder, elementNode, false, null, messages);
    }

    /**
     * Builds the ElementInfo for one element and stores it in the holder under the element's name.
     * Arguments are merged into a name-keyed map in three layers: the 'all' element's, then those
     * of each group listing this element, then the element's own. A later layer overrides an
     * earlier one with the same name.
     */
    private static void loadArguments(EditorTypeHolder holder, Element elementNode, boolean extendedGateway,
	    String providerGroupName, IDynamicMessages messages) {
	Map mapOfElements = holder.getMapOfElements();
	Map mapOfGroups = holder.getMapOfGroups();
	String elementName = elementNode.getAttribute("name");
	String helpPrefix = holder.getHelpPrefix();

	// A provider group makes the element a member of that group, creating the group on first use,
	// and also a member of the 'step' group.
	if (providerGroupName != null && providerGroupName.trim().length() > 0) {
	    List groupMembers = (List) mapOfGroups.get(providerGroupName);
	    if (groupMembers == null) {
		groupMembers = new ArrayList();
		groupMembers.add(elementName);
		mapOfGroups.put(providerGroupName, groupMembers);
	    } else {
		groupMembers.add(elementName);
	    }
	    List stepGroupMembers = (List) mapOfGroups.get("step");
	    stepGroupMembers.add(elementName);
	}
	NodeList argumentList = elementNode.getElementsByTagName("arguments");
	/* Only the first arguments element is used */
	Element argumentNode = null;
	if (argumentList.getLength() > 0) {
	    argumentNode = (Element) argumentList.item(0);
	}

	int argSize = 0;
	NodeList listOfArgs = null;
	if (argumentNode != null) {
	    listOfArgs = argumentNode.getElementsByTagName("argument");
	    argSize = listOfArgs.getLength();
	}

	// TreeMap keeps arguments sorted by name; the order in which they are defined is carried
	// separately by sortIndex.
	Map mapOfArguments = new TreeMap();
	HashMap mapOfPrefixArgs = null;
	HashMap mapOfSuffixArgs = null;

	/* Look for common attributes */
	ElementInfo elementInfo = (ElementInfo) mapOfElements.get("all");
	Map allAttributes = null;
	if (elementInfo != null) {
	    allAttributes = elementInfo.getProperties();
	}
	if (allAttributes != null) {
	    mapOfArguments.putAll(allAttributes);
	}

	/* Look for group attributes */
	boolean canAddArguments = false;
	Iterator iter = mapOfGroups.keySet().iterator();
	while (iter.hasNext()) {
	    String groupName = (String) iter.next();
	    List listOfGroupMembers = (List) mapOfGroups.get(groupName);
	    if (listOfGroupMembers.contains(elementName)) {
		ElementInfo groupInfo = (ElementInfo) mapOfElements.get(groupName);
		if (groupInfo != null) {
		    // canAdd from any one matching group is enough for the element to allow added
		    // arguments.
		    canAddArguments = canAddArguments || groupInfo.canAdd();
		    Map argumentsForGroup = groupInfo.getProperties();
		    mapOfArguments.putAll(argumentsForGroup);
		}
	    }
	}

	int j;
	int sortIndex = -1;
	for (j = 0; j < argSize; j++) {
	    Element argumentsNode = (Element) listOfArgs.item(j);
	    // getElementsByTagName also returns argument elements nested inside conditionalinfo or
	    // enablementinfo. Only direct children count as own arguments; the nested ones are handled
	    // below.
	    if (argumentsNode.getParentNode() != argumentNode) {
		continue;
	    }
	    try {
		// sortIndex numbers own arguments and their conditional and enablement arguments in one
		// sequence. For example, argument A with two conditional arguments followed by B gives
		// A=0, the conditionals 1 and 2, and B=3. It is incremented before construction, so an
		// argument that fails still uses up its number.
		sortIndex++;
		PropertyInfo info = new PropertyInfo(argumentsNode, helpPrefix, sortIndex, messages);

		String matchRule = argumentsNode.getAttribute("match");
		// Arguments marked match='prefix' or match='suffix' go to their own maps instead of the
		// main one; any other match value is treated as a plain argument.
		if (matchRule.length() > 0) {
		    if ("prefix".equals(matchRule)) {
			if (mapOfPrefixArgs == null) {
			    mapOfPrefixArgs = new HashMap();
			}
			mapOfPrefixArgs.put(info.getName(), info);
		    } else if ("suffix".equals(matchRule)) {
			if (mapOfSuffixArgs == null) {
			    mapOfSuffixArgs = new HashMap();
			}

			mapOfSuffixArgs.put(info.getName(), info);

		    } else {
			mapOfArguments.put(info.getName(), info);
		    }
		} else {
		    mapOfArguments.put(info.getName(), info);
		}

		if (info.hasConditionalProperties()) {
		    Element conditionInfoElement = (Element) DOMHelper.findNode(argumentsNode, "conditionalinfo");

		    ConditionalPropertyInfo condPropertyInfo = new ConditionalPropertyInfo(conditionInfoElement);
		    Map mapOfConditions = new HashMap();
		    NodeList listOfConditions = conditionInfoElement.getElementsByTagName("condition");
		    int conditionsSize = listOfConditions.getLength();
		    for (int k = 0; k < conditionsSize; k++) {
			Element condition = (Element) listOfConditions.item(k);
			String name = condition.getAttribute("value");
			NodeList listOfConditionalProperties = condition.getElementsByTagName("argument");
			int conditionalPropertiesSize = listOfConditionalProperties.getLength();
			List listOfAttrs = new ArrayList();
			for (int l = 0; l < conditionalPropertiesSize; l++) {
			    Element conditionPropertyElement = (Element) listOfConditionalProperties.item(l);
			    sortIndex++;
			    ConditionalProperty conditionalProperty = new ConditionalProperty(name,
				    conditionPropertyElement, helpPrefix, sortIndex, messages);

			    // Conditional arguments are also put in the main map, so they are looked up like
			    // ordinary arguments.
			    mapOfArguments.put(conditionalProperty.getName(), conditionalProperty);
			    listOfAttrs.add(conditionalProperty);
			}
			// StringTokenizer treats each '|' as a separate delimiter and skips empty tokens, so a
			// value 'a||b' yields 'a' and 'b' and the same arguments are listed under both. A
			// token starting with %IS_ is replaced by the message for the rest of the key.
			StringTokenizer tokenizer = new StringTokenizer(name, "||");
			while (tokenizer.hasMoreTokens()) {
			    String token = tokenizer.nextToken();
			    if (token != null && token.startsWith("%IS_")) {
				String lookupKey = token.substring("%IS_".length());
				token = DynamicMessages.getMessageForKey(lookupKey);
			    }
			    // Several conditions that resolve to the same value accumulate their arguments in
			    // one list.
			    List tmpList = (List) mapOfConditions.get(token);
			    if (tmpList != null) {
				tmpList.addAll(listOfAttrs);
			    } else {
				tmpList = new ArrayList(listOfAttrs);
				mapOfConditions.put(token, tmpList);
			    }

			}
		    }
		    condPropertyInfo.setConditions(mapOfConditions);
		    info.setConditionalPropertyInfo(condPropertyInfo);
		}

		// Each enabled or disabled entry maps a value, resolved from %IS_ keys as for conditions,
		// to the arguments it switches; those arguments also go into the main map.
		if (info.hasEnablementProperties()) {
		    Element enablementInfoElement = (Element) DOMHelper.findNode(argumentsNode, "enablementinfo");

		    Map mapOfEnablements = new HashMap();
		    NodeList listOfEnablements = enablementInfoElement.getElementsByTagName("enabled");
		    int enablementsSize = listOfEnablements.getLength();
		    for (int k = 0; k < enablementsSize; k++) {
			Element enabled = (Element) listOfEnablements.item(k);
			String enabledValue = enabled.getAttribute("value");
			if (enabledValue != null && enabledValue.startsWith("%IS_")) {
			    String lookupKey = enabledValue.substring("%IS_".length());
			    enabledValue = DynamicMessages.getMessageForKey(lookupKey);
			}
			NodeList listOfEnabledProperties = enabled.getElementsByTagName("argument");
			int enabledPropertiesSize = listOfEnabledProperties.getLength();
			List listOfAttrs = new ArrayList();
			for (int l = 0; l < enabledPropertiesSize; l++) {
			    Element enabledPropertyElement = (Element) listOfEnabledProperties.item(l);
			    sortIndex++;
			    EnablementProperty enablementProperty = new EnablementProperty(enabledPropertyElement,
				    helpPrefix, sortIndex, messages);

			    mapOfArguments.put(enablementProperty.getName(), enablementProperty);
			    listOfAttrs.add(enablementProperty);
			}

			info.addEnablementProperties(enabledValue, listOfAttrs);
		    }

		    NodeList listOfDisablements = enablementInfoElement.getElementsByTagName("disabled");
		    int disablementsSize = listOfDisablements.getLength();
		    for (int k = 0; k < disablementsSize; k++) {
			Element disabled = (Element) listOfDisablements.item(k);
			String disabledValue = disabled.getAttribute("value");
			if (disabledValue != null && disabledValue.startsWith("%IS_")) {
			    String lookupKey = disabledValue.substring("%IS_".length());
			    disabledValue = DynamicMessages.getMessageForKey(lookupKey);
			}
			NodeList listOfDisabledProperties = disabled.getElementsByTagName("argument");
			int disabledPropertiesSize = listOfDisabledProperties.getLength();
			List listOfAttrs = new ArrayList();
			for (int l = 0; l < disabledPropertiesSize; l++) {
			    Element disabledPropertyElement = (Element) listOfDisabledProperties.item(l);
			    sortIndex++;
			    EnablementProperty disablementProperty = new EnablementProperty(disabledPropertyElement,
				    helpPrefix, sortIndex, messages);

			    mapOfArguments.put(disablementProperty.getName(), disablementProperty);
			    listOfAttrs.add(disablementProperty);
			}

			info.addDisablementProperties(disabledValue, listOfAttrs);
		    }
		}
	    } catch (ClassNotFoundException ex) {
		ex.printStackTrace();
		ISCorePlugin.getDefault()
			.logError(
				"Error occurred while creating propertyinfo for " + elementName + ": " + ex.getMessage());
	    }
	}

	try {
	    ElementInfo info = null;
	    String groupName = elementNode.getAttribute("name");
	    List listOfStep = getGroups("sequencer", "step");
	    // Elements in the sequencer editor's 'step' group, or from an extended provider, are
	    // stored with a null ElementInfo, so the name is present as a key but lookups of it return
	    // null.
	    if ((listOfStep == null || !listOfStep.contains(groupName)) && !extendedGateway) {
		info = new ElementInfo(elementNode, helpPrefix, mapOfArguments, mapOfPrefixArgs, mapOfSuffixArgs,
			canAddArguments, 0);
	    }
	    mapOfElements.put(elementName, info);
	} catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
	    ISCorePlugin.getDefault().logError(
		    "Error occurred while creating ElementInfo for " + elementName + ": " + ex.getMessage());
	}
    }

    /**
     * Resets the assistants and replaces the shared holder map before loading, so each call
     * discards the earlier registry.
     */
    private void init(Document doc) {
	identifyAssistants();
	_mapOfEditorHolders = new HashMap();
	init(doc, _mapOfEditorHolders, new CoreDynamicMessages());
    }

    /**
     * Loads each editortype into mapOfEditorHolders in three passes over its elements: the 'all'
     * element first, then elements whose names are group names, then the rest. The order matters
     * because loadArguments copies arguments from the already stored 'all' and group ElementInfos,
     * and a member loaded before its group would miss the group's arguments. An element named
     * 'all' that is not a group name is loaded again in the third pass.
     */
    protected void init(Document doc, Map mapOfEditorHolders, IDynamicMessages messages) {
	Element elem = doc.getDocumentElement();
	NodeList listOfEditorType = elem.getElementsByTagName("editortype");
	int editorTypeSize = listOfEditorType.getLength();
	int j;
	for (j = 0; j < editorTypeSize; j++) {
	    Element editorTypeElement = (Element) listOfEditorType.item(j);

	    String editorTypeName = editorTypeElement.getAttribute("name");
	    String defaultPrefix = DOMHelper.findNodeValue(editorTypeElement, "defaultprefix");
	    String helpPrefix = DOMHelper.findNodeValue(editorTypeElement, "helpprefix");
	    EditorTypeHolder holder = new EditorTypeHolder(editorTypeName, defaultPrefix, helpPrefix);
	    // Passes the document root rather than editorTypeElement, so each holder receives all
	    // groups in the document.
	    formGroups(holder, elem);
	    mapOfEditorHolders.put(editorTypeName, holder);

	    NodeList list = editorTypeElement.getElementsByTagName("element");
	    int size = list.getLength();
	    Map mapOfGroups = holder.getMapOfGroups();

	    int i;
	    for (i = 0; i < size; i++) {
		Element elementNode = (Element) list.item(i);

		String elementName = elementNode.getAttribute("name");

		if (elementName.equalsIgnoreCase("all")) {
		    loadArguments(holder, elementNode, messages);
		}
	    }

	    for (i = 0; i < size; i++) {
		Element elementNode = (Element) list.item(i);
		String elementName = elementNode.getAttribute("name");
		if (mapOfGroups.containsKey(elementName)) {
		    loadArguments(holder, elementNode, messages);
		}
	    }
	    for (i = 0; i < size; i++) {
		Element elementNode = (Element) list.item(i);
		String elementName = elementNode.getAttribute("name");
		if (!mapOfGroups.containsKey(elementName)) {
		    loadArguments(holder, elementNode, messages);
		}
	    }
	}
    }

    /**
     * Returns null when the editor type or the component has no registered assistants.
     */
    public List getAssistantsForComponent(String editorTypeName, String componentName) {
	Map editorComponentsWithAssistants = (Map) _componentsWithAssistants.get(editorTypeName);
	if (editorComponentsWithAssistants != null) {
	    return (List) editorComponentsWithAssistants.get(componentName);
	}
	return null;
    }

    public void identifyAssistants() {
	/*
	 * No assistants are registered; _componentsWithAssistants is only
	 * initialized for future reference.
	 */
	_componentsWithAssistants = new HashMap();
    }

    public PropertyCellEditorFactory(Document doc) {
	init(doc);
    }

    /**
     * Reads xbd.show.future as a boolean system property and takes the argument file from
     * sag.xbd.argfile. The default name is opened from the plugin; any other value is passed to
     * DOMHelper.getDocument as given.
     */
    public PropertyCellEditorFactory() {
	_showFuture = Boolean.getBoolean("xbd.show.future");
	String argFile = System.getProperty("sag.xbd.argfile", "properties.xml");
	Document doc = null;
	try {
	    if (argFile.equals("properties.xml")) {

		InputStream inStream = ISCorePlugin.getDefault().openStream(new Path("properties.xml")); //$NON-NLS-1$

		// A missing resource is only logged; parsing still proceeds, and any exception from it is
		// caught below.
		if (inStream == null) {

		    String convMsg = Messages.bind(Messages.PropertyCellEditorFactory_FileNotFound_Error, argFile);
		    ISCorePlugin.getDefault().logError(convMsg);
		}
		InputSource inSource = new InputSource(inStream);
		doc = DOMHelper.getDocument(inSource);
	    } else {
		doc = DOMHelper.getDocument(argFile);
	    }
	    init(doc);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    String convMsg = Messages.bind(Messages.PropertyCellEditorFactory_FileNotFound_Error,
		    new Object[] { argFile, ex.getMessage() });
	    ISCorePlugin.getDefault().logInfo(convMsg);
	}
    }

    /**
     * Returns an empty string for a null node, otherwise the node's name, which is the key
     * components are stored under.
     */
    public static String getNodeName(Node node) {
	String nodeName = "";
	if (node != null) {
	    nodeName = node.getNodeName();
	    STConfigConstants.getTypeByName(nodeName);
	}
	return nodeName;
    }

    public PropertyInfo getPropertyInfo(String editorTypeName, Node node, String argumentName) {
	if (node == null) {
	    return null;
	}
	String componentName = getNodeName(node);
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);
	return findPropertyInfo(holder.getMapOfElements(), componentName, argumentName);
    }

    /**
     * Looks in the component's element first and then in the element named 'common'; a null editor
     * type yields null.
     */
    public PropertyInfo getPropertyInfo(String editorTypeName, String componentName, String argumentName) {
	PropertyInfo info = null;
	if (editorTypeName != null) {
	    EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);
	    info = findPropertyInfo(holder.getMapOfElements(), componentName, argumentName);
	    if (info == null) {
		/*
		 * The argument doesn't belong to this component, look for it
		 * among the common arguments
		 */
		info = findPropertyInfo(holder.getMapOfElements(), "common", argumentName);
	    }
	}
	return info;
    }

    private PropertyInfo findPropertyInfo(Map mapOfElements, String componentName, String argumentName) {
	ElementInfo elementInfo = (ElementInfo) mapOfElements.get(componentName);
	PropertyInfo info = null;
	if (elementInfo != null) {
	    info = elementInfo.getPropertyInfo(argumentName);
	}
	return info;
    }

    /**
     * Falls back to a new empty TreeMap when the editor type or component is unknown or is stored
     * with a null ElementInfo.
     */
    public Map getProperties(String editorTypeName, String componentName) {
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);

	ElementInfo elementInfo = null;
	if (holder != null) {
	    elementInfo = (ElementInfo) holder.getMapOfElements().get(componentName);
	}
	if (elementInfo != null) {
	    return elementInfo.getProperties();
	}
	return new TreeMap();
    }

    public Map getProperties(String editorTypeName, Node node) {
	String componentName = getNodeName(node);
	return getProperties(editorTypeName, componentName);
    }

    public static ElementInfo getElementInfo(String editorTypeName, String name) {
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);
	Map mapOfElements = null;
	if (holder != null) {
	    mapOfElements = holder.getMapOfElements();
	}
	return mapOfElements == null ? null : (ElementInfo) mapOfElements.get(name);
    }

    public static ElementInfo getElementInfo(String editorTypeName, Node node) {
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);
	Map mapOfElements = null;
	if (holder != null) {
	    mapOfElements = holder.getMapOfElements();
	}
	String name = getNodeName(node);
	return mapOfElements == null ? null : (ElementInfo) mapOfElements.get(name);
    }

    /**
     * Returns the member names of a group, or null when the editor type or the group is unknown.
     */
    public static List getGroups(String editorTypeName, String groupName) {
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);
	Map mapOfGroups = null;
	if (holder != null) {
	    mapOfGroups = holder.getMapOfGroups();
	}
	if (mapOfGroups != null) {
	    return (List) mapOfGroups.get(groupName);
	}
	return null;
    }

    private static EditorTypeHolder getEditorTypeHolder(String editorTypeName) {
	if (_mapOfEditorHolders != null) {
	    return (EditorTypeHolder) _mapOfEditorHolders.get(editorTypeName);
	}
	return null;
    }

    public static String getDisplayName(String editorTypeName, Node node) {
	String nodeName = getNodeName(node);
	EditorTypeHolder holder = getEditorTypeHolder(editorTypeName);

	ElementInfo info = (ElementInfo) holder.getMapOfElements().get(nodeName);
	if (info != null) {
	    return info.getDisplayName();
	}
	return nodeName;
    }

    public static String getDefaultValue(String editorName, PropertyInfo info, String elementName) {
	return getDefaultValue(editorName, info, elementName, false);
    }

    /**
     * With useDefault set, returns the argument's own default, or the editor's defaultprefix when
     * it has none. Otherwise an argument named exactly 'Name' gets elementName and any other
     * argument gets an empty string, as does a null info.
     */
    public static String getDefaultValue(String editorName, PropertyInfo info, String elementName, boolean isStep) {
	if (info == null) {
	    return "";
	}
	boolean useDefault = info.isUseDefault();

	if (useDefault) {
	    /* Assign the default prefix */

	    EditorTypeHolder holder = getEditorTypeHolder(editorName);
	    String prefix = holder._defaultPrefix;

	    String defaultValue = info.getDefaultValue();

	    if (defaultValue == null) {
		return prefix;
	    }
	    return defaultValue;
	}

	String name = info.getName();
	if (name != null && name.equals("Name")) {
	    return elementName;
	}
	return "";
    }

    /**
     * Returns a new empty map when the editor type is unknown, otherwise the holder's own element
     * map.
     */
    public static Map getElements(String editorName) {
	EditorTypeHolder holder = getEditorTypeHolder(editorName);
	Map mapOfElements = new HashMap();
	if (holder != null) {
	    mapOfElements = holder.getMapOfElements();
	}
	return mapOfElements;
    }

    /**
     * Collects a BaseProperty for each argument of the named element whose class is java.net.URL
     * and whose value in properties is not blank. For example, arguments Host (String) and
     * Endpoint (java.net.URL), with Endpoint set, give one entry. A null properties map gives an
     * empty list.
     */
    public static List getUrls(String editorName, String name, Map properties) {
	EditorTypeHolder holder = getEditorTypeHolder(editorName);
	List returnList = new ArrayList();
	if (properties == null) {
	    return returnList;
	}
	Map mapOfElements = null;
	if (holder != null) {
	    mapOfElements = holder.getMapOfElements();
	}
	ElementInfo info = (ElementInfo) mapOfElements.get(name);
	if (info != null) {
	    Map mapOfProperties = info.getProperties();
	    Iterator iter = mapOfProperties.values().iterator();
	    while (iter.hasNext()) {
		PropertyInfo propInfo = (PropertyInfo) iter.next();
		String cl = propInfo.getPropertyClassName();
		if ("java.net.URL".equals(cl)) {
		    String attrName = propInfo.getName();
		    String attrValue = (String) properties.get(propInfo.getName());
		    if (attrValue != null && attrValue.trim().length() > 0) {
			BaseProperty prop = new BaseProperty(attrName, attrValue);
			returnList.add(prop);
		    }
		}
	    }
	}
	return returnList;
    }

    /**
     * Sets sag.xbd.argfile before construction so the constructor parses that file instead of the
     * bundled properties.xml, then prints every argument of one component.
     */
    public static void main(String[] args) {
	System.setProperty("sag.xbd.argfile", "file:///f:/docs/mediator/args.xml");
	PropertyCellEditorFactory factory = new PropertyCellEditorFactory();
	Map map = factory.getProperties("sequencer", "SagFtpGateway");
	Iterator iter = map.values().iterator();
	System.out.println("******************************************************************");
	while (iter.hasNext()) {
	    PropertyInfo info = (PropertyInfo) iter.next();
	    info.print();
	}
	System.out.println("******************************************************************");
    }

    /**
     * Registry for one editor type: the element map holds element name to ElementInfo, which may
     * be null, and the group map holds group name to a list of member element names.
     */
    public class EditorTypeHolder {
	protected String _editorTypeName;
	protected String _defaultPrefix;
	protected String _defaultHelpPrefix;
	protected HashMap _mapOfElements;
	protected HashMap _mapOfGroups;

	protected EditorTypeHolder(String name, String defaultPrefix, String helpPrefix) {
	    _editorTypeName = name;
	    _mapOfElements = new HashMap();
	    _mapOfGroups = new HashMap();
	    _defaultPrefix = defaultPrefix;
	    _defaultHelpPrefix = helpPrefix;
	}

	protected String getHelpPrefix() {
	    return _defaultHelpPrefix;
	}

	public Map getMapOfElements() {
	    return _mapOfElements;
	}

	protected Map getMapOfGroups() {
	    return _mapOfGroups;
	}

    }
}
