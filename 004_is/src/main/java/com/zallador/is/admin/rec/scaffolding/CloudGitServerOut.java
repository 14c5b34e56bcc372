/*
 * Result of a Git server update, reporting the server name, a message and a String timestamp.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Git server update results.")
public class CloudGitServerOut implements Structure {

  @ApiField(description = "Git server name.", required = true)
  public String gitServerName;

  /**
   * One field carries both outcomes, so callers tell success from error by the message text alone.
   */
  @ApiField(description = "Success or error message.", required = true)
  public String message;

  @ApiField(description = "Creation time of the scaffolding yaml file.", required = true)
  public String date;
}
