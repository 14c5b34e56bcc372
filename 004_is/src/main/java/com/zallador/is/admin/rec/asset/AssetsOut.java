/*
 * Response listing assets as an Object[], whose oneOf entry names AssetDetail as the element type.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Assets on Integration Server.")
public class AssetsOut implements Structure {

	@ApiField(description = "Assets on Integration Server.", oneOf = {"com.zallador.is.admin.rec.asset.AssetDetail"})
	public Object[] assets;

}
