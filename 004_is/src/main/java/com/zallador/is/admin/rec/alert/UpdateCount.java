/*
 * Reports how many items an operation updated.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Update count of an operation.")
public class UpdateCount implements Structure {

  /**
   * Constructs a UpdateCount instance.
   */
  public UpdateCount() {
  }

  /**
   * A long, so it holds 0 until assigned.
   */
  @ApiField(description = "Count of the update operation.")
  public long updateCount;

}
