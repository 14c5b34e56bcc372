/*
 * Configures mobile application protection as an enable flag plus an array of
 * MobileApplicationInOut conditions, each naming an application, device type, comparison operator
 * and version. Both fields are required, though nothing here forbids an empty array.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Mobile application protection filter configuration.")
public class MobileAppProtectionFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether Enterprise Gateway Server is to check the requests from mobile applications for application name and version, and the type of device from which the request was sent.", required = true, validValues = {"false", "true"})
    public boolean isMobileAppProtectionFilterEnabled;
    @ApiField(description = "List of conditions for mobile applications.", required = true)
    public MobileApplicationInOut[] mobileApplications;
}
