/*
 * Base for property-editor entries built from an XML element. It reads the element's name
 * attribute as the default display name, and its displayname and category child values as message
 * keys. Those keys are resolved through DynamicMessages only when a name is requested. Display
 * names fall back to the default name when the key or its message is blank. The category is cached
 * in _categoryName after a successful lookup, and setCategoryName replaces that cache.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.l10n.DynamicMessages;
import com.zallador.is.core.propertyeditor.Constants;
import com.zallador.is.core.utils.DOMHelper;

import org.w3c.dom.Element;

public class BaseInfo implements Constants {

    protected String _displayNameKey;
    protected String _defaultDisplayName;
    protected String _helpText;
    protected String _categoryKey;
    protected String _categoryName;
    protected int    _sortIndex;

    protected BaseInfo() {}

    protected BaseInfo(Element element, String helpPrefix, int sortIndex) {
        this(element, sortIndex);
    }

    protected BaseInfo(Element element, int sortIndex) {
        _defaultDisplayName = element.getAttribute("name");
        _displayNameKey = DOMHelper.findNodeValue(element, "displayname");
        _categoryKey = DOMHelper.findNodeValue(element, "category");
        _sortIndex = sortIndex;
    }

    public String getDisplayNameKey() {
        return _displayNameKey;
    }

    public String getMessageForKey(String key) {

        return DynamicMessages.getMessageForKey(key);

    }

    /**
     * Example: with key "k" whose message is "  ", the trimmed message is empty, so the name
     * attribute is returned. With an empty key, the name attribute is returned without any lookup.
     */
    public String getDisplayName() {
        String displayName = getDefaultDisplayName();

        if (_displayNameKey != null && _displayNameKey.trim().length() > 0) {
            displayName = getMessageForKey(_displayNameKey);
            if (displayName == null || displayName.trim().length() < 1) {
                displayName = getDefaultDisplayName();
            }
        }
        return displayName;
    }

    public String getDefaultDisplayName() {
        return _defaultDisplayName;
    }

    public void setDefaultDisplayName(String displayName) {
        _defaultDisplayName = displayName;
    }


    private String getDefaultCategory() {
        // NYI
        return null;
    }

    /**
     * getDefaultCategory returns null, so a blank key or blank message leaves the cache null. Each
     * later call then repeats the lookup and returns null again.
     */
    public String getCategory() {
        if (_categoryName == null) {
            _categoryName = getDefaultCategory();

            if (_categoryKey != null && _categoryKey.trim().length() > 0) {
                _categoryName = getMessageForKey(_categoryKey);
                if (_categoryName == null || _categoryName.trim().length() < 1) {
                    _categoryName = getDefaultCategory();
                }
            }
        }


        return _categoryName;
    }

    /**
     * Overrides any cached or looked-up category. Setting null makes the next getCategory call
     * resolve the key again.
     */
    public void setCategoryName(String categoryName) {

        _categoryName = categoryName;

    }

    public int getSortIndex() {
        return _sortIndex;
    }

}
