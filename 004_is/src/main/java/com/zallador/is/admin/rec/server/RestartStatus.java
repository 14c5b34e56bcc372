/*
 * Tells whether the server needs a restart and lists the reasons; ServerAbout embeds it as its
 * restart information.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about if and why Integration Server needs to be restarted.")
public class RestartStatus implements Structure {
	/**
	 * A primitive boolean, so it reads false when nothing sets it.
	 */
	@ApiField(description = "Whether restart is needed.")
	public boolean restartNeeded;

	@ApiField(description = "Reasons why restart is needed.")
	public String restartReasons[];

}
