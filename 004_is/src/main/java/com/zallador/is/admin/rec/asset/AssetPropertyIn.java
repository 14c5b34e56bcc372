/*
 * Input pair of a property key and its new text value, used inside update and lookup requests to
 * say which property changes.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "An Asset Property.")
public class AssetPropertyIn implements Structure, Validatable {

	@ApiField(description = "A unique key identifying the property.", required = true)
	public String propertyKey;
	
	@ApiField(description = "The updated value of the property.", required = true)
	public String value;

}
