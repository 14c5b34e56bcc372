/*
 * Named group of asset properties, forming the middle level between AssetDetail and AssetProperty
 * in an asset's description.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Description of an AssetProperty")
public class AssetPropertyGroup implements Structure, Validatable {

	@ApiField(description = "The internal name of the property group.", required = true)
	public String name;
	
	@ApiField(description = "The display name of the property group.", required = false)
	public String displayName;
		
	/**
	 * An Object[] advertised through oneOf as holding AssetProperty records; a group may have
	 * none.
	 */
	@ApiField(description = "Asset Properties List.", required = false, oneOf = {"com.zallador.is.admin.rec.asset.AssetProperty"})
	public Object[] properties;

}
