package com.zallador.is.admin.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ApiField is a meta-data annotation for the public instance members of objects that implement
 * the com.zallador.is.admin.rec.Structure{@link com.zallador.is.admin.rec.Structure} marker interface.
 * It provides more granular metadata for the object as a whole. Structure fields can be annotated with ApiField only if they
 * are public. Fields of any type are allowed, though usually they are either String or List<String>.
 * 
 * <p> An example POJO:
 * <pre>
 * &#64;ApiRec(description="This POJO models a badly behaved employee")
 * public class Employee implements com.zallador.is.admin.rec.Structure {
 *   ...
 *   &#64;ApiField(description="Number of days late", match="[0-9]*", defaultValue="0")
 *   public String daysLate;
 *   
 *   &#64;ApiField(description="Number of days absent", match="[0-9]*", defaultValue="0")
 *   public String daysAbsent;
 * 
 *   &#64;ApiField(description="Termination status", oneOf={"com.zallador.is.admin.rec.Termination", "TerminationString"}, match="[SF]")
 *   public Object termination;
 * }
 * </pre>
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiField {
	/**
	 * An English-language description of this field, suitable for use in API docs
	 */
	String description();
	/**
	 * A regular expression that validates each element of the field. This is especially useful
	 * for validating an array of integers encoded as strings.
	 * <p>A rather long pattern might be "^0A[BCD]$|^1[123]Z$|^2[abc45]$"
	 * <p>The default pattern matches every value. 
	 */
	String match() default ".*";
	/**
	 * An array of Strings, which enumerates the values that this field may contain.
	 * <p>For example:
	 * <pre>
	 * &#64;ApiField(description="color of poop", validValues={"brown", "green", "pepto-bismal pink"})
	 * </pre>
	 */
	String[] validValues() default {};
	/**
	 * A default value to use when the field is absent.
	 * <p> Although the property will accept an array of String values, each element of an array value must be passed into the 
	 * annotation as a single String. Example:
	 * <pre>
	 * &#64;ApiField(description="definition of default value", defaultValue="abcdef")
	 *   public String  string1;
	 * &#64;ApiField(description="definition of array default value", defaultValue="one,two,three")
	 *   public String[]  stringArray1;
	 * </pre>
	 */
	String defaultValue() default "";
	/**
	 * Indicates whether a field is to be considered required. A required field may not have a defaultValue.
	 */
	boolean required() default false;
	/**
	 * This is an array of Strings that contain class names for the classes in the inheritance
	 * chain. It's only necessary to enumerate this if polymorphism is being used on this one field.
	 * <p>The discriminatorField and discriminatorMapping properties are optional, but if one is
	 * present the other must be present.
	 * <p>oneOf may not be used with validValues on the same field.
	 * <p>For example:
	 * <pre>
	 * &#64;ApiField(description="termination description", oneOf={"com.zallador.is.admin.rec.Aspirant.Termination","com.zallador.is.admin.rec.Aspirant.TerminationDetails"},
	 * discriminatorField="terminationType", discriminatorMapping={"SYSTEM_TERMINATED_CODE, com.zallador.is.admin.rec.Aspirant.Termination", "SYSTEM_TERMINATED_RECORD, com.zallador.is.admin.rec.Aspirant.TerminationDetails"})
	 * public Object termination;
	 * </pre>
	 */
	String[] oneOf() default {};
	/**
	 * The name of an IS document field that contains the discriminator value
	 */
	String discriminatorField() default "";
	/**
	 * An array of Strings describing the mapping between values of the discriminatorField
	 * and class names for the oneOf types
	 */
	String[] discriminatorMapping() default {};
}
