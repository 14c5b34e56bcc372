/*
 * Carries the fields for a partial update of an LDAP directory configuration: the create record's
 * fields plus priority, with nothing declared required and no defaults declared. The url pattern
 * is the same as on create, but groupID has no pattern here.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Fields to udpate for an LDAP directory configuration.")
public class LdapConfigurationPatchIn implements Structure, Validatable
{
	/**
	 * Same fully anchored pattern as on create, so any listed scheme followed by non-whitespace
	 * passes, including nothing at all.
	 */
	@ApiField(description = "The complete URL of the LDAP server. The URL has the format protocol ://hostname :portnumber", match = "^(ldap://|ldaps://|LDAP://|LDAPS://)[\\S]*$")
	public String url;
	
	@ApiField(description = "The user ID  Integration Server supplies to connect to the LDAP server")
	public String principal;
	
	@ApiField(description = "The password that Integration Server suppliees to connect to the LDAP server, that is, the Principal's password.")
	public String credential;
	
	/**
	 * timeout, poolMin, poolMax, useAffix and priority are primitives, so in the object an omitted
	 * value looks the same as 0 or false; only the String fields can show absence through null.
	 */
	@ApiField(description = "Maximum number of seconds the Integration Server will wait while trying to connect to the LDAP server. After this time has passed, the Integration Server will try the\r\n"
			+
			"next configured LDAP server on the list.")
	public int timeout;
	
	@ApiField(description = "Minimum number of connections allowed in\r\n" +
			"the pool that the Integration Server maintains for\r\n" +
			"connecting to the LDAP server.")
	public int poolMin;
	
	@ApiField(description = "Maximum number of connections allowed in\r\n" +
			"the pool that the Integration Server maintains for\r\n" +
			"connecting to the LDAP server.")
	public int poolMax;
	
	@ApiField(description = "Whether to build a distinguished name by adding a prefix and suffix to the user name. Specify true to build a distinguished name by adding a prefix and suffix to the user name. Specify false to build a query that searches a specified root directory\r\n" +
			"for the user.")
	public boolean useAffix;
	
	@ApiField(description = "String that specifies the beginning of a DN to pass to the LDAP server.")
	public String dnPrefix;
	
	@ApiField(description = "String that specifies the end of a DN to pass to the LDAP server.")
	public String dnSuffix;
	
	@ApiField(description = "Identifies an LDAP userid, such as cn or uid.")
	public String userID;
	
	@ApiField(description = "Enter the full distinguished name. The Integration Server will issue a query that starts searching for users in the entered directory.")
	public String userRootDN;
	
	@ApiField(description = "Name of the attribute which contains the email address of the user in LDAP server.")
	public String userEmail;
	
	@ApiField(description = "Integration Server group with which the user is associated.")
	public String group;
	
	@ApiField(description = "Name of the attribute in a group's directory entry that identifies each member of the group.")
	public String memberAttribute;
	
	/**
	 * Unlike groupID on create, no match pattern is declared here, so this annotation does not
	 * rule out a blank value.
	 */
	@ApiField(description = "LDAP group, such as CN.")
	public String groupID;
	
	@ApiField(description = "The full distinguished name of the location at which Integration Server is to start searching. Integration Server will issue a query that starts searching for group in the entered directory.")
	public String groupRootDN;
	
	/**
	 * Present here and in LdapConfigurationUpdateIn, but not in LdapConfigurationIn.
	 */
	@ApiField(description = "Priority of this LDAP directory configuration in relation to other LDAP directory configurations.")
	public int priority;
}
