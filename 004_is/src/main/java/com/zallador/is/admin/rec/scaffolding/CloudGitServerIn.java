/*
 * Request that names a cloud Git server by its required name, while its URL and credentials are
 * optional in the annotations.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A git server defined in the cloud.")
public class CloudGitServerIn implements Structure {

  @ApiField(description = "Name of the server.", required = true)
  public String gitServerName;

  /**
   * Left optional, so a request may name the server without supplying its URL.
   */
  @ApiField(description = "URL of the server.")
  public String gitUrl;

  @ApiField(description = "Username for server access.")
  public String gitUsername;

  @ApiField(description = "Token for server access.")
  public String gitToken;
}
