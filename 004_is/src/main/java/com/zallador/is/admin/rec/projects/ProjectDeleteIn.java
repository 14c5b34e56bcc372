package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.List;

/**
 * Request to delete a project. agentID names the one agent to delete on, while agentIds lists the
 * agents it is deployed to.
 */
@ApiRec(description = "Request to Delete Project.")
public class ProjectDeleteIn implements Structure {
	/**
	 * Agent where the project is to be deleted
	 */
	@ApiField(description = "AgentId of the agent where project is to be deleted")
	public String agentID;
	/**
	 * AgentIds of the agents the project is deployed to.
	 */
	@ApiField(description = "AgentIds of the agent project is deployed to.")
	public List<String> agentIds;
}
