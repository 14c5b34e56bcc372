/*
 * Lists event triggers; the Object array lets each element be a link record or a full trigger
 * record, so readers must check each element's type.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All event triggers in Integration Server.")
public class StreamingTriggers implements Structure {
	@ApiField(description = "All event triggers.", oneOf = { "com.zallador.is.admin.rec.Link",
			"com.zallador.is.admin.rec.messaging.StreamingTriggersIn" })
	public Object[] triggers;
}
