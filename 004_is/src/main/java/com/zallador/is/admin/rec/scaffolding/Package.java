/*
 * Describes one package that a scaffolded service depends on, by name and optional version. It
 * also has optional Git repository fields and optional wpm registry fields.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "An IS or third party package that a service in the Scaffolding file depends on.")
public class Package implements Structure, Validatable {
  /**
   * Only the name is required, and every other field in this record lacks a required flag.
   */
  @ApiField(description = "Name of the package.", required = true)
  public String name;

  @ApiField(description = "Version of the package.")
  public String version;

  @ApiField(description = "Git server name in wm.io.")
  public String gitServerName;

  @ApiField(description = "Git repository URL.")
  public String gitUrl;

  @ApiField(description = "Git username.")
  public String gitUsername;

  @ApiField(description = "Git access token.")
  public String gitToken;

  /**
   * Branch and tag are separate optional fields, so a request may give either, both or neither.
   */
  @ApiField(description = "Git repository branch.")
  public String gitBranch;

  @ApiField(description = "Git repository tag.")
  public String gitTag;

  @ApiField(description = "wpm Server Name.")
  public String wpmServer;

  @ApiField(description = "wpm Registry Name.")
  public String wpmRegistry;

  @ApiField(description = "wpm Token.")
  public String wpmToken;
  
  @ApiField(description = "wpm Version.")
  public String wpmVersion;

}
