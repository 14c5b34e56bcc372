/*
 * Output record describing one asset. It holds a required id, optional display, classification and
 * state text, and free-form metadata. It also holds nested property groups, which in turn hold the
 * individual properties.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

import java.util.Map;

@ApiRec(description = "An asset in Integration Server.")
public class AssetDetail implements Structure, Validatable {

	@ApiField(description = "Unique identifier for the asset.", required = true)
	public String assetId;
	
	@ApiField(description = "A user-friendly asset name for display purposes.", required = false)
	public String displayName;
	
	@ApiField(description = "The category to which the asset belongs, such as Connection, Listener, Trigger.", required = false)
	public String category;
	
	@ApiField(description = "Type of asset. This is a sub-category, for example, artConnection, isCloudStreamsConnection, etc.", required = false)
	public String type;
	
	@ApiField(description = "The current state of the asset, for example, Enabled, Disabled, Suspended, Unknown, or Not Applicable.", required = false)
	public String state;
	
	/**
	 * Both keys and values are strings, so richer metadata has to be flattened to text to fit
	 * here.
	 */
	@ApiField(description = "The map containing additional metadata related to asset.", required = false)
	public Map<String,String> sourceMetadata;
	
	/**
	 * This is declared as Object[] rather than a typed array; the oneOf entry names
	 * AssetPropertyGroup as the element type the API advertises.
	 */
	@ApiField(description = "Asset Property Group List.", required = false, oneOf = {"com.zallador.is.admin.rec.asset.AssetPropertyGroup"})
	public Object[] assetPropertyGroups;

}
