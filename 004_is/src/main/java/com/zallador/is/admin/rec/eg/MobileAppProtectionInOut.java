/*
 * Lists mobile application names and device types as plain strings, separate from the condition
 * objects held by MobileAppProtectionFilterInOut; unlike those, this class is not marked
 * Validatable.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Mobile application protection configuration.")
public class MobileAppProtectionInOut implements Structure {
    @ApiField(description = "List of mobile applications.")
    public String[] mobileApplications;
    @ApiField(description = "List of mobile application device types.")
    public String[] mobileAppDeviceTypes;
}
