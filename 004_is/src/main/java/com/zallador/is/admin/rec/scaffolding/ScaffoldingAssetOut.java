/*
 * Result of scaffolding asset processing, which echoes the request's package, asset type and asset
 * name with a message and a LocalDateTime stamp.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.time.LocalDateTime;

@ApiRec(description = "Output of scaffolding asset processing.")
public class ScaffoldingAssetOut implements Structure {

  @ApiField(description = "Project package name.", required = true)
  public String projectPackageName;

  /**
   * Carries the same single valid value, artConnection, as ScaffoldingAssetIn, so the echoed type
   * matches the request.
   */
  @ApiField(description = "Type of the asset.", validValues = {"artConnection"}, required = true)
  public String assetType;

  @ApiField(description = "Asset name.", required = true)
  public String assetName;

  @ApiField(description = "Result message.", required = true)
  public String message;

  @ApiField(description = "Result date.", required = true)
  public LocalDateTime date;
}
