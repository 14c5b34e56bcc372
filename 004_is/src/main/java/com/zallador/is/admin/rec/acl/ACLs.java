package com.zallador.is.admin.rec.acl;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * All the access control lists in Integration Server.
 */
@ApiRec(description = "All the access control lists in Integration Server.")
public class ACLs implements Structure {

  /**
   * Constructs a ACLs record.
   */
  public ACLs() {
  }

  /**
   * Each element is either a Link or an ACLOut, so readers must check the element type before
   * casting.
   */
  @ApiField(description = "All access control lists.", oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.acl.ACLOut"})
  public Object[] acls;

}
