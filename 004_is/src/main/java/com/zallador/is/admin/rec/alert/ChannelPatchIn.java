/*
 * Input record for changing an existing channel. It names the channel by a required id and carries
 * a description and two flags, but has no display name field.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * A alert channel.
 */
@ApiRec(description = "A alert channel.")
public class ChannelPatchIn implements Structure, Validatable {

  /**
   * Constructs a channel patch input record.
   */
  public ChannelPatchIn() {
  }

  /**
   * Typed String here, whereas Channel.id is an int.
   */
  @ApiField(description = "Identifier of a channel.", required = true)
  public String id;

  @ApiField(description = "Description of the channel.")
  public String description;

  /**
   * Being primitive, these flags have no unset state; an omitted value is indistinguishable from
   * false.
   */
  @ApiField(description = "Whether alert emission is enabled for the channel.")
  public boolean emissionEnabled;

  @ApiField(description = "Whether system notification is enabled for the channel.")
  public boolean systemNotificationEnabled;

}
