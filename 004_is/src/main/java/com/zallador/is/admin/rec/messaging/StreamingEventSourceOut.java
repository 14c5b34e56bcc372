package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.wm.app.b2b.server.streamprocessing.serialization.Coder;

/**
 * Read view of an event specification. name and referenceId are carried as separate fields.
 */
@ApiRec(description="An event specification.")
public class StreamingEventSourceOut implements Structure {
	@ApiField(description="Name of the streaming event source.")
	/** Name of the streaming event source. */
	public String name; 
	
	@ApiField(description="Event specification name.")
	/** Event specification name. */
	public String referenceId;
	
	@ApiField(description="Topic in which the event is stored.")
	/** Topic in which the event is stored. */
	public String topicName;
	
	@ApiField(description="Data type for the event key.")
	/** Data type for the event key. */
	public Coder<?> keyCoder;

	@ApiField(description="Data type for the event value.")
	/** Data type for the event value. */
	public Coder<?> valueCoder;
	
	/**
	 * label, not name, is the value described as needed when a trigger is created against this
	 * source.
	 */
	@ApiField(description="Label of the streaming event source needed for trigger creation")
	/** Label of the streaming event source needed for trigger creation. */
	public String label;
}
