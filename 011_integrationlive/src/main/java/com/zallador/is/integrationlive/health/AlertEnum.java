package com.zallador.is.integrationlive.health;

/**
 * Enum type to get the possible options for Tenant connection alerts
 */
public enum AlertEnum {

	/**
	 * Each constant's value is the text matched by getInputValue; DEFAULT holds the empty string.
	 */
	ALERT("alert"), EMAIL("email"), NONE("none"), DEFAULT("");
	
	private String value;

	private AlertEnum(String value){

		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Method returns an enum value for given string
	 */
	public static AlertEnum getInputValue(String input) {
		
		AlertEnum[] options = values();
		
		for(AlertEnum option : options){
			// Matching ignores case, and no value equals null, so null or unrecognised input falls
			// through to DEFAULT.
			if(option.value.equalsIgnoreCase(input))
				return option;
		}
		return DEFAULT;
	}
}
