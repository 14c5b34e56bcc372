package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.util.List;

/**
 * Sync request that names edge servers by agentId. The field annotation marks the list as
 * required.
 */
@ApiRec(description = "List of Edge Runtimes.")
public class SyncRequestIn implements Structure {
	/**
	 * List of agentIds of the edge servers to be synched
	 */
	@ApiField(description = "List of agentIds for edge servers to be synched.", required = true)
	public List<String> agentIds;  
}
