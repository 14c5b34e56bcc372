/*
 * Wrapper holding the messaging trigger list as MessagingTriggerOut records. The annotation also
 * names a link record as an alternative element form.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="List of webMethods triggers")
public class MessagingTriggers implements Structure {
	@ApiField(description="All webMethods triggers.", oneOf={"com.zallador.is.admin.rec.Link",
			"com.zallador.is.admin.rec.messaging.MessagingTriggerOut"})
	/** All webMethods triggers. */
	public MessagingTriggerOut[] triggers;
}
