/*
 * Describes one alert channel: a numeric id, a name, an optional description and two enable flags.
 * Channels lists records of this type.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An alert channel.
 */
@ApiRec(description = "An alert channel.")
public class Channel implements Structure {

  /**
   * Constructs a channel record.
   */
  public Channel() {
  }

  /**
   * Channel ids of this kind appear in AlertIn, AlertOut, AlertSettings and the notifier records.
   */
  @ApiField(description = "Identifier for an alert channel", required=true)
  public int id;

  @ApiField(description = "Name of the channel.", required=true)
  public String displayName;
  
  /**
   * The only field here explicitly marked as not required.
   */
  @ApiField(description = "Description of the channel.", required=false)
  public String description;
  
  @ApiField(description = "Whether alert emission is enabled for the channel.", required=true)
  public boolean emissionEnabled;

  /**
   * Declared as String here, while ChannelIn and ChannelPatchIn use a boolean of the same name.
   */
  @ApiField(description = "Whether system notification is enabled for the channel.", required=true)
  public String systemNotificationEnabled;

}
