package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.wm.app.b2b.server.streamprocessing.serialization.Coder;

/**
 * Only referenceId, aliasName and topicName are required; the key and value coders may be omitted.
 */
@ApiRec(description="The event specification to create.")
public class StreamingEventSourceIn implements Structure {
	@ApiField(description="Event specification name.", required=true)
	/** Event specification name. */
	public String referenceId;
	
	@ApiField(description="Connection alias with which the event specification is associated.", required=true)
	/** Connection alias with which the event specification is associated. */
	public String aliasName;
	
	@ApiField(description="Topic in which the event is stored.", required=true)
	/** Topic in which the event is stored. */
	public String topicName;
	
	@ApiField(description="Data type for the event key.")
	/** Data type for the event key. */
	public Coder<?> keyCoder;
	
	@ApiField(description="Data type for the event value.")
	/** Data type for the event value. */
	public Coder<?> valueCoder;
	
	/**
	 * A boxed Boolean, so it can be null, unlike the primitive flags elsewhere; readers must
	 * handle the unset case.
	 */
	@ApiField(description="Flag which helps in preventing creation of duplicate event source.")
	/** Flag which helps in preventing creation of duplicate event source. */
	public Boolean ignoreDuplicates;
}
