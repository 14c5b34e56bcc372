/*
 * Parameter record for a FORWARD_TO_TOPIC target, chosen through the discriminator mapping on
 * StreamingTriggerTarget. It names the event specification to forward to and the document to send.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Parameters for FORWARD_TO_TOPIC step.")
public class StreamingTriggerTargetForward implements Structure {
	@ApiField(description="Event specification for FORWARD_TO_TOPIC step.")
	/** Event specification for FORWARD_TO_TOPIC step. */
	public String eventSourceName;
	
	@ApiField(description="Document to send in FORWARD_TO_TOPIC step.")
	/** Document to send in FORWARD_TO_TOPIC step */
	public String documentToSend;
}
