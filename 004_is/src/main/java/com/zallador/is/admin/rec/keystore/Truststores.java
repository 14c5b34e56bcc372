/*
 * Lists truststore aliases in a response as an array of Link entries and an array of TruststoreOut
 * details, in the same shape as Keystores. Nothing here ties the two arrays' lengths together.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the truststore aliases in Integration Server.")
public class Truststores implements Structure
{
	@ApiField(description = "Alias for the truststore.", required = true)
	public Link[] truststoreLinks;
	
	@ApiField(description = "Description of the truststore alias. ")
	public TruststoreOut[] truststoreAliases;
}
