/*
 * Parses field and variable definitions from YAML maps into Field and Variable objects, resolves
 * $-references inside raw values, formats values by a field's format, and finds or extracts
 * monitor resources. For the cases they check, the parsing methods add a ConfigurationException to
 * the caller's parseErrors list and return null or a partial result rather than throwing, so one
 * pass collects every reported problem. evaluateRValue takes its variable definitions and field
 * values from a VariableConfig. extractResources copies the monitorRepo tree into the home
 * directory through walkDir (a directory on disk) or walkJar (the enclosing jar), while
 * loadResource returns an open stream that the caller must close.
 */
package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.Variable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;

public class YamlUtils {
	private static Set<Character> ILLEGAL_CHARACTERS = new HashSet<>(Arrays.asList(new Character[]
	{ '$', '(', '{', ')', '}' }));

	/**
	 * Returns null when Utils.validateFieldName accepts the name, and otherwise a
	 * ConfigurationException carrying the validator's message, so callers test for null instead of
	 * catching; any exception from the validator is converted this way.
	 */
	public static ConfigurationException validateName(String name) {
		ConfigurationException ce = null;
		try {
			com.zallador.is.monitor.lucene.Utils.validateFieldName(name, false);
		} catch (Exception e) {
			String msg = String.format("Illegal value detected.  Details: %s", e.getMessage());
			ce = new ConfigurationException("45.9998", new Object[] { msg });
		}
		return ce;
	}

	/**
	 * Builds a field with no core definition to fall back on, so the attributes must carry a
	 * usable 'type'; without one an error is recorded and null is returned.
	 */
	public static Field createCoreField(Object fieldObj, Object attrsObj, String configFilePath,
			List<ConfigurationException> parseErrors) {
		return createField(fieldObj, attrsObj, configFilePath, null, parseErrors);
	}

	/**
	 * Looks the name up among the core fields first; when one exists, the resource field takes its
	 * data type from it and must not declare 'type' itself.
	 */
	public static Field createResourceField(Object fieldObj, Object attrsObj, String configFilePath,
			List<ConfigurationException> parseErrors) {
		Field coreField = (fieldObj instanceof String)
				? ConfigManager.getDefault().getCoreConfig().getCoreField((String) fieldObj)
				: null;
		return createField(fieldObj, attrsObj, configFilePath, coreField, parseErrors);
	}

