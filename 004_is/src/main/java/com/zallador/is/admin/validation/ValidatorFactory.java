/*
 * Maps a field's declared Class to a supplier of the ApiFieldValidator for that type, and hands
 * out a fresh validator on each call.
 */
package com.zallador.is.admin.validation;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Returns a validator based on the field type.
 */
public class ValidatorFactory {

	private final static Map<Class<?>, Supplier<? extends ApiFieldValidator>> validators = 
			new LinkedHashMap<>(); 
	
	static {
		validators.put(boolean.class, BooleanValidator::new);
		validators.put(byte.class,    ByteValidator::new);
		validators.put(double.class,  DoubleValidator::new);
		validators.put(float.class,   FloatValidator::new);
		validators.put(int.class,     IntValidator::new);
		validators.put(long.class,    LongValidator::new);
		validators.put(short.class,   ShortValidator::new);
		validators.put(String.class,  StringValidator::new);
		validators.put(String[].class,StringArrayValidator::new);
	}

	public static ApiFieldValidator getValidator(Field field) {
		// Lookup is by exact Class, so boxed types such as Integer, or any other unlisted type,
		// get null, which the caller must handle.
		Supplier<? extends ApiFieldValidator> supplier = validators.get(field.getType());
		return supplier == null ? null : supplier.get(); 
	}
	
}
