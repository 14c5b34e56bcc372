/*
 * Request record for persisting project items. It carries a user name and Git credentials, the
 * assets and files to save as AssetRec and FileRec arrays, a flag to save every file, a message, a
 * version and a force flag.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * saveAllFiles and force are primitive booleans, so each reads false when left unset. That means a
 * request only saves all files or forces the save when the flag is set to true explicitly.
 */
@ApiRec(description = "A request to persist project items.")
public class ProjectSaveIn implements Structure {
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
	 * Assets saved.
	 */
	@ApiField(description = "Assets to be saved")
	public AssetRec [] assets;
	/**
	 * Files saved.
	 */
	@ApiField(description = "Files to be saved")
	public FileRec [] files;
	/**
	 * Save all files of the project.
	 */
	@ApiField(description = "Save all files")
	public boolean saveAllFiles;
	/**
	 * Message.
	 */
	@ApiField(description = "Message")
	public String message;
	/**
	 * Version.
	 */
	@ApiField(description = "Version")
	public String version;
	/**
	 * Force save.
	 */
	@ApiField(description = "Force")
	public boolean force;
}
