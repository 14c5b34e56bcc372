/*
 * Request record for pulling remote changes into a project package, carrying a user name, Git
 * username and token, a rebase flag and a merge strategy.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * The annotation lists OURS, THEIRS, SIMPLE_TWO_WAY_IN_CORE, RESOLVE and RECURSIVE as
 * mergeStrategy values; rebase is a primitive boolean, so it reads false when unset.
 */
@ApiRec(description = "A request to pull remote changes for a project package.")
public class ProjectPullIn implements Structure {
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
	 * Rebase the changes.
	 */
	@ApiField(description = "Rebase the changes")
	public boolean rebase;
	/**
	 * Merge strategy.
	 */
	@ApiField(description = "Merge strategy", validValues = { "OURS", "THEIRS", "SIMPLE_TWO_WAY_IN_CORE", "RESOLVE", "RECURSIVE" } )
	public String mergeStrategy;
}
