package com.zallador.is.odata.elements;

/**
 * toString gives the metadata text "0..1", "1" or "*", not the constant name.
 */
public enum WmAssociationMultiplicity {

	ZERO_OR_ONE("0..1"), ONE("1"), MANY("*");
	
	private String value;
	
	private WmAssociationMultiplicity(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
	
	/**
	 * Returns the {@link WmAssociationMultiplicity} based on the string value
	 * @param value
	 * @return
	 */
	public static WmAssociationMultiplicity getMultiplicity(String value) {
		// Case-sensitive match on the text form: "*" gives MANY, while "MANY" or null gives null.
		WmAssociationMultiplicity[] values = WmAssociationMultiplicity.values();
		String val = null;
		
		for (WmAssociationMultiplicity eachValue : values) {
			val = eachValue.toString();
			
			if ((val.equals(value)) || (val.equals(value))) {
				return eachValue;
			}
		}
		
		return null;
	}
	
	/**
	 * returns the value of the Multiplicity enum
	 * @return
	 */
	public String getMultiplicityValue() {
		return this.value;
	}
	
	/**
	 * Returns all the values the Multiplicity enum
	 * @return
	 */
	public static String[] getAllMultiplicityValues() {
		// Declaration order: {"0..1", "1", "*"}.
		WmAssociationMultiplicity[] values = WmAssociationMultiplicity.values();
		String val = null;
		String[] stringValues = new String[values.length];
		
		int count = 0;
		
		for (WmAssociationMultiplicity eachValue : values) {
			val = eachValue.toString();
			stringValues[count] = val;
			count++;
		}
		
		return stringValues;
	}
}
