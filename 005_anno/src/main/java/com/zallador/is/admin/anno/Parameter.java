package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation lets a developer attach metadata to
 * HTTP parameters that are part of an API operation.
 * 
 * <p> Parameters are not described as part of the record that contains the <em>in</em> and <em>out</em> parameters
 * of a given operation. Rather, they must be attached to the method
 * directly using this metadata annotation, one per annotation.
 * 
 * <p> Following is an example of how to use the Parameter annotation:
 * <pre>
 * &#64;ResourceOperation(method="GET", in="in.schema", out="out.schema", url="/public/fastslow/{aspirantId}/{requestId}", description="Returns the fast and slow values")
 * &#64;Parameters(
 * {
 *    &#64;Parameter(name="aspirantId", type="number", description="Aspirant ID"),
 *    &#64;Parameter(name="requestId", type="string", description="Request ID", values={"Asynchronous"},
 *           defaultValue="Asynchronous", associatedAction="INVOKE")
 * })
 * public IDataMap getFastSlow(IDataMap params) throws AdminAPIException {
 *	...
 * }
 * </pre>
 */
@Repeatable(Parameters.class)
@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
	/**
	 * An English language description of the annotated parameter.
	 */
	String description();

	/**
	 * The parameter name as it must appear in either a query string or URL path param.
	 */
	String name();

	/**
	 * Specifies the type of the parameter. This is the OpenAPI-style type of the parameter. Must be
	 * "string" or "number" or "integer" or "boolean" or "array". Defaults to "string".
	 */
	String type() default "string";

	/**
	 * Indicates whether this parameter is required. A required parameter may not have a defaultValue.
	 */
	boolean required() default false;

	/**
	 * Defines the default value of the parameter. This is only applicable for optional URL query params.
	 */
	String defaultValue() default "";

	/**
	 * Enumerates the set of possible values for the parameter. If supplied, no other values may be used.
	 */
	String[] values() default {};

	/**
	 * Indicates whether this parameter is only appropriate for a subset of predefined HTTP actions. The string
	 * in this property is a comma-separated list of HTTP actions, such as "INVOKE,MODIFY,VIEW".
	 */
	String associatedAction() default "";
}
