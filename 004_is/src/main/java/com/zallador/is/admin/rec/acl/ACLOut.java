/*
 * Describes an access control list as returned to a client. It adds an in-use flag and a user list
 * to the name and group lists of ACLIn, and every field is annotated as required.
 */
package com.zallador.is.admin.rec.acl;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An access control list.
 */
@ApiRec(description = "An access control list.")
public class ACLOut implements Structure {

  /**
   * Constructs the ACL output record.
   */
  public ACLOut() {
  }

  @ApiField(description = "Name of the access control list.", required = true)
  public String name;
  
  /**
   * As a primitive boolean it holds false until assigned and can never be null.
   */
  @ApiField(description = "Whether the access control list is currently in use for any services or folders.", required = true)
  public boolean inUse;

  @ApiField(description = "List of groups whose members are allowed access to resources protected by the access control list.", required = true)
  public String[] allow;
  
  @ApiField(description = "List of groups whose members are denied access to resources protected by the access control list.", required = true)
  public String[] deny;

  /**
   * This field and inUse appear only on this output record; ACLIn has neither.
   */
  @ApiField(description = "List of users in the access control list.", required = true)
  public String[] users;
  
}
