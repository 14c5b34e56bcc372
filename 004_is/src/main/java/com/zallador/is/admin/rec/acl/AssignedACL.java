package com.zallador.is.admin.rec.acl;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An access control list assigned to a node.
 */
@ApiRec(description = "An access control list assigned to a node.")
public class AssignedACL implements Structure {

  /**
   * Constructs an assigned ACL.
   */
  public AssignedACL() {
  }

  @ApiField(description = "Name of the access control list.")
  public String name;
  
  /**
   * Primitive boolean: a record built without setting this field reports inherited as false.
   */
  @ApiField(description = "Whether the access control list is inherited from the parent.")
  public boolean inherited;

}
