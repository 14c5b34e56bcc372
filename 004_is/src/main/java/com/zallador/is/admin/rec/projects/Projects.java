/*
 * Record listing installed projects as ProjectInfoOut entries, together with projectCount, a
 * separate int that is not computed from the array length.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "List of projects")
public class Projects implements Structure {
	/**
	 * List of all projects
	 */
	@ApiField(description = "All installed projects on edge server.")
	public ProjectInfoOut [] projects;	
	/**
	 * Count of projects
	 */
	@ApiField(description = "Count of projects.")
	public int projectCount;
	
}
