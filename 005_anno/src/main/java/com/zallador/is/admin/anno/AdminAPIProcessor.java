/*
 * Checks the package's annotations while javac compiles, and records each resource operation for a
 * JSON file. Each non-final round runs four passes in a fixed order: resources, resource
 * operations, API fields and parameters. A rule that is broken becomes a compiler error attached
 * to the element at fault. Operations build up in resourceOpList and are folded into resourceList
 * under their class's qualified name whenever the class changes and at the end of the pass. In the
 * final round, if no error was raised in any round, resourceList is encoded by JSONCoder into
 * adminapi.json in the source output location.
 */
package com.zallador.is.admin.anno;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.ArrayUtil;
import com.wm.util.Values;
import com.wm.util.coder.JSONCoder;
import com.wm.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.NoType;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * The wildcard claims every annotation type in this package, and getSupportedSourceVersion accepts
 * any source level this javac supports.
 */
@SupportedAnnotationTypes("com.zallador.is.admin.anno.*")
public final class AdminAPIProcessor extends AbstractProcessor {
    /**
     * Name of the generated resource; it goes under SOURCE_OUTPUT, in the package given by the
     * output.package.name option.
     */
    public static final String OUTPUT_FILE_NM = "adminapi.json";
    /**
     * Cleared when a processor instance is initialised, so a key recorded in an earlier round of
     * the same compilation also counts as a duplicate later.
     */
    private static HashMap<String, String> duplicateChecker = new HashMap<>();
	/**
	 * Read from the -Aoutput.package.name processor option and passed unchanged to createResource;
	 * it stays null when the option is not given.
	 */
	private String outputPackageName = null;
	/**
	 * Holds one IData per resource class, each with a single key, the class's qualified name,
	 * whose value is that class's array of operation records; this is the list that gets written
	 * out.
	 */
	private List<IData> resourceList = new ArrayList<IData>();
	/**
	 * Operation records of the class currently being scanned; they are moved into resourceList and
	 * then cleared by collectOperationsForResource.
	 */
	private List<IData> resourceOpList = new ArrayList<>();
	
	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latestSupported();
	}
	
	@Override
	public synchronized void init(ProcessingEnvironment processingEnv) {
		super.init(processingEnv);
		duplicateChecker.clear();

		// super.init already stores the environment in the inherited field, so this sets it again
		// to the same object.
		this.processingEnv = processingEnv;
		outputPackageName = processingEnv.getOptions().get("output.package.name");
		info("output.package.name........" + outputPackageName);
	}

	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		// Writes the collected operations in the final round and claims the annotations.
		if (roundEnv.processingOver()) {
			// errorRaised reports errors from earlier rounds too, including those printed by
			// error(), so any failed check stops the file from being written.
			if (!roundEnv.errorRaised()) {
				try {
					FileObject newFile = processingEnv.getFiler().createResource(StandardLocation.SOURCE_OUTPUT, outputPackageName, OUTPUT_FILE_NM);
					writeConfiguration(newFile);
					info("Created file..............." + newFile.getName());
				} catch (IOException e) {
					e.printStackTrace();
					processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, e.toString());
				}
			}
			return true;
		}
		try {
			// Each pass catches its own ProcessingException, reports it and stops at the first bad
			// element of its kind, while the passes after it still run.
			processResources(roundEnv);
			processResourceOperations(roundEnv);
			processApiFields(roundEnv);
			processParameters(roundEnv);
			// Returning false leaves the annotations unclaimed, so other processors may still
			// handle them.
			return false;
		} catch (ProcessingException | IOException e) {
			e.printStackTrace();
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, e.toString());
			// Errors that reach here have no element attached; they still set errorRaised, which
			// stops the final write.
			return true;
		}
	}
	
	private void processResources(RoundEnvironment roundEnv) throws ProcessingException {
		try {
			// Ensure classes annotated with @Resource are appropriate
			for (Element annotatedElement : roundEnv.getElementsAnnotatedWith(Resource.class)) {
				// ElementKind.CLASS excludes interfaces, enums and annotation types, which have
				// kinds of their own even though Resource's TYPE target allows them.
				if (annotatedElement.getKind() != ElementKind.CLASS) {
					throw new ProcessingException(annotatedElement,
							"Only classes can be annotated with @%s.",
							Resource.class.getSimpleName());
				}
			}
		} catch (ProcessingException pe) {
			error(pe.getElement(), pe.getLocalizedMessage());
		}
	}

	private void processResourceOperations(RoundEnvironment roundEnv) throws ProcessingException, IOException {
		ExecutableElement methodElement = null;
		TypeElement classElement = null;
		// Holds the qualified name of the previous operation's class; it is null before the first
		// one, which tells saveAnnotatedElement there is nothing to fold yet.
		String previousClassName = null;
		// Ensures the @Resource check runs once per class, so a class with many operations is
		// reported at most once.
		HashSet<TypeElement> checkedClasses = new HashSet<>();
		// Any ProcessingException inside this block stops the loop and reports an error, so no
		// JSON file is written.
		try {
			// Ensure methods annotated with @ResourceOperation are appropriate
			for (Element annotatedElement : roundEnv.getElementsAnnotatedWith(ResourceOperation.class)) {
				if (annotatedElement.getKind() != ElementKind.METHOD) {
					throw new ProcessingException(annotatedElement,
							"Only methods can be annotated with @%s.",
							ResourceOperation.class.getSimpleName());
				}
				methodElement = (ExecutableElement)annotatedElement;
				// A method's enclosing element is its declaring type, which is why this cast to
				// TypeElement holds.
				classElement  = (TypeElement)methodElement.getEnclosingElement();
				String className = classElement.getQualifiedName().toString();
				String methodName = methodElement.getSimpleName().toString();	
				ResourceOperation resOp = methodElement.getAnnotation(ResourceOperation.class);
				// check for Resource annotation only if class contains at least one ResourceOperation
				if (!checkedClasses.contains(classElement)) {
					// Check Resource annotation only once per class
					ensureResourceAnnotationPresent(classElement);
					checkedClasses.add(classElement);
				}
				// The duplicate check runs before validation, so a duplicated method that has
				// other faults is reported as a duplicate.
				checkForDuplicateResOps(resOp, className, methodName, methodElement);
				validateResOpAnnotation( methodElement, resOp);
				// Operations are grouped per class; a class that appears again after another
				// class has its operations added to its existing resource entry.
				saveAnnotatedElement(className, previousClassName, methodName, resOp);
				// Updated only after saving, so the next method is compared against this method's
				// class.
				previousClassName = className;
			}
			// Save remaining ResourceOperations
			if (previousClassName != null) {
				// The last class in iteration order is never folded by saveAnnotatedElement,
				// because that only happens when the class name changes.
				collectOperationsForResource(previousClassName);
			}
		} catch(ProcessingException pe) {
			error(pe.getElement(), pe.getLocalizedMessage());
		}
	}

	private void ensureResourceAnnotationPresent(TypeElement classElement) throws ProcessingException {
		Resource res = classElement.getAnnotation(Resource.class);
		// Resource is not @Inherited, so an annotation on a superclass does not satisfy this
		// check.
		if (res==null) {
			throw new ProcessingException(classElement,
					"Classes containing %s annotations must have a %s annotation.",
					ResourceOperation.class.getSimpleName(), Resource.class.getSimpleName());
		}		
	}

	private void processApiFields(RoundEnvironment roundEnv) throws ProcessingException {
		VariableElement varElement = null;
		try {
			for (Element annotatedElement : roundEnv.getElementsAnnotatedWith(ApiField.class)) {
				// FIELD excludes enum constants, parameters and local variables; the public
				// modifier is checked later in validateApiFieldAnnotation.
				if (annotatedElement.getKind() != ElementKind.FIELD) {
					throw new ProcessingException(annotatedElement,
							"Only public instance variables can be annotated with @%s.",
							ApiField.class.getSimpleName());
				}
				varElement = (VariableElement)annotatedElement;
				ApiField apiField = varElement.getAnnotation(ApiField.class);
				validateApiFieldAnnotation(varElement, apiField);
			}
		} catch(ProcessingException pe) {
			error(pe.getElement(), pe.getLocalizedMessage());
		}
	}

	private void processParameters(RoundEnvironment roundEnv) throws ProcessingException {
		ExecutableElement methodElement = null;
		try {
			for (Element annotatedElement : roundEnv.getElementsAnnotatedWith(Parameter.class)) {
				if (annotatedElement.getKind() != ElementKind.METHOD) {
					throw new ProcessingException(annotatedElement,
							"Only methods can be annotated with @%s.",
							Parameter.class.getSimpleName());
				}
				methodElement=(ExecutableElement)annotatedElement;
				// The Parameter checks run only on methods that also carry ResourceOperation.
				if (null==annotatedElement.getAnnotation(ResourceOperation.class)) {
					throw new ProcessingException(annotatedElement,
							"Only methods annotated with %s can be annotated with @%s.",
							ResourceOperation.class.getSimpleName(), Parameter.class.getSimpleName());
				}
				Parameter parameter = methodElement.getAnnotation(Parameter.class);
				// Same rule as for ApiField: required=true together with a non-empty defaultValue
				// is rejected.
				if (parameter.required() && !Strings.isEmpty(parameter.defaultValue())) {
					throw new ProcessingException(methodElement,
							"Required Parameters may not have a defaultValue.");
				}
			}
		} catch(ProcessingException pe) {
			error(pe.getElement(), pe.getLocalizedMessage());
		}
	}

	public static List<TypeMirror> getAllInterfaces(TypeElement classElement) {
		// Returns list of interface types implemented by this class or any of its superclasses.
		List<TypeMirror> interfaces = new ArrayList<>();
		// Walks up the superclass chain. For class C extends B, the loop adds C's direct
		// interfaces, then B's, and stops when the superclass prints as java.lang.Object;
		// superinterfaces are left to extendsStructure.
		TypeElement element = classElement;
		do {
			interfaces.addAll(element.getInterfaces());
			TypeMirror superClass = element.getSuperclass();
			if (superClass.toString().equals(Object.class.getName())) {
				break;
			}
			// asElement yields the superclass's declaration, even when the superclass is written
			// with type arguments.
			element = (TypeElement)((DeclaredType)superClass).asElement();
		} while (true);
		return interfaces;
	}

	/**
	 * Works depth-first through superinterfaces. If Employee implements Audited and Audited
	 * extends Structure, the call on Audited fails the name test, recurses into Structure and
	 * returns true; the recursion ends at interfaces with no superinterfaces.
	 */
	private static boolean extendsStructure(TypeMirror type) {
		if (type.toString().equals("com.zallador.is.admin.rec.Structure")) {
			return true;
		}
		for (TypeMirror sup : ((TypeElement)((DeclaredType)type).asElement()).getInterfaces()) {
			if (extendsStructure(sup)) {
				return true;
			}
		}
		return false;
	}
	
	private void validateApiFieldAnnotation(VariableElement varElement, ApiField apiField) throws ProcessingException {
		// Class-level rules look at the field's declaring class only, so ApiRec and Structure are
		// checked on that class.
		TypeElement classElement = (TypeElement)varElement.getEnclosingElement();
		List<? extends TypeMirror> interfaces = getAllInterfaces(classElement);
		boolean isStructureImpl = false;
		for (TypeMirror type : interfaces) {
			// Exact match on the type name, checked on each declared interface and the
			// interfaces it extends.
			if (extendsStructure(type)) {
				isStructureImpl = true;
				break;
			}
		}
		if (!isStructureImpl) {
			throw new ProcessingException(varElement,
					"%s annotations may only be used in classes that implement com.zallador.is.admin.rec.Structure.",
					ApiField.class.getSimpleName());
		}

		// ApiRec is looked up on the declaring class, and the error is attached to the class
		// rather than to the field.
		ApiRec apiRecAnno = classElement.getAnnotation(ApiRec.class);
		if (apiRecAnno == null) {
			throw new ProcessingException(classElement,
					"Classes containing %s annotations must be annotated with an %s.",
					ApiField.class.getSimpleName(), ApiRec.class.getSimpleName());
		}
		Set<Modifier> mods = varElement.getModifiers();
		if (!mods.contains(Modifier.PUBLIC)) {
			throw new ProcessingException(varElement,
					"Only public instance variables can be annotated with @%s.",
					ApiField.class.getSimpleName());
		}
		if (!ArrayUtil.isEmpty(apiField.oneOf())) {
			if (apiField.validValues()!=null && apiField.validValues().length>0) {
				throw new ProcessingException(varElement, "oneOf may not be used with validValues on the same field.");
			}
			if (!Strings.isEmpty(apiField.defaultValue())) {
				throw new ProcessingException(varElement, "oneOf may not be used with defaultValue on the same field.");
			}
			// If discriminatorField is not empty, then discriminatorMapping is required as well,
			// and both must have the same number of elements
			if (!Strings.isEmpty(apiField.discriminatorField())) {
				if (ArrayUtil.isEmpty(apiField.discriminatorMapping())) {
					throw new ProcessingException(varElement, "When discriminatorField is specified, discriminatorMapping must also be specified.");	
				}
				// For example, oneOf={A,B} needs exactly two mapping entries; mappings are not
				// compared against the oneOf names.
				if (apiField.oneOf().length != apiField.discriminatorMapping().length) {
					throw new ProcessingException(varElement, "There must be one discriminatorMapping value for every oneOf value. These properties are different lengths.");
				}  
				// Ensure discriminatorMapping property is well-formed
				for (String mapping: apiField.discriminatorMapping()) {
					// A mapping passes if splitting it on commas gives exactly two parts: "CODE,
					// com.x.Termination" passes with its space kept, while "A", "A,B,C" and "A,"
					// fail, since split drops the trailing empty part of "A," and leaves one.
					String[] oneMapping = mapping.split(",");
					if (oneMapping.length != 2) {
						throw new ProcessingException(varElement, "discriminatorMapping contains a malformed mapping: \"" + mapping + "\"");
					} 
				}
			} else {
				// discriminatorField is empty. discriminatorMapping must also be empty.
				if (!ArrayUtil.isEmpty(apiField.discriminatorMapping())) {
					throw new ProcessingException(varElement, "discriminatorMapping may be used only when discriminatorField is used.");
				}
			}
		} else {
			// oneOf is empty. discriminatorField must also be empty.
			if (!Strings.isEmpty(apiField.discriminatorField())) {
				throw new ProcessingException(varElement, "discriminatorField may be used only when oneOf is used.");
			}
		}
		if (apiField.required() && !Strings.isEmpty(apiField.defaultValue())) {
			throw new ProcessingException(varElement, "If a field is required, it may not have a defaultValue.");
		}
		if (!ArrayUtil.isEmpty(apiField.validValues()) && !Strings.isEmpty(apiField.defaultValue())) {
			// Membership uses exact, case-sensitive equals: validValues={"a","b"} with
			// defaultValue "A" or "c" is rejected.
			String defaultValue = apiField.defaultValue();
			String[] validValues = apiField.validValues();
			// defaultValue must equal one of the validValues.
			boolean present = Arrays.stream(validValues).anyMatch(e -> (e.equals(defaultValue)));
			if (!present) {
				throw new ProcessingException(varElement, "defaultValue: " + defaultValue
						+ " should be part of validValues: " + Arrays.asList(validValues));
			}
		}

		// If defaultValue or validValues is present on a String field,
		// each such value must match the regex pattern from match.
		String varElementTypeString = varElement.asType().toString();
		// asType prints "java.lang.String" or "java.lang.String[]" for these fields; List<String>
		// and other types skip the match checks.
		if (varElementTypeString.equals(String.class.getName()) || varElementTypeString.equals(String.class.getName() + "[]")) {
			// match defaults to ".*", so this fails only when match is set to "" on purpose.
			if (Strings.isEmpty(apiField.match())) {
				throw new ProcessingException(varElement, "match cannot be null or empty, should be default (match all) or a valid pattern");
			}
			try {
				String patternString = apiField.match();
				Pattern pattern = Pattern.compile(patternString);
				if (!ArrayUtil.isEmpty(apiField.validValues())) {
					// matches() needs the whole value to fit: match="[0-9]*" accepts "12" and ""
					// but rejects "12a".
					List<String> failures = Arrays.stream(apiField.validValues())
							.filter(e -> !pattern.matcher(e).matches())
							.collect( Collectors.toList () );
					if (!failures.isEmpty()) {
						throw new ProcessingException(varElement, "One or more validValues does not conform to the regular expression in the match property: %s", patternString);
					}
				}
				if (!Strings.isEmpty(apiField.defaultValue())) {
					boolean matches = pattern.matcher(apiField.defaultValue()).matches();
					if (!matches) {
						throw new ProcessingException(varElement, "defaultValue: %s does not conform to the regular expression in the match property: %s", apiField.defaultValue(), patternString);
					}
				}
			} catch (PatternSyntaxException pse) {				
				// Only PatternSyntaxException from compile is caught here; a ProcessingException
				// thrown inside the try is of a different type and passes straight through.
				throw new ProcessingException(varElement, "match pattern expression: %s is invalid: %s", apiField.match(), pse.getMessage());
			}
		}
	}

	private void checkForDuplicateResOps(ResourceOperation resOp, String className, String methodName, ExecutableElement el) throws ProcessingException {
		String urlTemplate = resOp.url();
		// in the url, replace anything that looks like a urlTemplate variable with an asterisk
		String logicalTemplate = urlTemplate.replaceAll("\\{[^\\{]*\\}", "*");
		// The HTTP method goes into the key in upper case, as validation below ignores case, so
		// "get" and "GET" make the same key.
		String key = resOp.method().toUpperCase(Locale.ROOT) + "+" + logicalTemplate;
		if(duplicateChecker.containsKey(key)) {
			String found = duplicateChecker.get(key);
			throw new ProcessingException(el, "Duplicate resource operation: Same HTTP method and logically identical url as %s", found);
		}
		// Recorded only when there is no clash, so the first operation to claim a key keeps it.
		duplicateChecker.put(key, className + "." + methodName);
	}

	private void validateResOpAnnotation(ExecutableElement el, ResourceOperation resOp) throws ProcessingException {
		if(el.getKind()!=ElementKind.METHOD) {
			throw new ProcessingException(el,
					"Only methods can be annotated with @%s",
					ResourceOperation.class.getSimpleName());
		}
		String httpMethod = resOp.method();
		// The comparison ignores case, so "get" and "Patch" pass, while HEAD, OPTIONS and others
		// are rejected.
		if(!httpMethod.equalsIgnoreCase("GET") && !httpMethod.equalsIgnoreCase("POST") && !httpMethod.equalsIgnoreCase("PUT") && !httpMethod.equalsIgnoreCase("PATCH") &&
				!httpMethod.equalsIgnoreCase("DELETE")) {
			throw new ProcessingException(el, "Unsupported method value: %s", httpMethod);
		}
		validateInputOutputDefinitions(el, resOp);
		// "Returns values" (14 characters) fails the length test, "Returnsallvalues" fails for
		// having no space, and "Returns the fast and slow values" passes.
		if (resOp.description().length()<15 || !resOp.description().contains(" ")) {
			throw new ProcessingException(el, "The description attribute is not sufficient. Please provide a meaningful description.");
		}
		if (resOp.expandable() && !httpMethod.equalsIgnoreCase("GET")) {
			throw new ProcessingException(el, "The expandable attribute is allowed only when method is GET.");
		}
		Set<Modifier> mods = el.getModifiers();
		if (!mods.contains(Modifier.PUBLIC)) {
			throw new ProcessingException(el, "Incorrect access modifier. A ResourceOperation must be public.");
		}
		// The unchecked cast only narrows the generic type of the list; the test that follows
		// needs exactly one parameter whose type prints as com.zallador.util.IDataMap.
		List<VariableElement> parms = (List<VariableElement>)el.getParameters();
		// Compares the fully qualified type name, so the parameter must be exactly
		// com.zallador.util.IDataMap.
		if (parms.size() != 1 || !"com.zallador.util.IDataMap".equals(parms.get(0).asType().toString())) {
			throw new ProcessingException(el, "Incorrect parameter list. Signature for a ResourceOperation must be \"public IDataMap methodName(IDataMap in) throws AdminAPIException\".");
		}
		TypeMirror returnType = el.getReturnType();
		// A void method has a NoType return and is rejected before the name comparison.
		if (returnType instanceof NoType || !"com.zallador.util.IDataMap".equals(returnType.toString())) {
			throw new ProcessingException(el, "Incorrect return type. Signature for a ResourceOperation must be \"public IDataMap methodName(IDataMap in) throws AdminAPIException\".");
		}
		List<TypeMirror> thrownTypes = (List<TypeMirror>)el.getThrownTypes();
		// Needs exactly one thrown type, matched by qualified name, so a subclass or any extra
		// exception fails.
		if (thrownTypes.size() != 1 || !"com.zallador.is.admin.AdminAPIException".equals(thrownTypes.get(0).toString())) {
			throw new ProcessingException(el, "Incorrect throws clause. Signature for a ResourceOperation must be \"public IDataMap methodName(IDataMap in) throws AdminAPIException\".");
		}
	}

	private void validateInputOutputDefinitions(ExecutableElement el, ResourceOperation resOp) throws ProcessingException {
		String input = resOp.in();
		// An empty string is the annotation default and means the property is absent; such values
		// skip the format check.
		if(!input.isEmpty()) {
			recursiveValidateInOutDefs("in", el, resOp);
		}
		String output = resOp.out();
		if(!output.isEmpty()) {
			recursiveValidateInOutDefs("out", el, resOp);
		}
	}

	/**
	 * Values without a colon pass. split with -1 keeps trailing empty parts, so "a:Cls:" gives
	 * three parts and passes with an empty count, and "a:Cls" gives two and fails. "x::3" fails on
	 * the second part and "x:Cls:-1" on the third; the first part is never checked.
	 */
	private void recursiveValidateInOutDefs(String prop, ExecutableElement el, ResourceOperation resOp) throws ProcessingException {
		String value = "in".equals(prop)?resOp.in():resOp.out();
		if(value.contains(":")) {
			String[] parts = value.split(":", -1);
			if(parts.length!=3) {
				throw new ProcessingException(el, "ResourceOperation annotation has invalid \"" + prop + "\" property. Must have two colons or no colons.");
			}
			if(parts[1].isEmpty()) {
				throw new ProcessingException(el, "ResourceOperation annotation has invalid \"" + prop + "\" property. Second segment must name a class that implements com.zallador.is.admin.rec.Structure.");
			}
			if(parts[2].length()>0 && !parts[2].matches("[0-9]+")) {
				throw new ProcessingException(el, "ResourceOperation annotation has invalid \"" + prop + "\" property. Third segment must be a non-negative integer.");
			}
		}
	}

	private void saveAnnotatedElement(String className, String prevClassName, String methodName, ResourceOperation resOp) {
		// Folding before saving matters: saving first would put the new method into the previous
		// class's entry.
		if (!className.equals(prevClassName) && prevClassName != null) {
			collectOperationsForResource(prevClassName);
		}
		saveResourceOperation(resOp, methodName);
	}

	private void collectOperationsForResource(String resourceClassName) {
		IData[] roArray = new IData[resourceOpList.size()];
		roArray = resourceOpList.toArray(roArray);

		// Searches linearly for an existing entry. When the order is A, B, A, the second run of
		// A's operations is appended to A's array, so no second entry with the same key is made.
		// For example, 2 previous operations plus 1 new one give an array of 3, with the new one
		// at index 2.
		for (IData existing : resourceList) {
			IDataCursor cur = existing.getCursor();
			if (cur.first(resourceClassName)) {
				IData[] previous = (IData[])cur.getValue();
				IData[] merged = Arrays.copyOf(previous, previous.length + roArray.length);
				System.arraycopy(roArray, 0, merged, previous.length, roArray.length);
				cur.setValue(merged);
				cur.destroy();
				// Clearing is done after copying into roArray, so the stored array is not
				// affected.
				resourceOpList.clear();
				return;
			}
			cur.destroy();
		}
		IData resourceData = IDataFactory.create(
				new Object[][] {{resourceClassName, roArray}});
		resourceList.add(resourceData);
		resourceOpList.clear();
	}

	private void saveResourceOperation(ResourceOperation resOp, String methodName) {
		IData roData = IDataFactory.create(new Object[][] {
			{"method",methodName},
			{"httpMethod",resOp.method()},
			{"urlTemplate",resOp.url()}
		});
		IDataCursor cur = roData.getCursor();
		// input and output hold the raw in and out strings, which are empty when unset; httpMethod
		// keeps its original case.
		cur.insertAfter("input",resOp.in());
		cur.insertAfter("output",resOp.out());

		resourceOpList.add(roData);
	}
	
	private void writeConfiguration(FileObject fileObj) throws IOException {
		IData[] resArray = new IData[resourceList.size()];
		resArray = resourceList.toArray(resArray);
		// The top-level record has a single key, resources, holding one entry per class that maps
		// the class name to its operation records.
		IData config = IDataFactory.create(new Object[][] {
			{"resources",resArray}
		});
		JSONCoder coder = new JSONCoder();
		coder.setPrettyPrint(true);
		// try-with-resources closes the stream even if encoding fails; the IOException then
		// propagates to process.
		try (OutputStream out = fileObj.openOutputStream()) {
			coder.encode(out, Values.use(config));
		}
	}

	private void error(Element e, String msg) {
		// Passing the element lets javac point at its source position; ERROR fails the compilation
		// and sets errorRaised for the final round.
		processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, msg, e);
	}

	private void info(String msg) {
		// NOTE diagnostics are informational and do not fail the build.
		processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, msg);
	}
}
