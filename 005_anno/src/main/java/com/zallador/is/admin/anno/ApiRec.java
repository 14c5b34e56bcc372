package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ApiRec is a meta-data annotation for the classes that implement the com.zallador.is.admin.rec.Structure{@link com.zallador.is.admin.rec.Structure} marker interface.
 * It provides more granular metadata for the object as a whole.
 * Objects that serve as IData content for an Admin API request or response need to be annotated with this annotation.
 * An object should be annotated with ApiRec only if it implements the Structure marker interface.
 * Annotated objects should have fields which are annotated with {@link ApiField}.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiRec {
	/**
	 * English-language description of the purpose of the annotated object.
	 */
	String description();
}
