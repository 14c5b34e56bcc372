/*
 * Input record for raising an alert: a channel number, a severity from four named levels, a
 * subject, a content type and a body. Each field is annotated as required, and the class
 * implements Validatable as well as Structure.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * An alert in Integration Server.
 *
 */
@ApiRec(description = "An alert in Integration Server.")
public class AlertIn implements Validatable, Structure {

  /**
   * Constructs an alert input record.
   */
  public AlertIn() {
  }

  /**
   * As an int it holds 0 until assigned and cannot be null.
   */
  @ApiField(description = "Channel ID of the alert.", required = true)
  public int channelId;

  /**
   * validValues lists the only accepted severities; the same four names appear on NotifierIn and
   * NotifierUpdateIn.
   */
  @ApiField(description = "Severity level for the alert.", required = true, validValues = {"Critical", "Error", "Warning", "Information"})
  public String severity;

  @ApiField(description = "Subject of the alert.", required = true)
  public String subject;

  @ApiField(description = "Content-type of the alert.", required = true)
  public String contentType;

  @ApiField(description = "Content of the alert.", required = true)
  public String content;

}
