/*
 * Wraps all channels for a response.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The channels in the system.")
public class Channels implements Structure {

  /**
   * Constructs Channels.
   */
  public Channels() {
  }

  /**
   * Declared as Object[]; oneOf names Channel as the element type.
   */
  @ApiField(description = "All channels.", oneOf="com.zallador.is.admin.rec.alert.Channel")
  public Object[] channels;

}
