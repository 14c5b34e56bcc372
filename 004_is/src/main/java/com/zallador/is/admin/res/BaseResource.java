/*
 * Lets a resource class apply default values and input validation taken from the annotation of the
 * resource operation now running, without being handed that method. Both helpers find the
 * operation by walking the thread's stack and build an injector or a validator from it; when no
 * annotated frame is found, they do nothing.
 */
package com.zallador.is.admin.res;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.rec.DefaultValueInjector;
import com.zallador.is.admin.validation.ResourceOperationValidator;
import com.zallador.util.IDataMap;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public abstract class BaseResource {
	protected final void injectDefaultValues(IDataMap in) {
		final Optional<Method> optional = traceMethod();
		if (optional.isPresent()) {
			final DefaultValueInjector injector = DefaultValueInjector.of(optional.get());
			injector.execute(in);
		}
	}

	protected final void validateInput(IDataMap in) throws AdminAPIException {
		final Optional<Method> optional = traceMethod();
		
		if (optional.isPresent()) {
			final ResourceOperationValidator validator = ResourceOperationValidator.of(optional.get());
			validator.execute(in);
		}
	}
	
	/**
	 * Scans frames from the top of the stack downward and keeps the first that maps to an
	 * annotated operation, so the nearest calling operation wins.
	 */
	private final Optional<Method> traceMethod() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final Stream<StackTraceElement> stackTraceStream = Stream.of(stackTrace);
		final Stream<Method> methodStream = stackTraceStream.map(this::findMethod);
		return methodStream.filter(Objects::nonNull).findFirst();
	}
	
	/**
	 * Needs a public method with the frame's name that takes one IDataMap. getMethod sees only
	 * public methods, so the protected helpers above are skipped, and any lookup failure yields
	 * null.
	 */
	private final Method findMethod(final StackTraceElement ste) {
		try {
			final Class<?> clz = Class.forName(ste.getClassName());
			final Method  method = clz.getMethod(ste.getMethodName(), IDataMap.class);
			
			if (null == method) {
				return null;
			}
			
			final ResourceOperation resOp = method.getDeclaredAnnotation(ResourceOperation.class);
			if (null == resOp) {
				return null;
			}
			
			return method;
		}
		catch (final Exception ex) {
			return null;
		}
	}
}
