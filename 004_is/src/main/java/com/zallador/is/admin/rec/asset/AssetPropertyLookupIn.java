/*
 * Input for fetching lookup choices: an optional search filter plus the property values currently
 * set, given as AssetPropertyIn entries.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Asset configuration for getting lookup details.")
public class AssetPropertyLookupIn implements Structure, Validatable {


	@ApiField(description = "Search filter.", required = false)
	public String searchValue;

	/**
	 * An Object[] advertised as holding AssetPropertyIn elements; it may be omitted.
	 */
	@ApiField(description = "An array of properties whose value is updated.", required = false, oneOf={"com.zallador.is.admin.rec.asset.AssetPropertyIn"})
	public Object[] properties;
	
}
