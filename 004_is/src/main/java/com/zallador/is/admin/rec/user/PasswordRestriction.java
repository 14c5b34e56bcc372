/*
 * Password restriction settings. The length bounds, per-class character minimums, repeat limit and
 * history size are all primitive ints, next to flags for whether users may change passwords and
 * whether the rules bind administrators.
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Password restriction settings.")

public class PasswordRestriction implements Structure
{
	@ApiField(description = "Whether users can change their passwords.")
	public boolean changeEnabled;
	
	/**
	 * Held as a String; lax and strict appear only in the annotation's valid values.
	 */
	@ApiField(description = "Whether Administrators can choose passwords that do not meet the password restriction settings. lax indicates password restrictions are not enforced for Administrators. strict indicates password restrictions are enforced for Administrators.",
			validValues = {"lax","strict"})
	public String enforcementMode;
	
	/**
	 * This record does not check minLength against maxLength or against the sum of the per-class
	 * minimums.
	 */
	@ApiField(description = "Minimum number of characters.")
	public int minLength;
	
	@ApiField(description = "Maximum number of characters.")
	public int maxLength;
	
	@ApiField(description = "Minimum number of uppercase characters.")
	public int minUppercaseChars;
	
	@ApiField(description = "Minimum number of lowercase characters.")
	public int minLowercaseChars;
	
	@ApiField(description = "Minimum number of digits.")
	public int minDigits;
	
	@ApiField(description = "Minimum number of special characters (neither alphabetic nor digits).")
	public int minSpecialChars;
	
	@ApiField(description = "Maximum number of identical characters in a row.")
	public int maxIdenticalChars;
	
	/**
	 * A primitive int, so it is 0 unless set.
	 */
	@ApiField(description = "Number of old passwords to remember per user.")
	public int passwordHistoryLength;

}
