/*
 * A single selectable value with its display name, used both for a property's fixed options and
 * for the dependent-field choices inside AssetPropertyLookupOption.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Asset Property Value Lookup Option")
public class AssetPropertyValueOption implements Structure, Validatable {

	@ApiField(description = "The actual value of the option.", required = true)
	public String value;
	
	@ApiField(description = "User-friendly name for the option.", required = true)
	public String displayName;
	
}
