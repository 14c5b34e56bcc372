package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * Message result of an action on a notifier.
 * 
 *
 */
@ApiRec(description = "Result of an action on a notifier.")
public class NotifierOutMessage implements Structure, Validatable {

  /**
   * Constructs a notifier out message resource
   */
  public NotifierOutMessage() {
  }

  /**
   * The description is empty; this string is the whole result of the notifier action.
   */
  @ApiField(description = "")
  public String message;
}
