/*
 * Carries an access control list sent in by a client: a name plus lists of allowed and denied
 * groups. Each public field is described by an ApiField annotation, and the class is marked as an
 * API record by ApiRec.
 */
package com.zallador.is.admin.rec.acl;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An access control list.
 */
@ApiRec(description = "An access control list.")
public class ACLIn implements Structure {

  /**
   * Constructs the ACL input record.
   */
  public ACLIn() {
  }

  /**
   * This is the only field here annotated as required; allow and deny carry no required flag.
   */
  @ApiField(description = "Name of the access control list.", required = true)
  public String name;

  @ApiField(description = "List of groups whose members are allowed access to resources protected by the access control list.")
  public String[] allow;
  
  /**
   * The group names here are the counterpart of allow.
   */
  @ApiField(description = "List of groups whose members are denied access to resources protected by the access control list.")
  public String[] deny;

}
