package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Outcome of a project delete: one overall result string plus any number of messages.
 */
@ApiRec(description = "Results of project delete execution.")
public class ProjectDeleteOut implements Structure {
	/**
	 * Overall result of the removal.
	 */
	@ApiField(description = "Overall result")
	public String result;
	/**
	 * Messages associated with the delete
	 */
	@ApiField(description = "Messages")
	public MessageRec[] messages;
}
