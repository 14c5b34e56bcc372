package com.zallador.is.graphql;

import com.zallador.is.graphql.models.WmDataLoaderConfig;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.wm.lang.ns.NSName;
import com.wm.util.Strings;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Provides common utility function to validate the different data loader properties
 */
public class WmGraphQLValidator {
	
	/**
	 * Validates the data loader configuration properties
	 * 
	 * @param	config
	 * 				reference of data loader config
	 * @param 	allTypes
	 * 				list of all types available in the GraphQL schema
	 * @return	String		
	 * 				returns message if error found.
	 * 				if error not found, returns null.
	 */
	public static String validateCommonPropertiesOfDataLoader(WmDataLoaderConfig config, Set<String> allTypes) {

		String message = null;
		
		if (config == null) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_CONFIG_EMPTY);
		}
		
		message = validateDataLoaderName(config.getName());
		if (message != null) {
			return message;
		}

		message = validateLoaderValue(config, allTypes);
		
		return message;
	}
	
	/**
	 * Validates dataloader name.
	 * 
	 * @param	name
	 * 				name of a data loader
	 * @return	String 
	 * 				generated message
	 */
	public static String validateDataLoaderName(String name) {
		if (Strings.isEmpty(name)) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_NAME_EMPTY);
		} 
		
		//Data Loader Name should be within 100 characters.
		if (name.length() > 100) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_LOADER_NAME_EXCEED_MAX_LIMIT);
		}
		
		//Data Loader Name should not contain special characters.
		String validationMsg = NSName.validateWord(name);
		if (validationMsg != null) {
			return validationMsg;
		}
		
		return null;
	}
	
	/**
	 * Validates dataloader type.
	 * 
	 * @param	type
	 * 				type of a dataloader output object
	 * @param 	allTypes
	 * 				list of all types available in the GraphQL schema
	 * 
	 * @return	String 
	 * 				generated message
	 */
	public static String validateDataloaderType(String type, Set<String> allTypes) {
		if (Strings.isEmpty(type)) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_TYPE_EMPTY);
		}
		
		// Membership is tested against the set as given, so the type must match a schema type name
		// exactly.
		if (!allTypes.contains(type)) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_INVALID_TYPE, type);
		}
		
		return null;
	}

	/**
	 * Validates dataloader output dim.
	 * 
	 * @param	dim
	 * 				dim of a dataloader output object
	 * 
	 * @return	String 
	 * 				generated message
	 */
	public static String validateDataloaderDim(int dim) {
		// Accepts 0 through Integer.MAX_VALUE minus one. For example, 0 and 2 pass, while -1 and
		// Integer.MAX_VALUE are rejected.
		if(dim >= 0 && dim < Integer.MAX_VALUE) {
			return null;
		}
		return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_INVALID_DIM);
	}
	
	/**
	 * Validates dataloader value metadata.
	 * 
	 * @param	loader
	 * 				data loader config whose value metadata is validated
	 * @param 	allTypes
	 * 				list of all types available in the GraphQL schema
	 * 
	 * @return	String 
	 * 				generated message
	 */
	public static String validateLoaderValue(WmDataLoaderConfig loader, Set<String> allTypes) {	
		
		// A missing value is reported with the same message as an empty type.
		if (loader.getValue() == null) {
			return getValidationMessage(WmGraphQLMsgBundle.ERROR_DATA_LOADER_TYPE_EMPTY);
		}
		
		String message = validateDataloaderType(loader.getValue().getType(), allTypes);
		if (message != null) {
			return message;
		}
		
		message = validateDataloaderDim(loader.getValue().getDim());
		if (message != null) {
			return message;
		}
		
		return null;
	}
	
	/**
	 * Gets the formatted error message from bundle
	 * 
	 * @param	key
	 * 				key of the message in message bundle file 
	 * @param	objects
	 * 				arguments used to format the message
	 * @return	String
	 * 				formatted message, or an empty string if the message is not found
	 */
	public static String getValidationMessage(int key, Object... objects) {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.zallador.is.graphql.resources.WmGraphQLMsgBundle");
			if (rb == null) {
				return "";
			}

			// Bundle keys carry a "172." prefix, so key 12 reads entry "172.12".
			String msg = rb.getString("172." + key);
			// MessageFormat treats single quotes in bundle text as quoting, and fills {0}, {1} and
			// so on from the arguments.
			return MessageFormat.format(msg, objects);
		} catch (MissingResourceException mre) {
			return "";
		}
	}
}
