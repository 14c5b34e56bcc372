/*
 * Output record that holds three path lists, for writing, reading and deleting, each an array of
 * directory or file entries. None of the three is marked required, so any of them may be null when
 * not set.
 */
package com.zallador.is.admin.rec.fileaccesscontrol;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/* Records for FileAccessControl */

@ApiRec(description = "File access control configuration from the fileAccessControl.cnf.")
public class FileAccessControlData implements Structure {

	/**
	 * The description text is joined from pieces that contain CRLF sequences, and those stay
	 * inside the final string.
	 */
	@ApiField(description = "List of directories and/or files to which the services in the\r\n" + 
			"pub.file folder and the pub.flow:savePipelineToFile service have\r\n" + 
			"write permission.")
	public String[] allowedWritePaths;
	
	@ApiField(description = "List of directories and/or files to which the services in the\r\n" + 
			"pub.file folder and the pub.flow:restorePipelineFromFile service  have read permission.")
	public String[] allowedReadPaths;
		
	@ApiField(description = "List of directories and/or files that the services in the pub.file\r\n" + 
			"folder can delete.")
	public String[] allowedDeletePaths;

}
