/*
 * Reads defaults from annotations on the target method and on its input class, turns each default
 * string into the declared type through a one-String constructor, and stores it under the
 * parameter or field name. execute fills the method-level @Parameter defaults first and the
 * @ApiField defaults second. A name already present is never overwritten, so a parameter default
 * wins over a field default with the same name. Lookup and conversion failures are logged and
 * skipped, which can leave the pipeline partly filled instead of failing the call.
 */
package com.zallador.is.admin.rec;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.route.OperationInvoker;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.util.IDataMap;
import com.webmethods.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Puts the default values declared by the <tt>@Parameter</tt> annotations of a {@code Method}
 * and by the <tt>@ApiField</tt> annotations of its <tt>@ResourceOperation</tt> input class
 * into the pipeline, where the pipeline has no value yet.
 */
public final class DefaultValueInjector {
	
	private final Method target;
	
	public static DefaultValueInjector of(Method target) {
		return new DefaultValueInjector(target);
	}

	public DefaultValueInjector(final OperationInvoker operationInvoker) {
		this.target = operationInvoker.getInvocationMethod();
	}

	public DefaultValueInjector(final Method target) {
		this.target = target;
	}
	
	public final void execute(final IDataMap input) {
		injectParameters(input);
		injectElements(input);
	}
	
	private final void injectParameters(final IDataMap input) {
		final Parameter[] params = target.getDeclaredAnnotationsByType(Parameter.class);
		// Only optional parameters with a non-empty default qualify, so a required parameter is
		// never given a default.
		final Stream<Parameter> parameterStream = Stream.of(params)
														.filter(this::needsInjection);
		final int sizeBefore = input.size();
		parameterStream.forEach(p -> inject(input, p.name(), p.type(), p.defaultValue()));
		AdminAPILogUtil.trace(String.format("DefaultValueInjector: Pipeline size before and after parameter injection %d and %d", sizeBefore,  input.size()));
	}
	

	
	private final void injectElements(final IDataMap input) {
		final ResourceOperation resOp = target.getDeclaredAnnotation(ResourceOperation.class);
		if (resOp == null)  {
			AdminAPILogUtil.trace(String.format("DefaultValueInjector: Target class: %s with " 
					+ "method: %s doesn't have @ResourceOperation annotation, skipping...", target.getDeclaringClass().getName(), target.getName()));
			return;
		}
		final String resOpIn = resOp.in();
		// A blank or empty in attribute means there is no input class, and the else branch only
		// logs.
		if (resOpIn != null && !resOpIn.trim().isEmpty()) {
			Class in;
			// Class.forName uses this class's loader, so an input class that this loader cannot
			// reach skips element injection entirely.
			try {
				in = Class.forName(resOpIn);
			} catch (final ClassNotFoundException e) {
				AdminAPILogUtil.trace(String.format("DefaultValueInjector: Unable to find class: %s, skipping...", resOpIn));
				return;
			}
			final Stream<Field> fieldStream = Stream.of(in.getFields())
	                								.filter(f -> Modifier.isPublic(f.getModifiers()));
			// A field without @ApiField is paired with null, and needsInjection then drops it.
			final Stream<Pair<Field, ApiField>> pairStream = fieldStream.map(this::pairWithApiField);
			final Stream<Pair<Field, ApiField>> filteredPairStream = pairStream.filter(p -> needsInjection(p.getSecond()));
			final List<Pair<Field, ApiField>> pairs = filteredPairStream.collect(Collectors.toList());
			final int sizeBefore = input.size();
			// Here the field's Java type drives the conversion directly, while parameters name
			// their type as a string.
			pairs.forEach(p -> inject(input, p.getFirst().getName(), p.getFirst().getType(), p.getSecond().defaultValue()));
			AdminAPILogUtil.trace(String.format("DefaultValueInjector: Pipeline size before and after element injection %d and %d", sizeBefore,  input.size()));
		} else {
			AdminAPILogUtil.trace(String.format("DefaultValueInjector: Target doesn't have @ResourceOperation annotation, skipping..."));
		}
	}

	private final Pair<Field, ApiField> pairWithApiField(final Field field) {
	    return new Pair<>(field, field.getDeclaredAnnotation(ApiField.class));
	}

	private final boolean needsInjection(final ApiField apiField) {
		return apiField != null && !apiField.required() && StringUtils.isNotEmpty(apiField.defaultValue());
	}

	private final boolean needsInjection(final Parameter parameter) {
		return parameter != null && !parameter.required() && StringUtils.isNotEmpty(parameter.defaultValue());
	}


	private final void inject(final IDataMap input, final String name, final String type, final String defVal) {
		try {
			// The literal string maps to String. Other names go through ClassUtils.getClass, which
			// also accepts primitive names such as int, and primitives are widened, so type int
			// with default 5 becomes an Integer of 5.
			final Class typeClass = type.equals("string") ? String.class : ClassUtils.primitiveToWrapper(ClassUtils.getClass(type));
			inject(input, name, typeClass, defVal);
		} catch (final ClassNotFoundException e) {
			AdminAPILogUtil.error(e);
		}
	}

	private final void inject(final IDataMap input, final String name, final Class type, final String defVal) {
		// Only keys that are missing get filled, so values the caller supplied always take
		// precedence.
		if (!input.containsKey(name)) {
			try {
				final Constructor constructor = getConstructor(type);
				// The default must parse with the type's String constructor, e.g. Integer(String)
				// for 5. A value such as abc for Integer throws; the error is logged and the key
				// stays unset.
				final Object fieldValueDefault = constructor.newInstance(defVal);
				input.put(name, fieldValueDefault);
				AdminAPILogUtil.trace(String.format("DefaultValueInjector: Setting field: %s of " 
						+ "type: %s with defVal: %s", name, type, defVal));
			} catch (final Exception e) {
				AdminAPILogUtil.error(e);
			}
		}
	}

	/**
	 * Primitives arrive here only from field types, since the string-typed path has already
	 * widened them. A type with no public String constructor fails here.
	 */
	private final Constructor getConstructor(final Class type) throws NoSuchMethodException {
		if (type.isPrimitive())  {
			final Class wrapper = ClassUtils.primitiveToWrapper(type);
			return wrapper.getConstructor(String.class);
		}
		return type.getConstructor(String.class);
	}
}
