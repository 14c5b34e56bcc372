/*
 * Request record for resetting a project package's changes, carrying a user name, Git credentials,
 * the reset type and the commit hash to reset to.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * The annotation lists SOFT, MIXED, HARD, MERGE and KEEP as valid resetType values; both resetType
 * and commitHash are plain strings.
 */
@ApiRec(description = "A request to reset changes for a project package.")
public class ProjectResetIn implements Structure {
	/**
	 * Wm.io username.
	 */
	@ApiField(description = "wm.io username")
	public String wmioUsername;
	/**
	 * Git username.
	 */
	@ApiField(description = "Git username")
	public String gitUsername;
	/**
	 * Git token.
	 */
	@ApiField(description = "Git token")
	public String gitToken;
	/**
	 * Reset type.
	 */
	@ApiField(description = "Reset type", validValues = { "SOFT", "MIXED", "HARD", "MERGE", "KEEP" } )
	public String resetType;
	/**
	 * Commit hash.
	 */
	@ApiField(description = "Commit hash")
	public String commitHash;
}