	/**
	 * Checks in order that the name is a String, that it passes validateName and that the
	 * attributes are a Map; the first failure records one error and returns null. Otherwise every
	 * attribute is read, and then exactly one of a declared type or a core field must be present
	 * for the attributes to be applied.
	 */
	static Field createField(Object fieldObj, Object attrsObj, String configFilePath, Field coreField,
			List<ConfigurationException> parseErrors) {
		ConfigurationException ce = null;

		if (!(fieldObj instanceof String)) {
			ce = new ConfigurationException("45.9998", new Object[] { String
					.format("Corrupted YAML file (%s). 'field' name is not a String.", configFilePath, fieldObj) });
			parseErrors.add(ce);
			return null;
		}

		String fieldName = (String) fieldObj;
		ce = validateName(fieldName);
		if (ce != null) {
			parseErrors.add(ce);
			return null;
		}
		if (!(attrsObj instanceof Map)) {
			ce = new ConfigurationException("45.9998",
					new Object[] { String.format(
							"Corrupted YAML file (%s). Field name (%s) has invalid attributes object. (%s)",
							configFilePath, fieldObj, attrsObj) });
			parseErrors.add(ce);
			return null;
		}

		Field field = null;
		if (attrsObj instanceof Map) {
			Map attrsMap = (Map) attrsObj;
			String label = null;
			String unit = null;
			NamedValueDataType type = null;
			String attrName = null;
			Object valueObj = null;
			String format = null;
			String alias = null;
			String desc = null;
			String typeValue = null;
			boolean indexed = false;
			String fieldValue = null;

			// Unknown or non-String attribute keys are recorded as errors but do not stop parsing;
			// the remaining attributes are still read.
			for (Object attrObj : attrsMap.keySet()) {
				if (attrObj instanceof String) {
					attrName = (String) attrObj;
					valueObj = attrsMap.get(attrName);
					if ("type".equals(attrName)) {
						if (valueObj != null) {
							// A non-String value fails this cast, and valueOf matches after
							// trimming and uppercasing, so ' int ' becomes INT.
							typeValue = ((String) valueObj).trim();
							type = NamedValueDataType.valueOf(typeValue.toUpperCase());
						}
					} else if ("label".equals(attrName)) {
						// A 'label' key with no value (YAML 'label:') defaults the label to the
						// field name.
						if (valueObj == null) {
							label = fieldName;
						} else {
							label = ((String) valueObj).trim();
						}
					} else if ("format".equals(attrName)) {
						if (valueObj != null) {
							format = ((String) valueObj).trim();
						}
					} else if ("value".equals(attrName)) {
						if (valueObj != null) {
							fieldValue = ((String) valueObj).trim();
						}
					} else if ("index".equals(attrName)) {
						if (valueObj != null) {
							// The value must be a YAML boolean; a quoted string such as 'true' in
							// quotes fails the cast.
							indexed = ((Boolean) valueObj).booleanValue();
						}
					} else if ("unit".equals(attrName)) {
						if (valueObj != null) {
							unit = ((String) valueObj).trim();
							Field.Units eu = null;
							try {
								eu = Field.Units.valueOfLabel(unit);
							} catch (Exception ignore) { /* bad label */
							}
							// An unsupported unit is recorded here while parsing continues; the
							// unit is resolved again when the field is built, where a failure
							// records another error.
							if (eu == null) {
								ce = new ConfigurationException("45.9998",
										new Object[] {
												String.format(
														"Corrupted YAML file (%s). Field name (%s) contains unsupported Field.Units enumeration value. (%s)",
														configFilePath, fieldName, unit) });
								parseErrors.add(ce);
							}
						}
					} else if ("desc".equals(attrName)) {
						if (valueObj != null) {
							desc = ((String) valueObj).trim();
						}
					} else if ("alias".equals(attrName)) {
						if (valueObj != null) {
							alias = ((String) valueObj).trim();
						}
					} else {
						// Unrecognized attribute names are reported and otherwise ignored.
						ce = new ConfigurationException("45.9998",
								new Object[] {
										String.format(
												"Corrupted YAML file (%s). Field name (%s) will ignore unsupported attribute(%s)",
												configFilePath, fieldName, attrName) });
						parseErrors.add(ce);
					}
				} else {
					ce = new ConfigurationException("45.9998",
							new Object[] {
									String.format(
											"Corrupted YAML file (%s). Field name (%s) has an invalid attribute name. (%s)",
											configFilePath, fieldName, attrObj) });
					parseErrors.add(ce);
				}
			}

			// There are three outcomes. With neither a type nor a core field, field stays null and
			// an error is recorded. With both, an error is recorded and the core fallback after
			// this block applies. With exactly one, the field is built and the optional attributes
			// are applied.
			if (type == null && coreField == null) {
				// typeValue is null when there was no 'type' key or its value was null; otherwise
				// the text was present but produced no type.
				if (typeValue == null) {
					ce = new ConfigurationException("45.9998",
							new Object[] {
									String.format(
											"Corrupted YAML file (%s). Field name (%s) ignored due to missing a data 'type' attribute.",
											configFilePath, fieldName) });
					parseErrors.add(ce);
				} else {
					ce = new ConfigurationException("45.9998",
							new Object[] {
									String.format(
											"Corrupted YAML file (%s). Field name (%s) ignored due to missing an invalid data 'type' attribute (%s).",
											configFilePath, fieldName, typeValue) });
					parseErrors.add(ce);
				}
			} else if (type != null && coreField != null) {
				ce = new ConfigurationException("45.9998",
						new Object[] {
								String.format(
										"Incorrect YAML file (%s). Ignoring type declaration for field name (%s) as it is a core field and it may not redefine the data 'type' attribute.",
										configFilePath, fieldName) });
				parseErrors.add(ce);
			} else {
				// Only a new non-core field takes the 'index' flag; a field built from a core
				// field gets whatever the Field(String, Field) constructor carries over.
				if (coreField == null) {
					field = new Field(fieldName, type);
					field.setIndexed(indexed);
				} else {
					field = new Field(fieldName, coreField);
				}
				// isNotEmpty skips null and empty text, so an attribute whose trimmed value is
				// empty leaves the constructor's value in place.
				if (StringUtils.isNotEmpty(label)) {
					field.setLabel(label);
				}
				if (StringUtils.isNotEmpty(unit)) {
					// Any exception from valueOfLabel is swallowed, so a null unit afterwards is
					// the sign that the label was not recognized.
					try {
						field.setUnit(Field.Units.valueOfLabel(unit));
					} catch (Exception ignore) {
					}
					if (field.getUnit() == null) {
						ce = new ConfigurationException("45.9998", new Object[] { String.format(
								"Corrupted YAML file (%s). Field name (%s) contains unsupported Field.Units value in its 'unit' attribute.",
								configFilePath, fieldName) });
						parseErrors.add(ce);
					}
				}
				if (StringUtils.isNotEmpty(format)) {
					field.setFormat(format);
				}
				if (StringUtils.isNotEmpty(alias)) {
					field.setAlias(alias);
				}
				if (StringUtils.isNotEmpty(desc)) {
					field.setDesc(desc);
				}
				if (StringUtils.isNotEmpty(fieldValue)) {
					field.setValue(fieldValue);
				}
			}
		}

		// Reached only after the type-and-core-field conflict above, because the attributes are
		// always a Map by this point; the result is a plain copy of the core field under this
		// name.
		if (field == null && coreField != null) {
			field = new Field(fieldName, coreField);
		}

		return field;
	}

