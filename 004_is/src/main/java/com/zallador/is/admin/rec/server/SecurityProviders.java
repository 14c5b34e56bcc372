/*
 * Describes one Java security provider by name, version and the keystore types it handles;
 * ServerAbout holds an array of these, described as ordered.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Ordered list of Java security providers")
public class SecurityProviders implements Structure {

	@ApiField(description = "Security provider name")
	public String name;

	@ApiField(description = "Security provider version")
	public float version;

	@ApiField(description = "Types of keystores used by the security provider")
	public String[] KeyStoreTypes;
}
