package com.wm.data;

import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable wrapper class for boolean. In the IData, it is used to contain
 * booleans that can then be serialized.
 */
public class MBoolean implements IDataCodable, Serializable
{
	/**
	 * Constant representing a true value
	 */
	public static final MBoolean TRUE = new MBoolean(true);
	/**
	 * Constant representing a false value
	 */
	public static final MBoolean FALSE = new MBoolean(false);

	/**
	 * Mutable through setValue and setIData, so an instance is not a fixed value the way
	 * java.lang.Boolean is.
	 */
	private boolean value;

	/**
	 * Key under which getIData stores the value as the text "true" or "false", and from which
	 * setIData reads it back.
	 */
	private static final String KEY_MBOOLEAN = "MBoolean";

	/**
	 * Default constructor for MBoolean. Sets the value of the new object to
	 * false.
	 */
	public MBoolean() {
		this.value = false;
	}

	/**
	 * Creates a new MBoolean object having value equal to the value passed
	 * in.
	 *
	 * @param value -
	 *          Value to set for the MBoolean object instance being created.
	 */
	public MBoolean(boolean value) {
		this.value = value;
	}

	/**
	 * Creates a new MBoolean object having value equal to the value passed
	 * in.
	 *
	 * @param value -
	 *          Value to set for the MBoolean object instance being created. The
	 *          input String is case insensitive. If input String is not equal
	 *          TRUE, the MBoolean value will be false.
	 */
	public MBoolean(String value) {
		// Null, or any text other than "true" in any letter case, gives false.
		this(toBoolean(value));
	}

	/**
	 * Gets the boolean value of the MBoolean object referenced by this string.
	 * 
	 * @return -
	 *         boolean value of the MBoolean object represented by this string
	 */
	public boolean booleanValue() {
		return value;
	}

	/**
	 * Returns a new MBoolean object instance having the specified string value.
	 * The input string is case insensitive. If input string str is equal to
	 * TRUE, then the return MBoolean value will be true otherwise the MBoolean
	 * value will be false.
	 *
	 * @param str -
	 *          String to set as a MBoolean.
	 * @return a new MBoolean for the specified string
	 */
	public static MBoolean valueOf(String str){
		return new MBoolean(toBoolean(str));
	}

	/**
	 * Returns a string Object representing this MBoolean value.
	 *
	 * @return -
	 *          A string representation of this MBoolean's boolean value. If this
	 *          object represents the boolean true, a string equal to "true" is
	 *          returned. Otherwise, a string equal to "false" is returned.
	 */
	public String toString() {
		return (value) ? "true" : "false";
	}

	/**
	 * Compares only the wrapped value, so TRUE equals any other instance that holds true.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof MBoolean) {
			return ((value == ((MBoolean)obj).booleanValue()));
		}
		return false;
	}

	/**
	 * Hashes only the wrapped value, consistent with equals.
	 */
	public int hashCode() {
		return (value) ? 1231 : 1237;
	}

	/**
	 * Get boolean property having key name.
	 * 
	 * @param name -
	 *          Name of the property to find. If name is not equal to TRUE this
	 *          property is false :)
	 */
    public static boolean getBoolean(String name)
    {
		// Any installed security manager can veto the read with a SecurityException before the
		// property is looked up. An unset property gives false.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
		{
		    sm.checkPropertyAccess(name);
		}
		
		return toBoolean(System.getProperty(name));
	}

	private static boolean toBoolean(String name) {
		// The null check comes first. Case is folded before comparing, so "TRUE" and "True" both
		// give true, while "yes" and "1" give false.
		return ((name != null) && name.toLowerCase(Locale.getDefault()).equals("true"));
	}

	/**
	 * Sets this MBoolean object to the specified boolean
	 *
	 * @param b - the value to set this MBoolean object
	 */
	public void setValue(boolean b) {
		value = b;
	}

	/**
	 * Returns the boolean value of this MBoolean object
	 *
	 * @return the boolean value of this MBoolean object
	 */
	public boolean getValue() {
		return value;
	}

	/**
	 * Loads a new MBoolean value from the data object
	 *
	 * @param data is an IData object that may contain an
	 * MBoolean key.
	 */
	public void setFromData(IData data) {
		setIData(data);
	}

	/**
	 * Returns this MBoolean has an IData.
	 *
	 * @return this MBoolean as an IData object
	 */
	public IData getAsData() {
		return this.getIData();
	}

	/**
	 * Sets this MBoolean from an IData object. The shared TRUE and FALSE
	 * constants are left unchanged.
	 *
	 * @param data is an IData object that may contain an MBoolean key.
	 */
	public void setIData(IData data) {
		// TRUE and FALSE are shared by every caller, so decoding into them would change the value
		// seen everywhere; they are skipped.
		if (this == TRUE || this == FALSE) {
			return;
		}
		IDataCursor idhc = data.getCursor();
		// A missing key decodes as false. A present value must be a String, as getIData writes it,
		// or the cast fails.
		String val = "false";
		if(idhc.first(KEY_MBOOLEAN)) {
			val = (String) idhc.getValue();
		}
		idhc.destroy();
		setValue(MBoolean.toBoolean(val));
	}

	/**
	 * Returns this MBoolean as an IData object
	 *
	 * @return this MBoolean as an IData object
	 */
    public IData getIData() {
        // Capacity 1 is enough because only the single key is stored; for example, true becomes
        // {"MBoolean": "true"}.
        IData id = IDataFactory.create(1);
        IDataCursor idc = id.getCursor();
        idc.insertAfter(KEY_MBOOLEAN, toString());
        idc.destroy();
        return id;
    }
}
