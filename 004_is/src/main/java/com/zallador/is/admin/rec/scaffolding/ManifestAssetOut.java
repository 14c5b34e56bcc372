/*
 * Result of asset processing: a message, the manifest's location and a LocalDateTime stamp.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

import java.time.LocalDateTime;

@ApiRec(description = "Output of asset processing.")
public class ManifestAssetOut implements Structure {

  @ApiField(description = "Message", required = true)
  public String message;

  @ApiField(description = "Manifest location", required = true)
  public String manifestLocation;

  /**
   * Typed LocalDateTime, so unlike the String dates elsewhere it carries no zone or offset.
   */
  @ApiField(description = "Date", required = true)
  public LocalDateTime date;
}
