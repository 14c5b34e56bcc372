/*
 * Lists keystore aliases in a response as two arrays, Link entries and KeystoreOut details;
 * nothing in this record ties their lengths or order together.
 */
package com.zallador.is.admin.rec.keystore;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the keystore aliases in Integration Server.")
public class Keystores implements Structure
{
	@ApiField(description = "Alias for the keystore.", required = true)
	public Link[] keystoreLinks;
	
	@ApiField(description = "Description of the keystore. ")
	public KeystoreOut[] keystoreAliases;
}
