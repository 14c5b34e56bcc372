/*
 * Response for agent manifest generation, which echoes the agent ID with a message and a
 * timestamp.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Output of the agent manifest generation.")
public class AgentManifestOut implements Structure {

  @ApiField(description = "Success or error message.", required = true)
  public String message;

  /**
   * The timestamp is a String here, whereas ManifestAssetOut and ScaffoldingAssetOut use
   * LocalDateTime.
   */
  @ApiField(description = "The time of the gent manifest generation.", required = true)
  public String date;

  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;
}
