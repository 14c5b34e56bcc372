package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helper for grouping template properties, substituting %NAME% placeholders and masking
 * secret values; it has no instances.
 */
public final class DynamicVariablesHelper  {
	
	public static final String PASSWORD_MASK = "******";
	
	/**
	 * A placeholder is letters and underscores between percent signs, with the name in group 1,
	 * for example "%DB_HOST%".
	 */
	private static final String REQUIRED_VALUE_PATTERN = "%([A-Za-z_]+)%";
	/**
	 * Length of the one extra "\\" pair that convertEscapeChars appends after the last token.
	 */
	private static final int END_ESCAPE_LENGTH = 2;
	private static final int DOUBLE_DOT_SKIP = 2;

	private static Pattern requiredValuePattern = Pattern.compile(REQUIRED_VALUE_PATTERN);
	/**
	 * Key fragments that mark a property as secret; the match is a case-sensitive substring test.
	 */
	private static List<String> maskedPropertyKeys = Collections.unmodifiableList(Arrays.asList("password", "pwd"));

	private DynamicVariablesHelper() {
	}

	/**
	 * Function to form group key from the passed property key.
	 * 
	 * The group key is the part of the property key before the first single dot. Dots that are part
	 * of the asset name are escaped with a double dot; each escaped double dot is added to the
	 * group key as a single dot.
	 * 
	 * @param input Original key from the properties file.
	 * @return group key for the property.
	 */
	private static String getGroupKey(final String input) {
		StringBuffer temp = new StringBuffer();
		char[] chars = input.toCharArray();

		for (int index = 0, length = chars.length; index < length; index++) {
			char singleChar = chars[index];
			// Example: "jdbc..pool.url" gives group key "jdbc.pool", because ".." becomes "." and
			// the first single dot ends the group.
			if (singleChar == '.' && chars[index + 1] == '.') {
				temp.append(singleChar);
				index++; // skip 2 for "..".
			} else if (singleChar == '.' && chars[index + 1] != '.') {
				break;
			} else {
				temp.append(singleChar);
			}
		}
		return temp.toString();
	}
	
	
	/**
	 * Splits flat keys "group.property" into one Properties per group, for example "a.b=1" and
	 * "a.c=2" give {a={b=1, c=2}}. Property keys and values are trimmed but the group prefix is
	 * not.
	 */
	public static Map<String, Properties> groupProperties(Properties properties) {
		Map<String, Properties> groupOfProperties = new HashMap<>();

		Set<String> keys = properties.stringPropertyNames();
		if ( keys != null ) {
			Properties groupProperties = null;
			for (String key : keys) {
				String groupPrefix = null;
				String propertyKey = null;
				if (key.contains("..")) {
					groupPrefix = getGroupKey(key);
					// The prefix is escaped again to find its length in the raw key:
					// "jdbc..pool.url" gives "jdbc..pool" (10 chars), so the property key is
					// "url".
					String tempKey = groupPrefix.replace(".", "..");

					propertyKey = key.substring(tempKey.length() + 1);
				}
				else {
					// Without escapes the key splits at the first dot, so "a.b.c" gives group "a"
					// and property "b.c".
					groupPrefix = key.substring(0, key.indexOf('.'));
					propertyKey = key.substring(key.indexOf('.') + 1);
				}

				String propertyValue = properties.getProperty(key);
				if( groupOfProperties.containsKey(groupPrefix)){
					 groupProperties = groupOfProperties.get(groupPrefix);
				}
				else{
					groupProperties = new Properties();
					groupOfProperties.put(groupPrefix, groupProperties);
				}
				// A later key with the same trimmed property key overwrites the earlier value in
				// its group.
				groupProperties.put(propertyKey.trim(), propertyValue.trim());
			}
		}
		
		return groupOfProperties;
	}

	/**
	 * Replace dynamic variables in a string
	 * 
	 * @param content
	 *            string
	 * @return string with dynamic variables replaced
	 */
	public static String replaceDynamicVariable(String content) {
		String value = content;
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		// The input is returned unchanged when no manager is registered or it reports no variable.
		if (manager != null && manager.containsDynamicVariable(value))
			value = manager.replaceDynamicVariable(value);
		return value;
	}

