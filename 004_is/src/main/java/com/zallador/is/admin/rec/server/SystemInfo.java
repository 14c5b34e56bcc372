/*
 * Describes the host hardware and operating system, covering CPU architecture, core count and
 * type, memory, host name, and OS name, release and service pack. ServerAbout embeds it as
 * systemInfo.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about the hardware and operating system on which Integration Server is running.")
public class SystemInfo implements Structure {
    @ApiField(description = "CPU chip architecture")
    public String architecture;

    /**
     * Counts and sizes in this record are strings, not numbers, so a consumer must parse them.
     */
    @ApiField(description = "Number of CPU cores")
    public String cpuCores;

    @ApiField(description = "Type of CPU")
    public String cpuType;

    @ApiField(description = "Amount of computer memory in gigabytes")
    public String hwMemory;

    @ApiField(description = "Host computer name")
    public String hostname;

    @ApiField(description = "Operating system name")
    public String osName;

    @ApiField(description = "Operating system version")
    public String osRelease;

    @ApiField(description = "Operating system service pack")
    public String osServicePack;
}
