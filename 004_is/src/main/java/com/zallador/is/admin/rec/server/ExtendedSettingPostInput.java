/*
 * Input naming the extended settings to reset to their defaults; it lists names only and carries
 * no values.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Extended setting names and values.")
public class ExtendedSettingPostInput implements Structure {

	@ApiField(description = "List of extended settings to reset to default values.")
	public String[] settingNames;

}
