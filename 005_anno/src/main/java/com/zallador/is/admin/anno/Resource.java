package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Resource is a meta-data annotation for resource classes. This annotation must be present on all
 * classes that contain at least one {@link ResourceOperation}.
 * <p> Entire Resource classes can be designated as <code>internal</code> if they contain operations
 * which are intended only for use by system automation and not for use by customer-developed software.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Resource {
	/**
	 * Defines a human-readable name of the resource. This naming is only for human-readers and has no functional usage.
	 */
	String name();
	/**
	 * Defines one or more tags that are used for the API docs topic listing.
	 */
	String[] tags() default {};
	/**
	 * Defines the resource as internal. Defaults to false.
	 */
	boolean internal() default false;
}
