/*
 * Holds what a notifier needs to mail notifications: recipients, sender, SMTP host and port.
 * Nested Auth and Secure records cover login and transport security.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * SMTP sender details.
 * 
 *
 */
@ApiRec(description = "SMTP sender details.")
public class SmtpSender implements Structure, Validatable {

  /**
   * Constructs a smtp sender record.
   */
  public SmtpSender() {
  }

  /**
   * One String holding several recipients separated by commas, so two addresses travel as a single
   * value.
   */
  @ApiField(description = "Comma-separated list of email addresses to receive the ntoification.", required = true)
  public String to;

  @ApiField(description = "Email address of the sender.", required = true)
  public String from;

  @ApiField(description = "Hostname of the SMTP server.", required = true)
  public String mailhost;

  /**
   * Not annotated as required; as an int it holds 0 until assigned.
   */
  @ApiField(description = "The port on which the SMTP server listens to incoming connnections.")
  public int mailhostPort;

  /**
   * An optional nested record; when present, its user and pass are both annotated as required.
   */
  @ApiField(description = "Authentication information for the SMTP sender.")
  public Auth auth;

  /**
   * An optional nested record with no required fields of its own.
   */
  @ApiField(description = "Security options for the SMTP sender.")
  public Secure secure;
}
