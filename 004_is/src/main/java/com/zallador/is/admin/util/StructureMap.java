package com.zallador.is.admin.util;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Walks the fields of a {@link Structure} object (including superclasses)
 * to generate a new {@link Map} instance, and builds {@link Structure}
 * instances from an {@link IDataMap}.
 */
public class StructureMap {

	/**
	 * Generates an {@link com.zallador.util.IDataMap} for a Structure.
	 * 
	 * @see com.zallador.is.admin.util.StructureMap#toMap(Structure, Supplier)
	 * @param structure the Structure instance to map
	 * @return an {@link com.zallador.util.IDataMap} mapped for every field of the specified instance
	 */
	public static IDataMap toIDataMap(Structure structure) {
		return toMap(structure, IDataMap::new);
	}

	/**
	 * Generates a {@link Map} created by the supplier for the specified Structure.
	 * 
	 * @param <M> the implementation of {@link Map} to use
	 * @param structure the Structure instance to map
	 * @param supplier default constructor that returns the new implementation of {@link Map}
	 * @return the populated Map
	 */
	public static <M extends Map<String, Object>> M toMap(Structure structure, Supplier<M> supplier) {
		return toMap(structure.getClass(), structure, supplier);
	}

	/**
	 * Generates a new {@link Map} instance according to the properties in the specified object.
	 *
	 * @param cls the class whose declared fields are mapped
	 * @param supplier default constructor that returns the new implementation of {@link Map}
	 * @param obj the java <em>Object</em> to recursively map into a new {@link Map} instance
	 * @param <M> the implementation of {@link Map} to use
	 * @return a map of all declared fields in the object and its superclasses
	 */
	@SuppressWarnings("unchecked")
	static <M extends Map<String, Object>> M toMap(Class<?> cls, Structure obj, Supplier<M> supplier) {
		try {
			// Declared fields include static and non-public ones. A field this class cannot read
			// throws, and the exception is rethrown as RuntimeException.
			Field[] fields = cls.getDeclaredFields();
			M result = supplier.get();
			for (Field field : fields) {
				String name = field.getName();
				Object value = field.get(obj);
				if (value instanceof Structure st) {
					// Nested structures are mapped from their runtime class with the same
					// supplier, so every level uses the same Map type.
					M subMap = toMap(st, supplier);
					result.put(name, subMap);
				} else if (value instanceof Structure[] ary) {
					// Arrays of structures become an Object[] of maps, one per element, in the
					// same order.
					Object[] subMaps = Arrays.stream(ary).map(it -> toMap(it, supplier)).toArray();
					result.put(name, subMaps);
				} else {
					result.put(name, value);
				}
			}
			// merge the fields declared in superclasses, stopping at Validatable
			Class<?> superClass = cls.getSuperclass();
			// Recursion climbs superclasses and stops before Validatable, whose fields are never
			// mapped.
			if (superClass != null && superClass != Validatable.class) {
				M superResult = toMap(superClass, obj, supplier);
				// putAll runs after this class's own fields, so a superclass field with the same
				// name overwrites the subclass value.
				result.putAll(superResult);
			}
			return result;
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	/**
	 * Acquires params from input options or throws exception
	 * @see StructureMap#toStructure(Class, IDataMap, Function)
	 * @param <T> the type of the {@link Structure} to build and return
	 * @param cls the the class of the <T> to build and return
	 * @param dataMap the data map to build from
	 * @return the new structure
	 * @throws Exception thrown if required fields expected from  {@link ApiField} are missing
	 */
	public static <T extends Structure> T toStructure(Class<T> cls, IDataMap dataMap) throws Exception {
		return toStructure(cls, dataMap, params -> new Exception("required but missing parameters: " + params));
	}

	/**
	 * Generates a new {@link Structure} instance from an <code>IDataMap</code> 
	 * or throws an exception of type <X> if any of the required fields are not present.
	 * 
	 * @param <T> the type of the {@link Structure} to build and return
	 * @param <X> the type of exception to throw
	 * @param cls the class of <T> the class to build and return
	 * @param dataMap the data map to build of
	 * @param exceptionFunction a function that returns the exception of type <X>
	 * @return new structure
	 * @throws X the exception to throw
	 */
	public static <T extends Structure, X extends Exception> T toStructure(Class<T> cls, IDataMap dataMap, Function<List<String>, X> exceptionFunction) throws X {
		return mapToInstance(cls, dataMap, exceptionFunction);
	}

	/**
	 * Generates a new class instance from an input <code>IDataMap</code>. Every key of the map
	 * must name a public field of the class, otherwise an exception is thrown.
	 * Uses a function that receives a list of missing required fields and returns the exception
	 * thrown to the calling method.
	 *
	 * @param <T> the type of the resulting object
	 * @param <X> the type of the exception to throw
	 * @param cls the class of new instance
	 * @param dataMap the set of data to process
	 * @param exceptionFunction accepts a list of the missing fields and returns the exception
	 * @return new structure
	 * @throws X the exception to throw
	 * @throws RuntimeException on unknown fields or reflection failures
	 */
	@SuppressWarnings("unchecked")
	private static <T, X extends Exception> T mapToInstance(Class<T> cls, IDataMap dataMap, Function<List<String>, X> exceptionFunction) throws X {
		// Required fields are public fields, inherited ones included, annotated with
		// ApiField(required = true). Entries are removed below as keys are seen, so this list must
		// be mutable.
		List<Field> required = Arrays.stream(cls.getFields())
				.filter(field -> {
					ApiField anno = field.getAnnotation(ApiField.class);
					return anno != null && anno.required();
				})
				.collect(Collectors.toList());
		try {
			// The class needs an accessible no-argument constructor.
			T obj = cls.getDeclaredConstructor().newInstance();
			
			for (var entry : dataMap.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				// Keys must match public field names exactly, including case. An unknown key ends
				// in RuntimeException, not X.
				Field field = cls.getField(name);
				// A key that is present counts as supplied even when its value is null.
				required.remove(field);
				// Nested maps are built into the field's declared type with the same
				// exceptionFunction, so a missing nested required field throws X before this
				// level's own check.
				if (value instanceof IDataMap valueMap) {
					Object converted = mapToInstance(field.getType(), valueMap, exceptionFunction);
					field.set(obj, converted);
				} else if (value instanceof IData valueData) {
					IDataMap valueMap = new IDataMap(valueData);
					Object converted = mapToInstance(field.getType(), valueMap, exceptionFunction);
					field.set(obj, converted);
				} else if (value instanceof Object[] ary && field.getType().isArray()
						&& Structure.class.isAssignableFrom(field.getType().getComponentType())) {
					Class<?> componentType = field.getType().getComponentType();
					Object converted = Array.newInstance(componentType, ary.length);
					for (int i = 0; i < ary.length; i++) {
						Object item = ary[i];
						if (item instanceof IDataMap itemMap) {
							item = mapToInstance(componentType, itemMap, exceptionFunction);
						} else if (item instanceof IData itemData) {
							item = mapToInstance(componentType, new IDataMap(itemData), exceptionFunction);
						}
						Array.set(converted, i, item);
					}
					field.set(obj, converted);
				} else {
					// Other values are assigned as-is. A value of the wrong type makes Field.set
					// throw IllegalArgumentException, which is not caught here.
					field.set(obj, value);
				}
			}
			// Checked only after all entries, so the exception lists every missing field of this
			// level at once.
			if (!required.isEmpty()) {
				List<String> params = required.stream().map(Field::getName).toList();
				throw exceptionFunction.apply(params);
			}
			return obj;
		} catch (NoSuchFieldException | InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
}
