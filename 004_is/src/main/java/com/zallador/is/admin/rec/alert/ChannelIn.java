/*
 * Input record for creating a channel: a required display name, an optional description and two
 * enable flags. Unlike Channel it has no id.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * An alert channel.
 */
@ApiRec(description = "An alert channel.")
public class ChannelIn implements Structure, Validatable {

	/**
	 * Constructs a channel input record.
	 */
	public ChannelIn() {
	}

	/**
	 * The only field annotated as required on this record.
	 */
	@ApiField(description = "Name of the channel.", required = true)
	public String displayName;

	@ApiField(description = "Description of the channel.")
	public String description;

	/**
	 * Primitive booleans hold false until assigned, so an omitted flag and false look the same.
	 */
	@ApiField(description = "Whether alert emission is enabled for the channel.")
	public boolean emissionEnabled;

	@ApiField(description = "Whether system notification is enabled for the channel.")
	public boolean systemNotificationEnabled;

}
