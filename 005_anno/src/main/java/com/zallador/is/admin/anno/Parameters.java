package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container annotation holding repeated @{@link Parameter} metadata annotations.
 */
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameters {
	/**
	 * Array containing all parameter annotations for the annotated method.
	 */
	Parameter[] value();
}
