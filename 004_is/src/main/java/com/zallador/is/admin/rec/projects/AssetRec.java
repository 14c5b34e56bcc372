/*
 * Record naming one project asset by its fully qualified name; ProjectSaveIn carries an array of
 * these as the assets to save.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A project asset.")
public class AssetRec implements Structure {
	/**
	 * The fully qualified name of the asset.
	 */
	@ApiField(description = "The fully qualified name of the asset.")
	public String name;
}
