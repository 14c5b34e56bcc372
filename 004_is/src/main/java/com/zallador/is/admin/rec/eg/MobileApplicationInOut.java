/*
 * Defines one condition of the mobile protection filter by combining an application name, a device
 * type, a comparison operator in condition and a version to compare against.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Configuration for a condition in mobile application filter.")
public class MobileApplicationInOut implements Structure, Validatable {
    @ApiField(description = "Name of the mobile application that sent the request.", required = true)
    public String applicationName;
    @ApiField(description = "Type of mobile device from which the request was sent.", required = true)
    public String deviceType;
    @ApiField(description = "A comparison operator that helps define which versions of the mobile application you want to deny or send an alert.", required = true)
    public String condition;
    @ApiField(description = "Mobile application version to check for. The version must use this format: major-version.[minor-version.[sub-minor-version.[patch]]]", required = true)
    public String applicationVersion;
}