	public static Map<String, String> getDynamicVariables() {
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		if (manager != null) {
			return manager.getDynamicVariables();
		}
		return new HashMap<String, String>();
	}

	/**
	 * Converts value to the type of orgValue. A null or String original keeps the string, an
	 * unsupported type gives null, bad numeric text throws NumberFormatException, and Boolean is
	 * true only for "true" in any case.
	 */
	public static Object checkDynamicVariablesType(String value, Object orgValue) {
		if (orgValue == null) {
			return value;
		} else if (orgValue instanceof String) {
			return value;
		} else if (orgValue instanceof Integer) {
			return Integer.valueOf(value).intValue();
		} else if (orgValue instanceof Long) {
			return Long.valueOf(value).longValue();
		} else if (orgValue instanceof Double) {
			return Double.valueOf(value).doubleValue();
		} else if (orgValue instanceof Float) {
			return Float.valueOf(value).floatValue();
		} else if (orgValue instanceof Short) {
			return Short.valueOf(value).shortValue();
		} else if (orgValue instanceof Boolean) {
			return Boolean.valueOf(value).booleanValue();
		} else {
			// date , object
			return null;
		}
	}

	/**
	 * Function to return the template reader of the current dynamic variables
	 * manager.
	 * 
	 * @return template reader, or null if no manager is set
	 */
	public static DynamicVariablesTemplateReader getDynamicVariablesTemplateReader() {
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		if (manager != null) {
			return manager.getDynamicVariablesTemplateReader();
		}
		return null;
	}

	/**
	 * Function to return DynamicVariables message which can be used for logging
	 * and exceptions
	 * 
	 * @param code
	 *            message code
	 * @param args
	 *            message paramaters
	 * @return message
	 */
	public static String getMessage(int code, Object[] args) {
		ResourceBundle bundle = DynamicVariablesLogger.getBundle();
		// The bundle key is the decimal code. With null args the raw pattern is returned without
		// MessageFormat quote handling.
		String message = bundle.getString(java.lang.Integer.toString(code));
		if (args != null) {
			MessageFormat mf = new MessageFormat(message);
			message = mf.format(args);
		}
		return message;
	}

	/**
	 * Replaces placeholders in keys and string values, recursing into nested IData, and modifies
	 * the passed record in place. Missing names are collected per level and reported together, and
	 * a nested level throws before its parent finishes.
	 */
	public static IData substituteRequiredValues(IData templateData, Properties values) throws DynamicVariablesException {

		IDataCursor dc = templateData.getCursor();
		// Get all keys in template with missing values first.
		List<String> missingValueKeys = new ArrayList<>();

		while (dc.next()) {
			// if key contains '%REQUIRED-VALUE%' substitute the key depends
			// upon the mapping.
			substituteSingleValue(dc, values, missingValueKeys, true);

			if (dc.getValue() != null) {
				if (dc.getValue() instanceof IData) {
					dc.setValue(substituteRequiredValues((IData) dc.getValue(), values));
				} else {
					substituteSingleValue(dc, values, missingValueKeys, false);
				}
			}
		}

		// The cursor is released before the exception can be thrown.
		dc.destroy();
		
		if (!missingValueKeys.isEmpty()) {
			// Throw exception
			throw new DynamicVariablesException(getMessage(33, new Object[] { String.join(",", missingValueKeys) }));
		}

		return templateData;
	}

	/**
	 * Function to save an updated IData as a resource file
	 * 
	 * @param data
	 * @param file
	 * @throws DynamicVariablesException
	 */
	public static void saveXMLFile(IData data, File file) throws DynamicVariablesException {
		try {
			XMLCoder coder = new XMLCoder();
			FileOutputStream fos = new FileOutputStream(file);
			coder.encode(fos, Values.use(data));
			fos.close();
		} catch (IOException ex) {
			throw new DynamicVariablesException(ex);
		}
	}

