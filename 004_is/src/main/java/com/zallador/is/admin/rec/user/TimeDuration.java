/*
 * A length of time given as an integer count and a unit; LoginAttemptFrequency and AccountLocking
 * use it for their time windows.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Time duration.")
public class TimeDuration implements Structure {
	@ApiField(description = "Duration.")
	public int duration;
	
	@ApiField(description = "Unit of time.", 
			validValues = {"Days","Hours", "Minutes"})
	public String timeUnit;

}
