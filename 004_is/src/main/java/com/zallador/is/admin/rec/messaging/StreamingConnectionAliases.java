/*
 * Wrapper for the list of streaming connection aliases. The elements are typed Object so that each
 * one can be either a link record or a full StreamingConnectionAliasOut.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="List of streaming connection aliases on Integration Server.")
public class StreamingConnectionAliases  implements Structure {
	@ApiField(description="All streaming connection aliases.", oneOf={"com.zallador.is.admin.rec.Link",
			"com.zallador.is.admin.rec.messaging.StreamingConnectionAliasOut"})
	/** All streaming connection aliases. */
	public Object[] aliases;
}
