/*
 * Declares what a JSON schema extension must supply: its name and version, arrays of core and
 * extended property containers (with a separate extended array for saving), editable title,
 * description and read/write flags, and loading its state from an IData.
 */
package com.wm.lang.ns;

import com.wm.data.IData;

public interface JSONSchemaProperties {
	public String getExtensionName();
	public String getExtensionVersion();
	public JsonPropertiesContainer[] getCoreProperties();
	public JsonPropertiesContainer[] getExtendedProperties();
	public JsonPropertiesContainer[] getExtendedPropertiesForSave();
	
	public String getTitle();
	public void setTitle(String title);
	public String getDescription();
	public void setDescription(String description);
	public Boolean getReadOnly();
	public void setReadOnly(Boolean readOnly);
	public Boolean getWriteOnly();
	public void setWriteOnly(Boolean writeOnly);
	
	public static final String KEY_EXTENDED_PROPERTIES = "extendedProperties";
		
	public void setFromIData(IData data);
}
