/*
 * Record for one OAuth scope: a name, a description, URL templates, the folders and services the
 * scope grants access to, and the names of clients tied to it.
 */
package com.zallador.is.admin.rec.oauth;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "OAuth scope.")
public class OAuthScope implements Structure {
	@ApiField(description = "A unique name for the scope.")
	public String name;
	@ApiField(description = "A description of the scope.")
	public String description;
	@ApiField(description = "A URL template for each HTTP method.")
	public String[] urlTemplates;
	@ApiField(description = "The list of folders and individual services that the client can access on behalf of the resource owner.")
	public String[] foldersAndServices;
	@ApiField(description = "Clients associated with the scope.")
	public String[] clients;
}
