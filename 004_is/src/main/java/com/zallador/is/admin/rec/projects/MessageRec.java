/*
 * Record wrapping one result message text; the pull, delete and git result records return arrays
 * of these.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A result message.")
public class MessageRec implements Structure {
	/**
	 * Message text.
	 */
	@ApiField(description = "Message text")
	public String message;
}
