/*
 * A record holding the name and URL of a link, both plain public strings with API descriptions.
 */
package com.zallador.is.admin.rec;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "A link to an administrative resource")
public class Link implements Structure {
	
	@ApiField(description = "Name of the link")
	public String name;
	
	@ApiField(description = "URL of the link")
	public String url;

}
