/*
 * Pairs a connection name with the state it should have, and RefreshRequestIn carries an array of
 * these as connection states after a refresh.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A connection state.")
public class ConnectionState implements Structure {

  @ApiField(description = "Name of the connection.", required = true)
  public String connectionName;

  @ApiField(description = "Whether to enable connection or not.", required = true)
  public boolean enable;
}
