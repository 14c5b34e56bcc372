/*
 * Result record for a project pull: an overall result string, messages, a commit count and the
 * per-commit details as ProjectCommitsOut entries.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Results of project pull.")
public class ProjectPullOut implements Structure {
	/**
	 * Overall result of the pull.
	 */
	@ApiField(description = "Overall result")
	public String result;
	/**
	 * Messages associated with the pull
	 */
	@ApiField(description = "Messages")
	public MessageRec[] messages;
	
	/**
	 * commitCount is a separate int, not derived from the commits array's length, so whoever fills
	 * this record sets both.
	 */
	@ApiField(description = "Total commit counts for the project")
	public int commitCount;
	/**
	 * commit details
	 */
	@ApiField(description = "Commit details for each commit")
	public ProjectCommitsOut[] commits;
}
