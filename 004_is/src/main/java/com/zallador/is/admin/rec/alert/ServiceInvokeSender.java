/*
 * Names the service a notifier invokes for its alerts. NotifierIn, NotifierOut and
 * NotifierUpdateIn hold it in serviceInvokeSender.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * Service invocation details.
 * 
 *
 */
@ApiRec(description = "Service invocation details.")
public class ServiceInvokeSender implements Structure, Validatable {

  /**
   * Constructs a service invocation input record.
   */
  public ServiceInvokeSender() {
  }

  /**
   * The record's single field, annotated as required.
   */
  @ApiField(description = "Fully-qualified name of the service to invoke for alerts fetched by this notifier.", required = true)
  public String nsName;
}
