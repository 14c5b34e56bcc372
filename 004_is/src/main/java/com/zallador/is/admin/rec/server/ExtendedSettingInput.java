/*
 * Input record with one string that carries both an extended setting's name and its value, in the
 * name=value form the description shows.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Extended setting name and value.")
public class ExtendedSettingInput implements Structure {

	@ApiField(description = "The name and value of the extended setting, i.e., watt.adminapi.group.readOnly=true ")
	public String settingName;

}
