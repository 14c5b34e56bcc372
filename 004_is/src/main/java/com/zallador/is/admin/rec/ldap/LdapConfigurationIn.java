/*
 * Carries the body for creating an LDAP directory configuration. Compared with the output record,
 * it adds the principal's credential and drops index and priority. url, principal, credential,
 * useAffix and groupID are declared required. timeout, poolMin and poolMax declare defaults of 5,
 * 0 and 10.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "LDAP directory configuration to create.")
public class LdapConfigurationIn implements Structure, Validatable
{
	@ApiField(description = "Complete URL of the LDAP server. The URL has the format protocol://hostname:portnumber", match = "^(ldap://|ldaps://|LDAP://|LDAPS://)[\\S]*$", required = true)
	public String url;
	
	@ApiField(description = "The user ID the Integration Server supplies to connect to the LDAP server", required = true)
	public String principal;
	
	@ApiField(description = "The password that Integration Server supplies to connect to the LDAP server, that is, the Principal's password.", required = true)
	public String credential;
	
	/**
	 * The declared default is the string 5, meaning 5 seconds, while a Java int field that is
	 * never assigned holds 0.
	 */
	@ApiField(description = "Maximum number of seconds Integration Server will wait while trying to connect to the LDAP server. After this time has passed, the Integration Server will try the\r\n"
			+
			"next configured LDAP server on the list.", defaultValue = "5")
	public int timeout;
	
	@ApiField(description = "Minimum number of connections allowed in\r\n" +
			"the pool that the Integration Server maintains for\r\n" +
			"connecting to the LDAP server.", defaultValue = "0")
	public int poolMin;
	
	@ApiField(description = "Maximum number of connections allowed in\r\n" +
			"the pool that the Integration Server maintains for\r\n" +
			"connecting to the LDAP server.", defaultValue = "10")
	public int poolMax;
	
	/**
	 * As a primitive boolean it holds false whenever it is not set, the same value as an explicit
	 * false.
	 */
	@ApiField(description = "Whether to build a distinguished name by adding a prefix and suffix. Specify true to build a distinguished name by adding a prefix and suffix to the user name. Specify false to build a query that searches a specified root directory\r\n" +
			"for the user.", required = true)
	public boolean useAffix;
	
	@ApiField(description = "String that specifies the beginning of a DN to pass to the LDAP server.")
	public String dnPrefix;
	
	@ApiField(description = "String that specifies the end of a DN to pass to the LDAP server.")
	public String dnSuffix;
	
	@ApiField(description = "Identifies an LDAP userid, such as cn or uid.")
	public String userID;
	
	@ApiField(description = "The full distinguished name of the location at which Integration Server is to start searching on the LDAP server. Integration Server will issue a query that starts searching for users in the entered directory.")
	public String userRootDN;
	
	@ApiField(description = "Name of the attribute that contains the email address of the user in LDAP server.")
	public String userEmail;
	
	@ApiField(description = "Integration Server group with which the user is associated.")
	public String group;
	
	@ApiField(description = "Name of the attribute in a group's directory entry that identifies each member of the group.")
	public String memberAttribute;
	
	/**
	 * The pattern is anchored only at the end; a value made of non-whitespace such as cn satisfies
	 * it, while an empty or all-space value cannot, because at least one non-whitespace character
	 * is needed.
	 */
	@ApiField(description = "Identifies an LDAP group, such as CN.", match = "[\\S]+$", required = true)
	public String groupID;
	
	@ApiField(description = "The full distinguished name of the location at which Integration Server is to start searching on the LDAP server. Integration Server will issue a query that starts searching for the group in the entered directory.")
	public String groupRootDN;
	
}
