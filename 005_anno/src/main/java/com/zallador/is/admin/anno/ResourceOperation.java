package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate resource objects' methods.
 * 
 * Methods are public, have a single arg (typically in) of type {@code com.zallador.util.IDataMap}, return 
 * an {@code IDataMap} (typically out) and throw only {@link com.zallador.is.admin.AdminAPIException}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ResourceOperation {
	/**
	 * Must have at least 15 characters and contain a space.
	 */
	String description();
	String method();
	String url();
	/**
	 * Empty, or three colon-separated segments: the second non-empty, the third empty or digits.
	 */
	String in() default "";
	String out() default "";
	/**
	 * Allowed only when method is GET.
	 */
	boolean expandable() default false;
	boolean internal() default false;
}
