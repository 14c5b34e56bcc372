package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Information about one project on the edge server. projectId is the unique identifier, and name
 * and displayName are separate fields. Every field is a string except updated, a long that holds
 * the last update date. The project flag isProjectPackage is a string too.
 */
@ApiRec(description = "Information of project")
public class ProjectInfoOut implements Structure {
	/**
	 * Name of the Project.
	 */
	@ApiField(description = "Name of the project")
	public String name;
	/**
	 * Project Id of the Project.
	 */
	@ApiField(description = "Unique identifier for the Project on edge server.")
	public String projectId;
	/**
	 * Display Name of the Project.
	 */
	@ApiField(description = "Name used as display name for the Project.")
	public String displayName;
	/**
	 * Version of the Project.
	 */
	@ApiField(description = "Version of the Project.")
	public String version;
	/**
	 * Build numbers of the Project.
	 */
	@ApiField(description = "Build number of the Project.")
	public String buildNumber;
	/**
	 * Description of the Project.
	 */
	@ApiField(description = "Description of the Project.")
	public String description;
	/**
	 * Owner of the Project.
	 */
	@ApiField(description = "Owner of the Project.")
	public String owner;
	/**
	 * Last Update of the Project.
	 */
	@ApiField(description = "Last updated date of the Project.")
	public long updated;
	/**
	 * Identifies the package as a project on Edge Server.
	 */
	@ApiField(description = "Identifies Package as Project on Edge Server.")
	public String isProjectPackage;
}
