/*
 * Record holding one project file by its relative path; save requests and local-change lists use
 * arrays of it.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A project file.")
public class FileRec implements Structure {
	/**
	 * The relative path of the file.
	 */
	@ApiField(description = "The relative path of the file.")
	public String relativePath;
}
