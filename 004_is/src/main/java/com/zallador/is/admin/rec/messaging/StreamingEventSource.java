/*
 * Wrapper for the list of event specifications. The elements are typed Object so that each one can
 * be either a link record or a StreamingEventSourceOut.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="List of event specifications for streaming on Integration Server.")
public class StreamingEventSource implements Structure {
	@ApiField(description="All event specifications.", oneOf={"com.zallador.is.admin.rec.Link",
														"com.zallador.is.admin.rec.messaging.StreamingEventSourceOut"})
	/** All event specifications. */
	public Object[] eventSources;
}
