/*
 * Response record for committing and pushing a project's changes: an overall result string plus an
 * array of MessageRec entries.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Results of committing and pushing the changes of a project.")
public class ProjectSaveOut implements Structure {

    @ApiField(description = "Overall result.")
    public String result;

    @ApiField(description = "Messages.")
    public MessageRec[] messages;
}
