/*
 * Describes one configured LDAP directory as the API returns it. It combines connection settings,
 * a connection pool size range, and the rules for finding users and groups. It adds index and
 * priority, which the create record lacks, and has no credential field, so the principal's
 * password is not carried here. useAffix chooses between the two user lookup styles: prefix and
 * suffix around the user name, or a search under userRootDN.
 */
package com.zallador.is.admin.rec.ldap;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "LDAP directory configuration for Integration Server. ")
public class LdapConfiguration implements Structure, Validatable
{
	/**
	 * A plain int, so an index that is never set reads as 0.
	 */
	@ApiField(description = "Index of the LDAP Configuration.")
	public int index;
	
	@ApiField(description = "Priority of the LDAP directory configuration in relation to other LDAP directory configurations. Priority determines the order in which Integraation Server will search LDAP directories.")
	public int priority;
	
	@ApiField(description = "Complete URL of the LDAP server. The URL has the format protocol://hostname:portnumber")
	public String url;
	
	@ApiField(description = "The user ID the Integration Server supplies to connect to the LDAP server.")
	public String principal;
	
	@ApiField(description = "Maximum number of seconds Integration Server waits while trying to connect to the LDAP server. After this time has passed, the Integration Server will try the\r\n"
			+
			"next configured LDAP server on the list.")
	public int timeout;
	
	/**
	 * Together with poolMax this bounds the pool; for example, poolMin 0 and poolMax 10 allow
	 * anywhere from no open connections up to ten.
	 */
	@ApiField(description = "Minimum number of connections allowed in\r\n" +
			"the pool that Integration Server maintains for\r\n" +
			"connecting to the LDAP server.")
	public int poolMin;
	
	@ApiField(description = "Maximum number of connections allowed in\r\n" +
			"the pool that Integration Server maintains for\r\n" +
			"connecting to the LDAP server.")
	public int poolMax;
	
	/**
	 * When true, dnPrefix and dnSuffix shape the name; when false, userRootDN names where the user
	 * search starts.
	 */
	@ApiField(description = "When set to true, Integration Server builds a distinguished name by adding a prefix and suffix to the user name. When set to false, Integration Server builds a query that searches a specified root directory\r\n" +
			"for the user.")
	public boolean useAffix;
	
	/**
	 * Example: prefix cn= and suffix ,ou=users around the user name user1 give cn=user1,ou=users,
	 * following the prefix-plus-suffix rule in the useAffix description.
	 */
	@ApiField(description = "String that specifies the beginning of a DN to pass to the LDAP server.")
	public String dnPrefix;
	
	@ApiField(description = "String that specifies the end of a DN to pass to the LDAP server.")
	public String dnSuffix;
	
	@ApiField(description = "Identifies an LDAP userid, such as cn or uid.")
	public String userID;
	
	@ApiField(description = "The full distinguished name of the location at which you want to start searching. The Integration Server will issue a query that starts searching for users in the entered directory.")
	public String userRootDN;
	
	@ApiField(description = "Name of the attribute which contains the email address of the user in the LDAP server.")
	public String userEmail;
	
	@ApiField(description = "Integration Server group with which the user is associated.")
	public String group;
	
	/**
	 * Applies to group entries and is separate from groupID, which names the attribute that
	 * identifies the group itself.
	 */
	@ApiField(description = "Name of the attribute in a group's directory entry that identifies each member of the group.")
	public String memberAttribute;
	
	@ApiField(description = "An LDAP group attribute, such as CN.")
	public String groupID;
	
	@ApiField(description = "The full distinguished name of the location at which Integration Server is to start searching. Integration Server will issue a query that starts searching for the group in the entered location.")
	public String groupRootDN;
	
}
