/*
 * Checks a record's values against the public, ApiField-annotated fields of a class, going down
 * into nested records, arrays and oneOf alternatives. validateFields walks each annotated field. A
 * field with a type-specific validator from ValidatorFactory is handed to that validator. Any
 * other field goes through validateField, which builds a new RecordValidator for the nested class
 * and calls validate. The lenient flag is passed to every nested validator and turns off every
 * required check.
 */
package com.zallador.is.admin.validation;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.webmethods.util.Pair;
import com.wm.data.IData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class RecordValidator {
	private final Class<?> cls;
	/**
	 * When true, a missing required field is accepted at every nesting level.
	 */
	private final boolean lenient;

	public RecordValidator(Class<?> cls, boolean lenient) {
		this.cls = cls;
		this.lenient = lenient;
	}

	/**
	 * Accepts null (checked only as required), an IData (wrapped in an IDataMap), an IDataMap, or
	 * an Object[] when the field is array-typed; any other value raises a 400 error.
	 */
	public void validate(Object value, Field field, ApiField apiField) throws AdminAPIException {
		if (value == null)
			onNullValue(field, apiField);
		else if (value instanceof IData iData) {
			IDataMap dataMap = new IDataMap(iData);
			validateFields(dataMap);
		} else if (value instanceof IDataMap dataMap)
			validateFields(dataMap);
		else if (value instanceof Object[] ary && field.getType().isArray())
			validateArray(ary, field, apiField);
		else {
			String msg = "[ISS.0030.0293] field '" + field.getName()
					+ "' must be an IData, not found as an interface of "
					+ value.getClass().getName() + ".";
			throw new AdminAPIException(msg, 400);
		}
	}

	private void onNullValue(Field field, ApiField apiField) throws AdminAPIException {
		if (apiField.required() && !lenient) {
			String msg = AdminAPIUtils.formatMessage("30.5", field.getName());
			throw new AdminAPIException(msg, 400);
		}
	}

	/**
	 * Keeps public fields, inherited ones included, whose ApiField annotation is declared on the
	 * field itself; the list is rebuilt by reflection on each validateFields call.
	 */
	private List<Pair<Field, ApiField>> getApiFields() {
		return Arrays.stream(cls.getFields())
				.map(field -> Pair.create(field, getApiField(field)))
				.filter(it -> (it.getSecond() != null))
				.toList();
	}

	public void validateFields(IDataMap dataMap) throws AdminAPIException {
		for (Pair<Field, ApiField> field : getApiFields()) {
			ApiFieldValidator validator = ValidatorFactory.getValidator(field.getFirst());
			if (validator == null) {
				Object value = dataMap.get(field.getFirst().getName());
				validateField(value, field.getFirst(), field.getSecond());
			} else {
				// In lenient mode required is forced to false, so the delegated validator skips
				// its missing-value error.
				boolean required = (!lenient) && field.getSecond().required();
				validator.validate(dataMap,
						field.getFirst().getName(),
						required,
						field.getSecond().validValues(),
						field.getSecond().match());
			}
		}
	}

	/**
	 * A non-null value of a field that is not Validatable, not a Validatable array and has no
	 * oneOf passes without further checks.
	 */
	private void validateField(Object value, Field field, ApiField apiField) throws AdminAPIException {
		Class<?> fieldCls = field.getType();
		if (value == null)
			onNullValue(field, apiField);
		else if (Validatable.class.isAssignableFrom(fieldCls)) {
			RecordValidator validator = new RecordValidator(fieldCls, lenient);
			validator.validate(value, field, apiField);
		} else if (Validatable[].class.isAssignableFrom(fieldCls))
			validateArray(value, field, apiField);
		else if (apiField.oneOf().length > 0) {
			if (value instanceof Object[] ary) {
				for (Object obj : ary) {
					validateOneOf(obj, field, apiField);
				}
			} else
				validateOneOf(value, field, apiField);
		}
	}

	private void validateArray(Object value, Field field, ApiField apiField) throws AdminAPIException {
		if (value instanceof Object[] valueAry) {
			Class<?> fieldTypeCls = field.getType().getComponentType();
			for (Object element : valueAry) {
				// Each element gets a fresh validator for the array's component class, so a null
				// element fails only when the field is required and not lenient.
				RecordValidator validator = new RecordValidator(fieldTypeCls, lenient);
				validator.validate(element, field, apiField);
			}
		} else {
			String msg = "field '" + field.getName()
					+ "' must be an Object[], not found as an interface of "
					+ value.getClass().getName();
			throw new AdminAPIException(msg, 400);
		}
	}

	/**
	 * The first oneOf class that validates without an AdminAPIException wins; with oneOf {A, B}, a
	 * value that fails A but passes B is accepted.
	 */
	private void validateOneOf(Object value, Field field, ApiField apiField) throws AdminAPIException {
		String[] oneOfs = apiField.oneOf();
		if (oneOfs.length == 0)
			return;
		for (String oneOf : oneOfs) {
			try {
				Class<?> oneOfCls = Class.forName(oneOf);
				RecordValidator validator = new RecordValidator(oneOfCls, lenient);
				validator.validate(value, field, apiField);
				return;
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (AdminAPIException e) {
				// do nothing and try the next one
			}
		}
		String msg = "field '" + field.getName() + "' not validated by any of "
				+ String.join(", ", oneOfs);
		throw new AdminAPIException(msg, 400);
	}

	/**
	 * Returns null for a non-public field, and getApiFields then drops it.
	 */
	static ApiField getApiField(Field field) {
		return (Modifier.isPublic(field.getModifiers()))
				? field.getDeclaredAnnotation(ApiField.class)
				: null;
	}

}
