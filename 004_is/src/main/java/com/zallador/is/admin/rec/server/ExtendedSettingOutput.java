/*
 * Output record for an extended setting that declares no fields of its own.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Extended setting name and value.")
public class ExtendedSettingOutput implements Structure {

}
