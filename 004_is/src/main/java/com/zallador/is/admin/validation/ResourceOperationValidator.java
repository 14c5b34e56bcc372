/*
 * Checks a request map against the metadata of one operation method: its Parameter annotations,
 * the ApiField-annotated public fields of the classes named by the ResourceOperation in and out
 * values, and the placeholders in its url. execute runs parameters first, then in-fields against
 * the input, then out-fields against the output when one is given, and last flags input keys that
 * nothing claimed. Each per-value check is handed to an ApiFieldValidator class, looked up by type
 * name in a shared static table. The Options object decides whether the first failure is thrown or
 * all failures are gathered and returned.
 */
package com.zallador.is.admin.validation;

import com.google.common.reflect.TypeToken;
import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.admin.route.OperationInvoker;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.webmethods.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Validation for the incoming payload/input record.
 * It works with request and response records attributed: 
 *  - with an interface implementing the Validatable interface: 
 *    com.zallador.is.admin.rec.Validatable<br/>
 *  - all public fields, typically of a single type:
 *    [boolean, byte, double, float, int, long, short, or String] <br/>
 *  - @ApiField(<ValidValues>, <RegexMatch> <required>)<br/>
 * 
 * Validation is performed by (custom) fields' "ApiField" annotations.
 * In addition, validation can be performed according to "@Parameter" annotation
 * and the url. The Parameters are in fact the query paramaters. Fields and
 * parameters are validated as per the annotations.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ResourceOperationValidator {

	// Switches read by every check; the defaults throw on the first failure, enforce required
	// flags, allow extra input keys and do not descend into nested records.
	public static class Options {
		/**
		 * When true, a failed check is returned in the result list instead of thrown, so one call
		 * can report every problem.
		 */
		private boolean atOnce = false;
		/**
		 * When true, every field and parameter is treated as optional whatever its annotation
		 * says.
		 */
		private boolean ignoreRequired = false;
		/**
		 * When false, execute rejects input keys that match no parameter, url placeholder or
		 * in-field.
		 */
		private boolean ignoreSuperfluous = true;
		/**
		 * When true, fields whose type is Validatable or an array of it are handed to
		 * RecordValidator instead of being skipped.
		 */
		private boolean validateRecords = false;

		public Options setAtOnce(boolean atOnce) {
			this.atOnce = atOnce;
			return this;
		}

		public Options setIgnoreRequired(boolean ignoreRequired) {
			this.ignoreRequired = ignoreRequired;
			return this;
		}

		public Options setIgnoreSuperfluous(boolean ignoreSuperfluous) {
			this.ignoreSuperfluous = ignoreSuperfluous;
			return this;
		}
		
		public Options setValidateRecords(boolean validateRecords) {
			this.validateRecords = validateRecords;
			return this;
		}
	}

	// Keyed by type name text: validateField looks up Field.getType().getName() and validateParam
	// uses the Parameter type string. For primitives and String, getCanonicalName gives the same
	// text as getName, so both lookups match.
	private final static Map<String, Class<? extends ApiFieldValidator>> validators = new HashMap<>();

	private Options options = new Options();

	static { // default validators
		validators.put(boolean.class.getCanonicalName(), BooleanValidator.class);
		validators.put(byte.class.getCanonicalName(), ByteValidator.class);
		validators.put(double.class.getCanonicalName(), DoubleValidator.class);
		validators.put(float.class.getCanonicalName(), FloatValidator.class);
		validators.put(int.class.getCanonicalName(), IntValidator.class);
		validators.put(long.class.getCanonicalName(), LongValidator.class);
		validators.put(short.class.getCanonicalName(), ShortValidator.class);
		validators.put(String.class.getCanonicalName(), StringValidator.class);
		// Lower-case alias so that a Parameter may declare its type as plain string.
		validators.put("string", StringValidator.class);
		// Spelled in getName form, which is the text Field.getType().getName() returns for a
		// String[] field.
		validators.put("[L" + String.class.getCanonicalName() + ";", StringArrayValidator.class);
	}

	// The operation method whose ResourceOperation and Parameter annotations drive every check.
	private final Method target;

	public ResourceOperationValidator(OperationInvoker operationInvoker) {
		this.target = operationInvoker.getInvocationMethod();
	}

	public ResourceOperationValidator(Method target) {
		this.target = target;
	}

	public static final ResourceOperationValidator of(Method target) {
		return new ResourceOperationValidator(target);
	}

	public ResourceOperationValidator setOptions(Options options) {
		this.options = options;
		return this;
	}

	/**
	 * Resources with no "in" facet are not subject to validation.
	 * 
	 * @return true if the "in" class implements Validatable
	 */
	public final boolean shouldContinue() {
		ResourceOperation resourceOperation = target.getDeclaredAnnotation(ResourceOperation.class);
		String in = resourceOperation.in();
		if (StringUtils.isNotEmpty(in)) {
			try {
				Class inClass = Class.forName(in);
				// TypeToken's interface set includes interfaces inherited through superclasses and
				// superinterfaces, so an in class that gets Validatable indirectly still counts.
				TypeToken.TypeSet interfaces = TypeToken.of(inClass).getTypes().interfaces();
				return interfaces.contains(TypeToken.of(Validatable.class));
			} catch (ClassNotFoundException e) {
				// An in class that cannot be loaded is logged and treated as not validatable,
				// rather than failing the request.
				AdminAPILogUtil.error(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Encapsulates business logic to perform validation of request parameters and
	 * request/response fields.
	 * 
	 * @param input The request inputs
	 * @return A list of exceptions.
	 * @throws AdminAPIException if validation fails and atOnce is not set.
	 */
	public final List<AdminAPIException> execute(IDataMap input) throws AdminAPIException {
		return execute(input, null);
	}

	public final List<AdminAPIException> execute(IDataMap input, IDataMap output) throws AdminAPIException {
		List<AdminAPIException> exceptions = new ArrayList<>();
		List<String> recognizedNames = new ArrayList<>();

		// Runs first; with atOnce false, a bad parameter throws here before any field is looked
		// at.
		List<Pair<String, AdminAPIException>> validatedParamPairs = getValidatedParams(input);

		// Every declared parameter name counts as recognized, whether or not it passed.
		List<String> recognizedParams = validatedParamPairs.stream().map(Pair::getFirst).toList();
		recognizedNames.addAll(recognizedParams);

		List<AdminAPIException> paramValidationExceptions = getExceptions(validatedParamPairs);
		exceptions.addAll(paramValidationExceptions);
		// The remaining exceptions continue to be added only when atOnce is true

		ResourceOperation resOp = target.getDeclaredAnnotation(ResourceOperation.class);
		if (resOp != null) {
			// Url placeholders are accepted as input keys, e.g. a url of /users/{id} lets an input
			// key id through the superfluous check.
			recognizedNames.addAll(getPathParameters(resOp.url()));
			try {
				if (resOp.in() != null && !resOp.in().trim().isEmpty()) {
					List<Pair<String, AdminAPIException>> validatedFieldPairsIn = validateStructure(
							Class.forName(resOp.in()), input);
					exceptions.addAll(getExceptions(validatedFieldPairsIn));

					// Only in-fields are added to the recognized names; out-fields are checked
					// against the output but never make an input key acceptable.
					List<String> recognizedFields = validatedFieldPairsIn.stream().map(Pair::getFirst).toList();
					recognizedNames.addAll(recognizedFields);
				}
				// The out class is checked only when a caller passes an output map; the
				// one-argument execute never does.
				if (resOp.out() != null && !resOp.out().trim().isEmpty() && output != null) {
					List<Pair<String, AdminAPIException>> validatedFieldPairsOut = validateStructure(
							Class.forName(resOp.out()), output);
					exceptions.addAll(getExceptions(validatedFieldPairsOut));
				}
			} catch (ClassNotFoundException e) {
				if (AdminAPILogUtil.isTraceEnabled()) {
					AdminAPILogUtil.trace(String.format("ResourceOperationValidator: Unable to find class: %s, skipping...",
							resOp.in()));
				}
				// A missing in or out class is a setup error, so it escapes as an unchecked
				// exception instead of becoming a validation result.
				throw new RuntimeException(e);
			}
		}
		
		// Runs last, once recognizedNames holds parameters, placeholders and in-fields.
		if (! options.ignoreSuperfluous) {
			List<String> superfluousFields = getSuperfluousFields(input, recognizedNames);
			if (!superfluousFields.isEmpty()) {
				// The message gets both the unknown keys and the accepted names, so the caller can
				// see the allowed choices.
				String msg = formatMessage("30.9995", superfluousFields, recognizedNames);
				AdminAPIException e = new AdminAPIException(msg, 400);
				if (! options.atOnce) {
					throw e;
				}
				exceptions.add(e);
			}
		}

		return exceptions;
	}

	private List<Pair<String, AdminAPIException>> validateStructure(Class<?> aClass, IDataMap data) throws AdminAPIException {
		List<Pair<Field, ApiField>> fieldPairs = getApiFieldPairs(aClass);
		return getValidatedApiFieldPairs(data, fieldPairs);
	}

	// validateParam cannot throw a checked exception out of the stream lambda, so it wraps
	// AdminAPIException in IllegalArgumentException; this catch unwraps it so callers see the
	// original. Any other IllegalArgumentException passes through untouched.
	private List<Pair<String, AdminAPIException>> getValidatedParams(IDataMap input) throws AdminAPIException {
		try {
			Parameter[] params = target.getDeclaredAnnotationsByType(Parameter.class);
			Stream<Pair<String, AdminAPIException>> pairStream = Stream.of(params).map(p -> validateParam(input, p));
			return pairStream.collect(Collectors.toList());
		} catch (IllegalArgumentException e) {
			if (e.getCause() instanceof AdminAPIException) {
				throw (AdminAPIException) e.getCause(); 
			}
			throw e;
		}
	}

	private List<String> getSuperfluousFields(IDataMap input, List<String> recognizedNames) {
		// Keeps, in key order, the input keys that are not in recognizedNames; each key is a
		// linear contains scan over the names.
		try (Stream<String> fieldStream = input.keySet().stream()) {
			try (Stream<String> filteredFieldStream = fieldStream.filter(e -> ! recognizedNames.contains(e))) {
				return filteredFieldStream.collect(Collectors.toList()); 
			}
		}
	}

	// Drops the null second values, which mark names that passed, so only failures remain.
	private List<AdminAPIException> getExceptions(List<Pair<String, AdminAPIException>> validatedPairs) {
		Stream<AdminAPIException> exceptionsStream = validatedPairs.stream().map(Pair::getSecond);
		Stream<AdminAPIException> filteredStream = exceptionsStream.filter(Objects::nonNull);
		return filteredStream.collect(Collectors.toList());
	}

	private List<Pair<Field, ApiField>> getApiFieldPairs(Class in) {
		// Fields without an ApiField annotation are dropped here, so they are neither checked nor
		// recognized.
		Stream<Field> fieldStream = Stream.of(in.getFields()).filter(f -> Modifier.isPublic(f.getModifiers()));
		Stream<Pair<Field, ApiField>> pairStream = fieldStream.map(this::pairWithApiField);
		Stream<Pair<Field, ApiField>> targetPairStream = pairStream.filter(p -> p.getSecond() != null);
		return targetPairStream.collect(Collectors.toList());
	}

	private List<String> getPathParameters(String urlTemplate) {
		// Splits the template on slashes and keeps segments wrapped in braces: /users/{id}/roles
		// gives "", users, {id}, roles and yields id, while an empty {} segment fails the length
		// check and is ignored.
		Stream<String> tokenStream = Stream.of(urlTemplate.split("/"));
		Predicate<String> isParam = t -> t.startsWith("{") && t.endsWith("}") && t.length() > 2;
		Stream<String> filteredStream = tokenStream.filter(isParam);
		Stream<String> paramsStream = filteredStream.map(t -> t.substring(1, t.length() - 1));
		return paramsStream.collect(Collectors.toList());
	}

	private List<Pair<String, AdminAPIException>> getValidatedApiFieldPairs(IDataMap input,
			                                                                List<Pair<Field, ApiField>> pairs) throws AdminAPIException {
		// Same unwrapping as getValidatedParams, here for failures thrown from validateField.
		try {
			Stream<Pair<Field, ApiField>> pairStream = pairs.stream();
			Stream<Pair<String, AdminAPIException>> validatedPairStream = pairStream.map(p -> validateField(input, p));
			return validatedPairStream.collect(Collectors.toList());
		} catch (IllegalArgumentException e) {
			if (e.getCause() instanceof AdminAPIException) {
				throw (AdminAPIException) e.getCause(); 
			}
			throw e;
		}
	}

	private Pair<Field, ApiField> pairWithApiField(Field field) {
		return new Pair(field, field.getDeclaredAnnotation(ApiField.class));
	}

	/**
	 * Validates a single annotated field of a record against the given data.
	 * 
	 * @param input the data holding the field value
	 * @param pair the field and its ApiField annotation
	 * @return the field name and the validation exception, if any
	 */
	private Pair<String, AdminAPIException>  validateField(IDataMap input, Pair<Field, ApiField> pair) {
		Field field = pair.getFirst();
		ApiField apiField = pair.getSecond();
		String fieldName = field.getName();
		String fieldType = field.getType().getName();
		// ignoreRequired overrides the annotation, so a field marked required is treated as
		// optional when that option is set.
		boolean required = ! options.ignoreRequired && apiField.required(); 
		if (AdminAPILogUtil.isTraceEnabled()) {
			AdminAPILogUtil.trace(String.format("ResourceOperationValidator: ApiField %s %s is required? %s",
					fieldType, fieldName, required));
		}
		// Looked up by getName, so a String[] field finds the array validator and any type not in
		// the table falls to the record branch.
		Class<? extends ApiFieldValidator> validatorClass = validators.get(fieldType);
		if (validatorClass == null) {
			if (options.validateRecords) {
				Class<?> cls;
				try {
					// Class.forName cannot load primitive types, so for them the field's own Class
					// is used directly.
					cls = field.getType().isPrimitive() ? field.getType() : Class.forName(fieldType);
				} catch (ClassNotFoundException e) {
					AdminAPILogUtil.error(e);
					throw new RuntimeException(e);
				}
				if (Validatable[].class.isAssignableFrom(cls) 
					|| Validatable.class.isAssignableFrom(cls)) {
					try {
						// The nested value is checked by RecordValidator, and its errors follow
						// the same atOnce rule as scalar fields.
						RecordValidator validator = new RecordValidator(cls, options.ignoreRequired);
						Object value = input.get(field.getName());
						validator.validate(value, field, apiField);
					} catch (AdminAPIException e) {
						if (options.atOnce) {
							return new Pair(fieldName, e);
						}
						throw new IllegalArgumentException(e);
					}
				}
			}
		} else {
			ApiFieldValidator validator;
			try {
				// A fresh validator is built for each field through its no-argument constructor; a
				// failure here is a setup error and escapes unchecked.
				validator = (ApiFieldValidator) Class.forName(validatorClass.getName()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				AdminAPILogUtil.error(e);
				throw new RuntimeException(e);
			}
			try {
				validator.validate(input, field.getName(), required, apiField.validValues(),
								   apiField.match());
			} catch (AdminAPIException e) {
				if (options.atOnce) {
					return new Pair(fieldName, e);
				}
				// Wrapped so that it can leave the stream lambda; getValidatedApiFieldPairs
				// unwraps it again.
				throw new IllegalArgumentException(e);
			}
		}
		// Reached when the field passed, or when its type has no validator and is not a checked
		// record; either way the name counts as recognized.
		return new Pair(fieldName, null);
	}

	private Pair<String, AdminAPIException>  validateParam(IDataMap input, Parameter param) {
		String paramName = param.name();
		String paramType = param.type();
		boolean required = options.ignoreRequired ? false : param.required();
		String[] validValues = param.values();
		if (AdminAPILogUtil.isTraceEnabled()) {
			AdminAPILogUtil.trace(String.format("ResourceOperationValidator: Parameter %s is required? %s",
					paramName, required));
		}
		// The type string comes straight from the annotation, so it must equal a table key such as
		// string or int; any other type skips checking, but the name is still recognized.
		Class validatorClass = validators.get(paramType);
		if (validatorClass != null) {
			ApiFieldValidator validator;
			try {
				validator = (ApiFieldValidator) Class.forName(validatorClass.getName()).newInstance();
			} catch (Exception e) {
				AdminAPILogUtil.error(e);
				throw new RuntimeException(e);
			}
			try {
				// Parameters carry no pattern, so .* is passed and only presence, type and valid
				// values are checked.
				validator.validate(input, paramName, required, validValues, ".*");
			} catch (AdminAPIException e) {
				if (options.atOnce) {
					return new Pair(paramName, e);
				}
				throw new IllegalArgumentException(e);
			}
		}
		return new Pair(paramName, null);
	}

	// Delegates to AdminAPIUtils, which builds the text from a message key and its arguments.
	public final String formatMessage(String key, Object... args) {
		return AdminAPIUtils.formatMessage(key, args);
	}

}
