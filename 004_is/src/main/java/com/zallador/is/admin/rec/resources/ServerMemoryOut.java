/*
 * Output record of the Java virtual machine's memory figures: free memory in KB and as a
 * percentage, plus total memory in KB.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Amount of memory available to Integration Server and how much of that memory is free.")
public class ServerMemoryOut implements Structure {
    /**
     * availableMemory and availableMemoryPercentage are Strings while totalMemory is a long, so
     * arithmetic across them needs parsing; 262144 KB free of 1048576 KB total, for example, is 25
     * percent.
     */
    @ApiField(description = "Amount of unused memory in KB that is currently available to the Java virtual machine. ")
    public String availableMemory;

    @ApiField(description = "Percentage of unused memory that is currently available to the Java virtual machine. ")
    public String availableMemoryPercentage;

    @ApiField(description = "Amount of memory in KB that is guaranteed to be available to the Java virtual machine.")
    public long totalMemory;
}