	/**
	 * Makes the same three up-front checks as createField, recording one error and returning null
	 * on the first failure. Only the 'value' and 'regex' keys are read; other String keys are
	 * ignored without an error.
	 */
	public static Variable createVariable(Object varObj, Object attrsObj, File configFile,
			List<ConfigurationException> parseErrors) {
		Variable variable = null;
		ConfigurationException ce = null;
		if (!(varObj instanceof String)) {
			ce = new ConfigurationException("45.9998", new Object[] { String
					.format("Corrupted YAML file (%s). 'variable' name is not a String.", configFile.getAbsolutePath(),
							varObj) });
			parseErrors.add(ce);
			return null;
		}

		String varName = (String) varObj;
		ce = validateName(varName);
		if (ce != null) {
			parseErrors.add(ce);
			return null;
		}
		if (!(attrsObj instanceof Map)) {
			ce = new ConfigurationException("45.9998",
					new Object[] {
							String.format("Corrupted YAML file (%s). 'variable' name  has invalid attributes object. (%s)",
									configFile.getAbsolutePath(), varObj, attrsObj) });
			parseErrors.add(ce);
			return null;
		}
		if (attrsObj instanceof Map) {
			Map attrsMap = (Map) attrsObj;
			boolean isRegex = false;
			String value = null;

			for (Object attrObj : attrsMap.keySet()) {
				if (attrObj instanceof String) {
					String attrName = (String) attrObj;
					Object valueObj = attrsMap.get(attrName);
					if ("value".equals(attrName)) {
						if (valueObj != null) {
							value = ((String) valueObj).trim();
						}
					} else if ("regex".equals(attrName)) {
						if (valueObj != null) {
							// 'regex' must be a YAML boolean; the cast unboxes it, and any other
							// type fails here.
							isRegex = (boolean) valueObj;
						}
					}
					// The Variable is rebuilt after each String key from the values seen so far,
					// so the last one reflects every attribute; an empty map, or one with only
					// non-String keys, returns null.
					variable = new Variable(varName, value);
					variable.setRegex(isRegex);
				} else {
					ce = new ConfigurationException("45.9998",
							new Object[] {
									String.format(
											"Corrupted YAML file (%s). 'variable' name (%s) has an invalid attribute name. (%s)",
											configFile.getAbsolutePath(), varName, attrObj) });
					parseErrors.add(ce);
				}
			}
		} else {
			ce = new ConfigurationException("45.9998",
					new Object[] { String.format(
							"Corrupted YAML file (%s). 'variable' name (%s)  has invalid attributes object. (%s)",
							configFile.getAbsolutePath(), varName, attrsObj) });
			parseErrors.add(ce);
		}
		return variable;
	}

