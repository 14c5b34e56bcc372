package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Local changes of a project package, grouped as added, modified and removed files. Each count
 * field describes the file array of the same kind, and totalCount covers the changed files
 * overall.
 */
@ApiRec(description = "A list of local changes for a project package.")
public class LocalChangesOut implements Structure {
	/**
	 * Number of added files.
	 */
	@ApiField(description = "Number of files that have been added")
	public int addedCount;
	/**
	 * Number of modified files.
	 */
	@ApiField(description = "Number of files that have been modified")
	public String modifiedCount;
	/**
	 * Number of removed files.
	 */
	@ApiField(description = "Number of files that have been removed")
	public int removedCount;
	/**
	 * Total number of changed files.
	 */
	@ApiField(description = "Total number of files that have been changed")
	public String totalCount;
	/**
	 * Added files.
	 */
	@ApiField(description = "Added files")
	public FileRec [] addedFiles;
	/**
	 * Modified files.
	 */
	@ApiField(description = "Modified files")
	public FileRec [] modifiedFiles;
	/**
	 * Removed files.
	 */
	@ApiField(description = "Removed files")
	public FileRec [] removedFiles;
}
