package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Outcome of a git operation on a project. It has the same result-plus-messages shape as the
 * delete and pull results.
 */
@ApiRec(description = "Results of a git operation on the project.")
public class ProjectGitOut implements Structure {
	/**
	 * Overall result of the git operation.
	 */
	@ApiField(description = "Overall result")
	public String result;
	/**
	 * Messages associated with the git operation
	 */
	@ApiField(description = "Messages")
	public MessageRec[] messages;
}
