/*
 * Outcome of a home page update, given as a boolean flag plus a free-text message.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Results of updating the package home page."
)
public class PackageHomePageOut implements Structure {

  /**
   * As a primitive boolean, success is false until it is set, so a record left unfilled reads as a
   * failure.
   */
  @ApiField(
      description = "Whether the home page was updated successfully.",
      validValues = {"true", "false"}
  )
  public boolean success;

  @ApiField(
      description = "Message regarding the update of the home page."
  )
  public String message;

}
