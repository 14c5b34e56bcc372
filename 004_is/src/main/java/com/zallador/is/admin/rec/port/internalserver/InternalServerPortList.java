/*
 * Holds every Internal Server port in one array whose elements may be short link records or full
 * port records.
 */
package com.zallador.is.admin.rec.port.internalserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/** All Internal Server ports on Integration Server. */
@ApiRec(description = "All Internal Server ports on Integration Server.")
public class InternalServerPortList implements Structure {

  /**
   * These class names are plain strings that the compiler does not check, so renaming or moving
   * either class needs this list updated to match.
   */
  @ApiField(description = "All Internal Server ports.", oneOf = {
      "com.zallador.is.admin.rec.port.internalserver.InternalServerPortLink",
      "com.zallador.is.admin.rec.port.internalserver.InternalServerPortPostOut"})
  public Object[] internalServerPorts;
}
