/*
 * Input record for changing where the server finds its license files. Both paths are optional, so
 * a request may set either, both or neither, and an omitted path stays null.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates the path to where the license key file or Terracotta license file is stored.")
public class LicenseUpdateIn implements Structure {


    @ApiField(required = false, description = "The path to where the license key file is stored.")
    public String licenseKeyFile;
    @ApiField(required = false, description = "The path to where the Terracotta license file is stored")
    public String terracottaLicenseFile;
}