	/**
	 * Evaluates a raw value, replacing dynamic references with their current
	 * values.
	 * 
	 * Three types of expressions are supported. 1. $fieldName ==> to declare a
	 * field reference $FIELD_NAME is replaced, at runtime, with the current runtime
	 * value associated with the field named FIELD_NAME. NOTE: the name being
	 * substituted may only contain Java identifier characters. For example: If
	 * field EPTime has a value of 2536529900 and the query expression is "EPTime !=
	 * $EPTime" then the final expression becomes "EPTime != 2536529900" 2. $(name)
	 * ==> $(name) is replaced with the value associated with the name if name is a
	 * variable (evaluated in turn), or java system property. For example: If there
	 * is a variable named "sourceName" that is set to Local and the query
	 * expression is "sourceName == $(sourceName)" then the final expression becomes
	 * "sourceName == Local" 3. ${name} ==> ${name} is replaced with the value
	 * associated with the name if this name is an environment variable. For
	 * example: If there is an environment variable named "BROKER_HOST_PORT" that is
	 * set to 127.0.0.1:6849, then "${BROKER_HOST_PORT}" is replaced with
	 * "127.0.0.1:6849".
	 * 
	 * A backslash takes the following character literally.
	 * 
	 * If a referenced field, variable, environment variable or java system property
	 * is undefined then an exception is thrown.
	 * 
	 * The parameter vc encapsulates the variable definitions and field values.
	 */
	public static String evaluateRValue(String rawValue, VariableConfig vc) {
		String result = null;
		if (vc == null) {
			throw new IllegalArgumentException("'bc' is a required parameter");
		}
		// A null raw value yields null. Otherwise the trimmed text is scanned left to right,
		// copying plain characters into sb and replacing each reference where it is met.
		if (rawValue != null) {
			String value = rawValue.trim();
			StringBuilder sb = new StringBuilder();
			int pos = 0;
			int next = 0;
			int end = value.length();
			while (pos >= 0 && pos < end) {
				char ch = value.charAt(pos);
				// A backslash is dropped and the next character is appended as is, because
				// escapeMode keeps it from being read as '$'; for example, the text \$x yields $x.
				boolean escapeMode = ('\\' == ch);
				if (escapeMode) {
					// ignore .. so consume
					if (++pos == end) {
						throw new IllegalArgumentException(
								String.format("'%s' cannot end with a '%s' character", rawValue, "\\"));
					}
					ch = value.charAt(pos);
				}
				// A '$' as the last character is an error. Otherwise the character after it
				// selects the kind of reference: '{' for an environment variable, '(' for a
				// variable or system property, and anything else for a field name.
				if (!escapeMode && '$' == ch) {
					if (++pos == end) {
						throw new IllegalArgumentException(
								String.format("'%s' cannot end with a '%s' character", rawValue, "$"));
					}
					ch = value.charAt(pos);
					String name = null;
					if ('{' == ch) {
						// The name runs to the first '}' after the brace, so '${HOME}/x' reads
						// HOME and resumes scanning at '/x'; the environment value is appended
						// without further evaluation.
						next = value.indexOf('}', pos);
						if (next < 0) {
							throw new IllegalArgumentException(
									String.format("'%s' is not a valid expression Missing '}'.", rawValue));
						}
						name = value.substring(pos + 1, next);
						String envVal = System.getenv(name);
						if (envVal == null) {
							throw new IllegalArgumentException(String.format(
									"Raw value '%s' contains undefined environment variable reference.", rawValue,
									name));
						}
						sb.append(envVal);
						pos = next + 1;
						continue;
					} else if ('(' == ch) {
						next = value.indexOf(')', pos);
						if (next < 0) {
							throw new IllegalArgumentException(
									String.format("'%s' is not a valid expression Missing ')'.", rawValue));
						}
						name = value.substring(pos + 1, next);
						// check variables first (an assigned variable may override a system property)
						Variable var = vc.getVariable(name);
						// Variables win over system properties of the same name. A variable's
						// value is evaluated again with the same VariableConfig, so it may hold
						// references of its own; a system property value is appended literally.
						if (var != null) {
							String varValue = (String) var.getValue();
							if (varValue == null) {
								throw new IllegalArgumentException(
										String.format("Raw value '%s' contains an uninitialized variable reference (%s).",
												rawValue, name));
							}
							sb.append(evaluateRValue(varValue, vc));
						} else {
							String propVal = System.getProperty(name);
							if (propVal == null) {
								throw new IllegalArgumentException(String.format(
										"Raw value '%s' contains undefined Java system property or variable reference (%s).",
										rawValue, name));
							}
							sb.append(propVal);
						}
						pos = next + 1;
						continue;
					} else if ('}' == ch) {
						throw new IllegalArgumentException(String.format(
								"Raw value '%s' is missing leading '}' character for a n environment variable reference (%s).",
								rawValue, name));
					} else if (')' == ch) {
						throw new IllegalArgumentException(String.format(
								"Raw value '%s' is missing leading ')' character for a Java system property or variable reference (%s).",
								rawValue, name));
					}
					// we must have a field expression at this point
					boolean ok2Go = true;
					// The character right after '$' is always taken as the first character of the
					// name; the loop then moves next forward while the following characters are
					// Java identifier parts, stopping on the first one that is not. For 'EPTime !=
					// $EPTime' the name is 'EPTime'; for '$a.b' the name is 'a' and '.b' is copied
					// as plain text.
					next = pos;
					do {
						ok2Go = pos < end;
						if (ok2Go) {
							ok2Go = ++next < end && Character.isJavaIdentifierPart(value.charAt(next));
						}
					} while (ok2Go);
					if (next == pos) {
						throw new IllegalArgumentException(String
								.format("Raw value '%s' contains an incomplete field expression ( just a '$' )", rawValue));
					}
					name = value.substring(pos, next);
					// The field must exist and hold a non-null value, whose toString() is
					// appended.
					Field field = vc.getField(name);
					if (field == null) {
						throw new IllegalArgumentException(
								String.format("Raw value '%s' contains undefined field reference (%s).", rawValue, name));
					}
					Serializable serial = field.getValue();
					if (serial == null) {
						throw new IllegalArgumentException(String.format(
								"Raw value '%s' contains an uninitialized field reference (%s).", rawValue, name));
					}
					sb.append(serial.toString());
					// next points at the first character after the field name
					pos = next;
				} else {
					// A plain or escaped character is copied through unchanged.
					++pos;
					sb.append(ch);
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Formats a value according to the format defined for its field.
	 * 
	 * @param field The field of the value; required when the value is non-null.
	 * @param value Any serializable object, may be null.
	 * @return The value translated per the field's format, or simply returned if
	 *         no format is defined.
	 */
	public static Serializable translateValue(Field field, Serializable value) {
		// Starts as the input, so a null value, an empty format or any failure that is only logged
		// returns the value unchanged.
		Serializable translated = value;
		String fmt;
		NumberFormat nf;
		SimpleDateFormat sdf;

		if (value != null) {
			if (field == null) {
				throw new IllegalArgumentException(String
						.format("Attempt to format value (%s) failed because no field is associated with the value.",
								value));
			}
			fmt = field.getFormat();
			if (StringUtils.isNotEmpty(fmt)) {
				NamedValueDataType dType = field.getDataType();
				nf = null;
				sdf = null;

				switch (dType) {
				// A Long is taken as epoch milliseconds and rendered as a date string in the
				// field's pattern; any other value is parsed with that pattern back into epoch
				// milliseconds as a Long. Errors in either direction are logged and the original
				// value is returned.
				case TS:
					sdf = new SimpleDateFormat(fmt);
					if (value instanceof Long) {
						try {
							Long l = (Long) value;
							Date dt = new Date(l.longValue());
							translated = sdf.format(dt);
						} catch (Exception ioe) {
							Utils.logInternalEvent(EventType.ERROR, null, ioe);
						}
					} else {
						try {
							Date dt = sdf.parse(value.toString());
							if (dt != null) {
								translated = dt.getTime();
							}
						} catch (Exception e) {
							Utils.logInternalEvent(EventType.ERROR, null, e);
						}
					}
					break;
				case INT:
					// A String with format 'hex' is parsed base 16, so 'ff' becomes 255, and a
					// non-hex string throws NumberFormatException, which is not caught; other
					// Strings pass through. A number is rendered with DecimalFormat, so 1234567
					// with '#,###' gives '1,234,567', except under 'hex', where it passes through.
					if (value instanceof String) {
						if ("hex".equals(field.getFormat())) {
							translated = Integer.parseInt((String) value, 16);
						} else {
							translated = value;
						}
					} else {
						if (!"hex".equals(field.getFormat())) {
							nf = new DecimalFormat(fmt);
							translated = nf.format(value);
						}
					}
					break;
				// LONG follows the same rules as INT but parses to a Long.
				case LONG:
					if (value instanceof String) {
						if ("hex".equals(fmt)) {
							translated = Long.parseLong((String) value, 16);
						} else {
							translated = value;
						}
					} else {
						if (!"hex".equals(field.getFormat())) {
							nf = new DecimalFormat(fmt);
							translated = nf.format(value);
						}
					}
					break;
				// Floating-point values are only formatted, never parsed, so Strings pass through.
				case DOUBLE:
				case FLOAT:
					if (value instanceof String) {
						translated = value;
					} else {
						nf = new DecimalFormat(fmt);
						translated = nf.format(value);
					}
					break;
				case TEXT:
				case STRING:
					translated = value;
					break;
				// Any other data type with a format set is rejected.
				default:
					throw new IllegalStateException(String.format("Unsupported formmatter for datatype (%s).", dType));
				}
			}
		}

		return translated;
	}

	/**
	 * Tries locations in a fixed order and returns a stream from the first that exists: a
	 * source-tree path derived from the class loader root, the home directory, the working
	 * directory, and finally a classpath resource beside LuceneManager. Throws
	 * IllegalStateException when none is found; the caller owns and must close the returned
	 * stream.
	 */
	public static final InputStream loadResource(String resourcePath) throws URISyntaxException, FileNotFoundException {
		InputStream inputStream = null;
		ClassLoader cl = LuceneManager.class.getClassLoader();
		File theFile = null;
		try {
			/** running from an IDE */
			URL u = cl.getResource("./");
			// The class loader root is climbed several directories to reach a module's source
			// resources; failures here are only traced, so the later locations are still tried.
			if (u != null) {
				File f = new File(u.getPath());
				theFile = new File(String.format("%s/../../../../../../../../../modules/lucene-monitor/src/main/resources/%s",
						f.getAbsolutePath(), resourcePath));
			}
			if (theFile != null) {
				// Normalizing collapses the '..' segments before the existence check.
				theFile = theFile.toPath().normalize().toFile();
				if (!theFile.exists()) {
					theFile = null;
				}
			}
		} catch (Exception e) {
			Utils.logInternalEvent(EventType.TRACE, null, e);
		}

		if (theFile == null && Utils.getHomeDir() != null) {
			theFile = new File(Utils.getHomeDir(), resourcePath);
			if (!theFile.exists()) {
				theFile = null;
			}
		}

		if (theFile == null) {
			/** while running from IS */
			Path thePath = Paths.get(resourcePath);
			// Only the last name component is used, so 'monitorRepo/x/a.yml' is looked for as
			// 'a.yml' directly in user.dir.
			int sz = thePath.getNameCount();
			if (sz > 0) {
				File cwd = new File(System.getProperty("user.dir"));
				theFile = new File(cwd, thePath.getName(sz - 1).toString());
				if (!theFile.exists()) {
					theFile = null;
				}
			}
		}
		if (theFile != null) {
			inputStream = new FileInputStream(theFile);
			Utils.logInternalEvent(EventType.INFO, null, "45.86", new Object[] { theFile.getAbsolutePath() });
		}
		// Backslashes become slashes, and a leading slash makes the lookup absolute from the
		// classpath root, so 'a\b.yml' becomes '/a/b.yml'.
		if (inputStream == null) {
			/** while running from IS */
			String repoJarPath = String.format("/%s", resourcePath.replace('\\', '/'));
			URL urlResource = LuceneManager.class.getResource(repoJarPath);
			if (urlResource != null) {
				try {
					// A failure to open is logged, and the method then ends with the exception
					// below.
					inputStream = urlResource.openStream();
					Utils.logInternalEvent(EventType.INFO, null, "45.86", new Object[] { urlResource.toString() });
				} catch (Exception e) {
					Utils.logInternalEvent(EventType.INFO, null, "45.87",
							new Object[] { urlResource.toString(), e.getMessage() });
					Utils.logInternalEvent(EventType.TRACE, null, e);
				}
			}
		}

		if (inputStream == null) {
			throw new IllegalStateException(
					String.format("Unable to load statistics data collector resource from path '%s'!", resourcePath));
		}
		return inputStream;
	}

	/**
	 * This method will extract the monitorRepo resources into the running IS
	 * server's home directory.
	 * 
	 */
	public static final void extractResources() {
		// Every exception, including the unresolved classpath location thrown below, is caught at
		// the end and logged as a ConfigurationException, so the caller goes on without the
		// repository.
		File homeDir = null;
		try {
			homeDir = Utils.getHomeDir();
			File monitorRepoDir = new File(homeDir, "monitorRepo");

			// A failed mkdirs is only logged; the copy steps below may then fail and be logged in
			// turn.
			if (!monitorRepoDir.exists()) {
				if (!monitorRepoDir.mkdirs()) {
					Utils.logInternalEvent(EventType.ERROR, null, "45.309",
							new Object[] { "", monitorRepoDir.getAbsolutePath() });
				}
			}

			ClassLoader cl = LuceneManager.class.getClassLoader();
			File monitorDir = null;
			try {
				/*
				 * This is only if we are running inside an IDE and is only to enhance developer
				 * productivity.
				 */
				URL u = cl.getResource("./");
				// getResource may return null here; the resulting exception is logged as a
				// warning, and the classpath lookup below takes over.
				URI fileUri = u.toURI();
				File f = new File(fileUri);
				monitorDir = new File(
						String.format("%s/../../../src/main/resources/%s", f.getAbsolutePath(), "monitorRepo"));
				monitorDir = monitorDir.toPath().normalize().toFile();
			} catch (Exception e) {
				Utils.logInternalEvent(EventType.WARN, null, "45.308", new Object[] { e.getMessage() });
			}

			// A monitorRepo directory under src/main/resources, three levels above the class
			// loader root, takes precedence; otherwise the copy comes from wherever '/monitorRepo'
			// resolves on the classpath.
			if (monitorDir != null && monitorDir.exists()) {
				File serverHomeDir = homeDir;
				/** in IDE development mode */
				Path resourcesPath = monitorDir.toPath().normalize();
				walkDir(homeDir, resourcesPath);
			} else {
				String repoJarPath = String.format("/%s", "monitorRepo");
				URL repoUrl = LuceneManager.class.getResource(repoJarPath);
				URI uri = (repoUrl == null) ? null : repoUrl.toURI();
				if (uri == null) {
					throw new IllegalStateException(
							String.format("Cannot resolve the location of '%s' from the classpath!", "monitorRepo"));
				} else if (uri.getScheme().equals("jar")) {
					String uriStr = uri.toString();
					if (uriStr.startsWith("jar:file:")) {
						int pos = uriStr.indexOf("!/");
						if (pos > 0) {
							String jarPath = new File(new URI(uriStr.substring("jar:".length(), pos))).getPath();
							File parentDir = monitorRepoDir.getParentFile();
							// Entries are written under the parent of monitorRepoDir, the home
							// directory, because the jar's entry names already begin with
							// 'monitorRepo'.
							walkJar(parentDir, jarPath);
						}
					}
				} else {
					/*
					 * This is only if we are running inside an IDE and is only to enhance developer
					 * productivity.
					 */
					Path repoPath = Paths.get(uri);
					// A non-jar URI points at a directory on disk, which is mirrored just like the
					// source tree.
					walkDir(homeDir, repoPath);
				}
			}
		} catch (Exception e) {
			ConfigurationException ce = new ConfigurationException("45.306", new Object[] {
					((homeDir == null) ? "null" : homeDir.getAbsolutePath()), e.getMessage() }, e);
			Utils.logInternalEvent(EventType.ERROR, null, ce);
		}
	}

	/**
	 * Mirrors the tree under resourcesPath into serverHomeDir/monitorRepo. Directories are always
	 * created, but files are copied only when the target is missing or empty, so existing
	 * non-empty files are kept.
	 */
	private static void walkDir(File serverHomeDir, Path resourcesPath) throws IOException {
		Files.walkFileTree(resourcesPath, new SimpleFileVisitor<Path>() {

			@Override
			public FileVisitResult preVisitDirectory(Path resourcePath, BasicFileAttributes attrs) throws IOException {
				File resourceDir = resourcePath.toFile();
				Path relativePath = resourcesPath.relativize(resourcePath);
				String relative = null;
				// Directories named monitorRepo, such as the walk's root, use the relative path as
				// is; the root relativizes to an empty path and so maps to serverHomeDir itself.
				// Other directories get the 'monitorRepo' prefix, so 'conf' becomes
				// serverHomeDir/monitorRepo/conf.
				if ("monitorRepo".equals(resourceDir.getName())) {
					relative = relativePath.toString();
				} else {
					relative = Paths.get("monitorRepo", relativePath.toString()).toString();
				}
				File relativeDir = new File(serverHomeDir, relative);
				FileUtils.forceMkdir(relativeDir);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path resourcePath, BasicFileAttributes attrs) throws IOException {
				File resource = resourcePath.toFile();
				Path relativePath = resourcesPath.relativize(resourcePath);
				String relative = null;
				relative = Paths.get("monitorRepo", relativePath.toString()).toString();
				File relativeFile = new File(serverHomeDir, relative);
				if (!(relativeFile.exists() && relativeFile.length() > 0)) {
					// Any path containing 'monitor.yml' is saved as a '.default' copy beside the
					// target, and its parsed YAML map is passed to ConfigManager.dumpToMonitor
					// instead of being copied; a ConfigurationException from that call is logged
					// and the walk goes on.
					if (relative.contains("monitor.yml")) {
						File defautRelativeFile = new File(serverHomeDir, relative + ".default");
						FileUtils.copyFile(resource, defautRelativeFile, true);
						Yaml yaml = new Yaml();
						Map yamlMap;
						try (InputStream monitorYamlStream = new FileInputStream(resource)) {
							yamlMap = (Map) yaml.load(monitorYamlStream);
						}
						try {
							ConfigManager.dumpToMonitor(yamlMap);
						} catch (ConfigurationException e) {
							Utils.logInternalEvent(EventType.ERROR, null, e);
						}
					} else {
						// copyFile's third argument keeps the source file's modification date.
						FileUtils.copyFile(resource, relativeFile, true);
					}
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Scans every jar entry and extracts those whose names start with 'monitorRepo' under
	 * parentDir. Unlike walkDir, existing files are overwritten. A file's directory must already
	 * exist, which holds when its directory entry comes earlier in the jar.
	 */
	private static void walkJar(File parentDir, String jarPath) throws IOException, ConfigurationException {
		if (jarPath != null) {
			try (JarFile jarFile = new JarFile(jarPath);) {
				Enumeration entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					JarEntry je = (JarEntry) entries.nextElement();
					String eName = je.getName();
					if (eName.startsWith("monitorRepo")) {
						if (je.isDirectory()) {
							File currentDir = new File(parentDir, eName);
							if (!currentDir.exists()) {
								if (!currentDir.mkdirs()) {
									throw new IOException(String.format(
											"Unable to create '%s' directory during IS Monitor initialization!",
											currentDir));
								}
							}
						} else {
							try (InputStream instream = jarFile.getInputStream(je);) {
								// The first stream is used up by the '.default' copy, so the entry
								// is opened a second time for YAML parsing; a
								// ConfigurationException from dumpToMonitor propagates to the
								// caller.
								if (eName.contains("monitor.yml")) {
									// save as a default file
									File defaultTarget = new File(parentDir, eName + ".default");
									try (FileOutputStream defaultTargetOutstream = new FileOutputStream(
											defaultTarget)) {
										IOUtils.copy(instream, defaultTargetOutstream);
									}
									InputStream monitorYamlStream = jarFile.getInputStream(je);
									Yaml yaml = new Yaml();
									Map yamlMap = (Map) yaml.load(monitorYamlStream);
									ConfigManager.dumpToMonitor(yamlMap);
								} else {
									File target = new File(parentDir, eName);
									try (FileOutputStream targetOutstream = new FileOutputStream(target)) {
										IOUtils.copy(instream, targetOutstream);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True for strings longer than two characters that start with '$' and are not a whole ${...}
	 * or $(...) form, so '$ab' is true while '$a' and '${X}' are false. Only these shapes are
	 * tested, not the identifier rules evaluateRValue applies.
	 */
	public static boolean isField(String val) {
		boolean state = false;
		int sz = (val == null) ? 0 : val.length();
		if (sz > 2) {
			state = (val.charAt(0) == '$') && !isEnvVariable(val) && !isSysProperty(val);
		}
		return state;
	}

	/**
	 * The whole string must be one reference, so '${X}' is true, '${X}/a' is false, and the
	 * three-character '${}' is false.
	 */
	public static boolean isEnvVariable(String val) {
		boolean state = false;
		int sz = (val == null) ? 0 : val.length();
		if (sz > 3) {
			state = (val.charAt(0) == '$') && (val.charAt(1) == '{') && (val.charAt(sz - 1) == '}');
		}
		return state;
	}

	/**
	 * Same shape test as isEnvVariable with parentheses, so '$(p)' is true and '$(p)x' is false.
	 */
	public static boolean isSysProperty(String val) {
		boolean state = false;
		int sz = (val == null) ? 0 : val.length();
		if (sz > 3) {
			state = (val.charAt(0) == '$') && (val.charAt(1) == '(') && (val.charAt(sz - 1) == ')');
		}
		return state;
	}
	
	/**
	 * Variables and system properties share the $(name) syntax in evaluateRValue, so the test is
	 * the same.
	 */
	public static boolean isVariable(String val) {
		return isSysProperty(val);
	}
}
