package com.wm.app.b2b.server.util;

public class AccessValidationUtils {
	// custom characters to not allow in user name
	public static final String WATT_USER_ILLEGAL_CHARS = "watt.server.illegalUserChars";
	
	private AccessValidationUtils() {
	}

	/**
	 * Verify whether the username does not contain any illegal
	 * characters.
	 *
	 * Returns <code>true</code> if the username is valid and
	 * <code>false</code> if not.
	 *
	 */
	public static boolean isUsernameValid(String username) {

		if (username != null) {
			// The property value replaces the default set entirely, and each character in it is
			// rejected. A null username counts as valid.
			String illegalChars = System.getProperty(WATT_USER_ILLEGAL_CHARS,"\"\\<&");
			for (char c : illegalChars.toCharArray()) {
				if (username.indexOf(c) > -1) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isValidGroupName(String gName) {
		if (gName != null) {
			String illegalChars = " /\\'\"<>%&*:;?,#^![]";
			for (char c : illegalChars.toCharArray()) {
				if (gName.indexOf(c) > -1) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isMaxLengthExceeded(String inputValue) {
		// Length is measured after trimming. A value of 256 characters passes, while 257 exceeds
		// the limit. Null never exceeds it.
		if (inputValue != null && (inputValue.trim().length()) > 256) {
			return true;
		}
		return false;
	}
	
	
	/**
	 *  To check group can be deleted or not
	 */
	public static boolean isGroupDeletable(String groupName) {
		// groupName must not be null. Names match exactly and case-sensitively, so
		// "administrators" is deletable.
		return !groupName.equals("Administrators") && !groupName.equals("ReadOnlyAdministrators")
				&& !groupName.equals("Replicators") && !groupName.equals("Developers")
				&& !groupName.equals("Anonymous") && !groupName.equals("Everybody");
	}
	
	/**
	 * To check whether ACL can be deleted or not
	 */
	public static boolean isACLDeletable(String aclName) {
		// aclName must not be null. This list differs from the group list: it adds Default and
		// Internal and omits Everybody.
		return !aclName.equals("Administrators") && !aclName.equals("ReadOnlyAdministrators")
				&& !aclName.equals("Anonymous") && !aclName.equals("Default") && !aclName.equals("Developers")
				&& !aclName.equals("Internal") && !aclName.equals("Replicators");
	}

}
