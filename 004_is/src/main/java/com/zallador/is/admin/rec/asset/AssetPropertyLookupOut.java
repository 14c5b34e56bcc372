/*
 * Response to a property lookup, carrying the available choices as an array of
 * AssetPropertyLookupOption records.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Lookup Details")
public class AssetPropertyLookupOut implements Structure, Validatable {


	/**
	 * This is typed as Object[]; only the oneOf entry names the element type.
	 */
	@ApiField(description = "An array of possible values.", required = false, oneOf={"com.zallador.is.admin.rec.asset.AssetPropertyLookupOption"})
	public Object[] lookupOptions;

}
