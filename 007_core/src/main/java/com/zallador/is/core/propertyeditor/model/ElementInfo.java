/*
 * Describes one editable element type read from an XML element, together with the property
 * descriptors that apply to it. The constructor reads optional help, drop, visibility, future and
 * add settings. The caller supplies three maps, keyed by exact property names, by name prefixes
 * and by name suffixes. getPropertyInfo tries those maps in that order. getEnablementPropertyInfo
 * scans only the exact-name map for descriptors whose enablement rules mention a given property.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.propertyeditor.Constants;
import com.zallador.is.core.utils.DOMHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ElementInfo extends BaseInfo implements Constants {

    /**
     * Keys are full property names and values are PropertyInfo. The prefix and suffix maps below
     * use name fragments as keys and may be null.
     */
    private Map    _mapOfProperties;
    private Map    _prefixMatchProperties;
    private Map    _suffixMatchProperties;
    private String _dropArgument;
    /**
     * Stays true only when isvisible is absent or parses as true.
     */
    private boolean _isVisible = true;
    protected boolean _canAdd = false;
    protected boolean _isFuture;
    protected String _description;
    protected String _contextId;
    protected String _helpURL;
    public ElementInfo(Element element, String helpPrefix, Map mapOfProperties,
            Map prefixProperties, Map suffixProperties,
            boolean canAddGlobal, int sortIndex)
    throws ClassNotFoundException {

        super(element, helpPrefix, sortIndex);
        _description = DOMHelper.findNodeValue(element, "description");
        _contextId = DOMHelper.findNodeValue(element, "contextId");
        _helpURL = DOMHelper.findNodeValue(element, "help");
        _mapOfProperties = mapOfProperties;
        _prefixMatchProperties = prefixProperties;
        _suffixMatchProperties = suffixProperties;
        _dropArgument = DOMHelper.findNodeValue(element, "dropargument");
        // Boolean.valueOf is true only for "true", ignoring case, so any other present value, such
        // as "yes" or "1", sets the flag to false.
        String isVisible = DOMHelper.findNodeValue(element, "isvisible");
        if (isVisible != null) {
            _isVisible = Boolean.valueOf(isVisible).booleanValue();
        }

        String isFuture = DOMHelper.findNodeValue(element, "isfuture");
        if (isFuture != null) {
            _isFuture = Boolean.valueOf(isFuture).booleanValue();
        }

        String canAdd = DOMHelper.findNodeValue(element, "canadd");
        if (canAdd != null) {
            _canAdd = Boolean.valueOf(canAdd).booleanValue();
        }
        // The global switch can only turn adding on. Example: canadd false with canAddGlobal true
        // still gives true; without the global switch, the element's own value decides.
        _canAdd = _canAdd || canAddGlobal;
    }

    public void addPropertyInfo(String propertyName, PropertyInfo info) {
        _mapOfProperties.put(propertyName, info);
    }

    /**
     * Replaces the whole exact-name map instead of merging. Entries added earlier through the
     * other overload are lost unless the new map contains them.
     */
    public void addPropertyInfo(Map mapOfInfo) {
        _mapOfProperties = mapOfInfo;
    }

    public PropertyInfo getPropertyInfo(String propertyName) {
        PropertyInfo res = (PropertyInfo)_mapOfProperties.get(propertyName);
        if (res != null) {
            return res;
        }
        if (_prefixMatchProperties != null) {
            Iterator it = _prefixMatchProperties.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                // When several keys match, the map's iteration order decides which one wins.
                // Example: key "col_" with name "col_width" returns that entry, with its default
                // display name set to "col_width".
                if (propertyName.startsWith(key)) {
                    res = (PropertyInfo) _prefixMatchProperties.get(key);
                    // This changes the shared descriptor held in the map, so every holder of it
                    // sees the name from the most recent match.
                    res.setDefaultDisplayName(propertyName);
                    return res;
                }
            }
        }
        if (_suffixMatchProperties != null) {
            Iterator it = _suffixMatchProperties.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                if (propertyName.endsWith(key)) {
                    res = (PropertyInfo) _suffixMatchProperties.get(key);
                    res.setDefaultDisplayName(propertyName);
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the exact-name map is null or empty. Otherwise it returns a list, possibly
     * empty, of the descriptors whose enablement or disablement lists contain a property with
     * exactly this name.
     */
    public List getEnablementPropertyInfo(String propertyName) {
        if (_mapOfProperties != null && _mapOfProperties.size() > 0) {
            List enablementInfo = new ArrayList();
            Map.Entry entry = null;
            PropertyInfo info = null;
            Iterator itr = _mapOfProperties.entrySet().iterator();
            while(itr.hasNext()) {
                entry = (Map.Entry)itr.next();
                info = (PropertyInfo)entry.getValue();
                if (info.hasEnablementProperties()) {
                    boolean found = false;
                    // Values are lists of EnablementProperty; the map keys are never examined.
                    Map enablement = info.getAllEnablementProperties();
                    if (enablement != null && enablement.size() > 0) {
                        Iterator itr1 = enablement.entrySet().iterator();
                        while(itr1.hasNext()) {
                            Map.Entry entry1 = (Map.Entry)itr1.next();
                            List list = (List)entry1.getValue();
                            if (list != null && list.size() > 0) {
                                for (int i=0; i < list.size(); i++) {
                                    EnablementProperty eProp = (EnablementProperty)list.get(i);
                                    String name = eProp.getName();
                                    if (name.equals(propertyName)) {
                                        enablementInfo.add(info);
                                        found = true;
                                        break;
                                    }
                                }

                                // The inner break leaves only the list loop, so this second break
                                // stops the scan of the remaining enablement lists once a match is
                                // found.
                                if (found) {
                                    break;
                                }
                            }
                        }
                    }
                    // Disablement is checked only when no enablement matched, so each descriptor
                    // is added at most once.
                    if (!found) {
                        Map disablement = info.getAllDisablementProperties();
                        if (disablement != null && disablement.size() > 0) {
                            Iterator itr2 = disablement.entrySet().iterator();
                            while(itr2.hasNext()) {
                                Map.Entry entry2 = (Map.Entry)itr2.next();
                                List list = (List)entry2.getValue();
                                if (list != null && list.size() > 0) {
                                    for (int i=0; i < list.size(); i++) {
                                        EnablementProperty eProp = (EnablementProperty)list.get(i);
                                        String name = eProp.getName();
                                        if (name.equals(propertyName)) {
                                            enablementInfo.add(info);
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return enablementInfo;
        }
        return null;
    }

    public Map getProperties() {
        return _mapOfProperties;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public boolean isFuture() {
        return _isFuture;
    }

    public String getDropArgument() {
        return _dropArgument;
    }

    public boolean canAdd() {
        return _canAdd;
    }

    public String getHelpText() {
        return _helpText;
    }

    public String getContextId() {
        return _contextId;
    }

    public String getHelpURL() {
        return _helpURL;
    }


    /**
     * Plain elements report false; subclasses can override this.
     */
    public boolean isStepElement() {
        return false;
    }

}
