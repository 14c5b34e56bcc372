/*
 * Input record for session settings: the idle timeout, whether the limit on concurrent stateful
 * sessions is on, the limit itself and the warning percentage.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for Integration Server session settings.")
public class SessionIn implements Structure {
	
    @ApiField(description = "Number of minutes after which an idle user session times out.", required = true)
    public long sessionTimeoutMinutes;

    /**
     * sessionLimitEnable is a String rather than a boolean, so its accepted values are whatever
     * the consumer compares it against.
     */
    @ApiField(description = "Whether Integration Server limits the number of concurrent stateful sessions.", required = true)
    public String sessionLimitEnable;
    
    @ApiField(description = "Maximum number of concurrent stateful sessions allowed on Integration Server.", required = true)
    public long sessionMax;
  
    /**
     * sessionWarningPercentage is relative to sessionMax; with a sessionMax of 1000 and 25
     * percent, for example, warnings begin when 250 sessions remain available.
     */
    @ApiField(description = "Threshold, expressed as a percentage of sessionMax, at which Integration Server starts to warn of insufficient available "
            + "stateful sessions.", required = true)
    public long sessionWarningPercentage;
}
