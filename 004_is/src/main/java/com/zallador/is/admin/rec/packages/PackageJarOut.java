/*
 * File details for one jar in a package: size, timestamp, permission flags, a hash and a message.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Jar information for a package"
)
public class PackageJarOut implements Structure {

  @ApiField(description = "Name of the jar file.")
  public String name;

  /**
   * size and lastModified are primitive longs, so an unset value reads as 0 rather than null.
   */
  @ApiField(description = "Size of the jar file.")
  public long size;

  @ApiField(description = "Last modified timestamp of jar file.")
  public long lastModified;

  /**
   * The three permission flags default to false when unset, which cannot be told apart from a
   * denied permission.
   */
  @ApiField(description = "Read permission for the jar file.")
  public boolean canRead;

  @ApiField(description = "Write permission for the jar file.")
  public boolean canWrite;

  @ApiField(description = "Execute permission for the jar file.")
  public boolean canExecute;

  @ApiField(description = "SHA256 hash for the jar file.")
  public String sha256;

  @ApiField(description = "Message regarding the requested operation.")
  public String message;
}