	/**
	 * Replaces only placeholders named token; other placeholders stay as text. Because value goes
	 * through appendReplacement, "$" and "\" in it are treated as replacement syntax.
	 */
	public static String substituteSingleString(String text, String token, String value) {
		Matcher matcher = requiredValuePattern.matcher(text);
		if (matcher.groupCount() > 0) {
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				if (token.equals(matcher.group(1))) {
					matcher.appendReplacement(sb, value);
				}
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
		return null;
	}

	/**
	 * Example: "dbpassword" and "pwd_x" are masked, "Password" is not.
	 */
	public static boolean isKeyMasked(String key) {		
		if (key == null) {
			return false;
		}
		
		for (String maskedPropertyKey : maskedPropertyKeys) {
			if (key.contains(maskedPropertyKey)) {
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Method to create a new object of type Properties with masked passwords
	 * @param rawProperties
	 * @return masked properties
	 */
	public static Properties maskProperties(Properties rawProperties) {
		// The copy is masked and rawProperties keeps its values. setProperty only changes values
		// of existing keys.
		Properties maskedProperties = new Properties();
		
		maskedProperties.putAll(rawProperties);
		
		maskedProperties.keySet()
			.stream()
			.filter(key -> isKeyMasked((String) key))
			.forEach(key -> maskedProperties.setProperty((String) key, PASSWORD_MASK));
		
		return maskedProperties;
	}
	
	
	/**
	 * isKey picks the key or the value; non-String values are skipped.
	 */
	private static void substituteSingleValue(IDataCursor dc, Properties values, List<String> missingValueKeys, boolean isKey) {

		String value = null;
		if (isKey) {
			value = dc.getKey();
		} else {
			if (!(dc.getValue() instanceof String)) {
				return;
			}

			value = dc.getValue().toString();
		}

		Matcher matcher = requiredValuePattern.matcher(value);

		if (matcher.groupCount() > 0) {
			StringBuffer sb = new StringBuffer();

			// A missing name gets no appendReplacement, so its placeholder stays in the output as
			// literal text and the name is recorded.
			while (matcher.find()) {
				if (values.getProperty(matcher.group(1)) == null) {
					// Just keep property key
					missingValueKeys.add(matcher.group(1));
				} else
					matcher.appendReplacement(sb, convertEscapeChars(values.getProperty(matcher.group(1))).replace("$", "\\$"));
			}

			matcher.appendTail(sb);

			if (isKey) {
				// The key is renamed in place, which keeps the entry's position and the cursor on it.
				dc.setKey(sb.toString());
			} else {
				dc.setValue(sb.toString());
			}
		}
	}

	
	/** This method gets escaped characters from value variable.
	 * Compose String again with all escaping chars replaced.
	 * Functionality:
	 * Requirement: change single slash to double slash as matcher.appendReplacement will remove entered escape characters.
	 * (Downside is if user enters double slash while passing as environment variable,finally 4 slashes are added).
	 * Logic: Split by single slash.Add every new substring+double slash.At the end remove 2 slashes from string.
	 */
	private static String convertEscapeChars(String value) {
		if (!value.contains("\\")) {
		  	return value;
		}
		
		// keep trailing empty tokens so that trailing slashes are doubled too
		String[] tokens = value.split("\\\\", -1);
		StringBuffer str = new StringBuffer();

		for (String s : tokens) {
			str.append(s);
			str.append("\\\\");
		}
		String val = str.toString();
		// Example: "a\b" splits to "a","b", builds "a\\b\\", then is trimmed to "a\\b".
		val = val.substring(0, val.length() - END_ESCAPE_LENGTH);

		return val;

	}
	
	/**
	 * Builds a flat property key; isport and filepolling get no type prefix. Only types other than
	 * webserviceendpoint, isport and filepolling escape dots in the asset name:
	 * formKey("jdbc","my.pool","url") gives "jdbc.my..pool.url". A property equal to the asset
	 * name gives "type.name".
	 */
	public static String formKey(String assetType, String assetName, String propertyKey) {
		String key;

		if("isport".equals(assetType) || "filepolling".equals(assetType))
		{
			key =""; 
		}
		else
		{
			key =assetType;
			key += ".";
		}
		
		if(assetName.equals(propertyKey)) {
			key += propertyKey;
		}
		else {
			if("webserviceendpoint".equals(assetType) || "isport".equals(assetType) || "filepolling".equals(assetType)) {
				key += assetName + "." + propertyKey;
				
			}
			else {
				String aName = assetName.replace(".", "..");
				key += aName + "." + propertyKey;

			}
		}
		
		return key;
		
	}
	
}
