/*
 * One choice returned by a property lookup. It holds the choice's value and display name, and for
 * each dependent field, the options that become available once this choice is picked.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

import java.util.List;
import java.util.Map;

@ApiRec(description = "Asset Property Value Lookup Option")
public class AssetPropertyLookupOption implements Structure, Validatable {

	@ApiField(description = "The actual value of the option.", required = true)
	public String value;
	
	@ApiField(description = "Display name for the option.", required = true)
	public String displayName;
	
	/**
	 * Unlike the Object[] lists elsewhere, this map is typed directly with lists of
	 * AssetPropertyValueOption.
	 */
	@ApiField(description = "The map contains fields that depend on a lookup value, along with options to choose values from.", required = false)
	public Map<String,List<AssetPropertyValueOption>> dependentFieldsOptions;
	
}
