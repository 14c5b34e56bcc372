/*
 * Record for one commit, holding its message, committer information, timestamp and hash, all as
 * plain strings. ProjectPullOut returns an array of these in its commits field after a pull.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Results of project pull.")
public class ProjectCommitsOut implements Structure {
	/**
	 * Commit message
	 */
	@ApiField(description = "Commit message")
	public String commitMessage;
	/**
	 * About the commiter
	 */
	@ApiField(description = "Information about the commiter")
	public String commiter;
	/**
	 * Commit timestamp.
	 */
	@ApiField(description = "Commit timestamp")
	public String timestamp;
	/**
	 * Commit hash
	 */
	@ApiField(description = "Commit hash")
	public String commitHash;
}
