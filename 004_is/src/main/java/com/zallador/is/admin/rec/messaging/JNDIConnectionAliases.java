package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * List of JNDI connection aliases, which is used to provide information about JNDI connection aliases on
 * Integration Server.
 */
@ApiRec(
	description = "List of JNDI connection aliases."
)
public class JNDIConnectionAliases implements Structure {

	/**
	 * Entries are either Link or JNDIConnectionAliasOut objects, hence the Object element type;
	 * check each entry's type before use.
	 */
	@ApiField(
		description = "All JNDI connection aliases.",
		oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.messaging.JNDIConnectionAliasOut" }
	)
	public Object []	aliases;
}
