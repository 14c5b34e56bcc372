/*
 * Carries the session settings reported for the server as a flat record. Its annotations supply
 * descriptions, defaults and allowed values.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Session settings for Integration Server.")
public class SessionOut implements Structure {

  @ApiField(description = "Number of minutes after which an idle user session times out.", defaultValue = "25")
  public long sessionTimeoutMinutes;

  /**
   * Kept as a String so that both the true/false and the yes/no spellings listed in validValues
   * can appear, and readers must treat each pair alike.
   */
  @ApiField(description = "Whether Integration Server limits the number of concurrent stateful sessions.", defaultValue = "yes", validValues = {"true", "false", "yes", "no"})
  public String sessionLimitEnable;

  @ApiField(description = "Maximum number of concurrent stateful sessions allowed on the Integration Server.", defaultValue = "2147483647")
  public long sessionMax;

  /**
   * For example, with sessionMax 1000 and the default of 25, the threshold is 250 sessions.
   */
  @ApiField(description = "Threshold, expressed as a percentage of sessionMax, at which Integration Server starts to warn of insufficient available stateful sessions.", defaultValue = "25")
  public long sessionWarningPercentage;
}
