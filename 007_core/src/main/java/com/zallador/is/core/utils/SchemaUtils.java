package com.zallador.is.core.utils;

import com.zallador.is.core.l10n.DynamicMessages;
import com.zallador.is.core.l10n.Messages;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.QName;
import com.wm.util.Values;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility methods useful for working with IS Schemas.
 */
public final class SchemaUtils implements Datatype2Keys {

	/**
	 * IData key for specifying that <code>java.lang.String</code> content field should show a password.
	 */
	public static final String KEY_PASSWORD = "field_password";

	/**
	 * IData key for specifying that <code>java.lang.String</code> content field should show a larger multi-line editor.
	 */
	public static final String KEY_LARGEREDITOR = "field_largerEditor";

	/**
	 * The display label for {@link ContentType} simple type fields which should be displayed as Text Field widgets.
	 */
	public static final String LABEL_TEXTFIELD = DynamicMessages.getMessageForKey("StringDisplay_Text_Field");

	/**
	 * The display label for {@link ContentType} simple type fields which should be displayed as Password Field widgets.
	 */
	public static final String LABEL_PASSWORD = DynamicMessages.getMessageForKey("StringDisplay_Password");

	/**
	 * The display label for {@link ContentType} simple type fields which should be displayed as Larger Multi-line Text widgets.
	 */
	public static final String LABEL_LARGEREDITOR = DynamicMessages.getMessageForKey("StringDisplay_Large_Editor");

	/**
	 * The display label for {@link ContentType} simple type fields which should be displayed as Pick List widgets.
	 */
	public static final String LABEL_PICKLIST = DynamicMessages.getMessageForKey("StringDisplay_Pick_List");

	/**
	 * The separator string used to differentiate the local name portion of a {@link QName} from its associated
	 * namespace.
	 */
	public static final String NAME_URI_SEP = " {";

	/**
	 * Facet key entry for simple type tag IData nodes to show the primitive
	 * type of the underlying simple type. If set, it is correctly set by
	 * {@link SchemaUtils#toIDataFacets(SimpleType)}.
	 */
	public static final String KEY_PRIMITIVETYPE = "primitiveType";

	/**
	 * The XML Schema key <code>whiteSpace</code>.
	 */
	private static final String KEY_WHITESPACE = "whiteSpace";

	/**
	 * The separator string used to differentiate the local name portion of a {@link QName} from its associated
	 * namespace.
	 */
	public static final String NAME_URI_END_SEP = "}";

	/**
	 * The line separator.
	 */
	private static final String LINE_SEPARATOR = "\r\n";

	/**
	 * The colon string.
	 */
	private static final String COLON = ":";

	/**
	 * The tab string.
	 */
	private static final String TAB = "\t";

	/**
	 * Is the specified content type simple?
	 *
	 * @param type the content type to test.
	 * @return {@code true} if the specified content type is simple; {@code false}
	 *         otherwise.
	 */
	public static boolean isSimple(final ContentType type) {
		if (type == null) {
			return false;
		}
		return type.getType() == 1;
	}

	/**
	 * Is the specified content type complex?
	 *
	 * @param type the content type to test.
	 * @return {@code true} if the specified content type is complex; {@code false}
	 *         otherwise.
	 */
	public static boolean isComplex(final ContentType type) {
		if (type == null) {
			return false;
		}
		return type.getType() == 2;
	}

	/**
	 * Get the {@link QName} for the specified object.
	 * <p/>
	 * The specified object may be one of the following:
	 * <ul>
	 * <li>{@link WmTag}</li>
	 * <li>{@link TypeDef}</li>
	 * </ul>
	 *
	 * @param anOnymous the object for which to get the {@link QName}.
	 * @return the {@link QName} or {@code null} if no {@link QName} exists for the specified onymous object.
	 */
	public static QName getQName(Object anOnymous) {
		QName response = null;
		if (anOnymous instanceof WmTag) {
			response = ((WmTag)anOnymous).getQName();
		} else if (anOnymous instanceof TypeDef) {
			response = ((TypeDef)anOnymous).getQName();
		}
		return response;
	}

	/**
	 * Get the {@link Schema} for the specified object.
	 * <p/>
	 * The specified object may be one of the following:
	 * <ul>
	 * <li>{@link WmTag}</li>
	 * <li>{@link TypeDef}</li>
	 * </ul>
	 *
	 * @param anOnymous the object for which to get the {@link Schema}.
	 * @return the {@link Schema} or {@code null} if no {@link Schema} exists for the specified onymous object.
	 */
	public static Schema getSchema(final Object anOnymous) {
		Schema response = null;
		if (anOnymous instanceof WmTag) {
			response = ((WmTag)anOnymous).getOwner();
		} else if (anOnymous instanceof TypeDef) {
			response = ((TypeDef)anOnymous).getOwner();
		}
		return response;
	}

	/**
	 * Does the specified simpletype class support schema 1.0 - style FACETS?
	 * 
	 * @param aSimpleType The simple type to test. Cannot be {@code null}.
	 * @return {@code true} if the specified simpletype uses only facets; {@code false} otherwise.
	 */
	public static boolean usesFacets(SimpleType aSimpleType) {
		return aSimpleType.getVersion().equals("dtVersion1");
	}

	/**
	 * Does the specified simpletype support schema 2.0 - style CONSTRAINTS?
	 * 
	 * @param aSimpleType The simple type to test. Cannot be {@code null}.
	 * @return {@code true} if the specified simpletype uses only constraints; {@code false} otherwise.
	 */
	public static boolean usesConstraints(SimpleType aSimpleType) {
		/* Should be a schema2 simpletype. */
		if (!aSimpleType.getVersion().equals("dtVersion2")) {
			return false;
		}

		/* A schema2 type that is not a proxy supports Constraints. */
		if (!aSimpleType.isProxy()) {
			return true;
		}
		
		/* If the proxy holds facet definitions, it can't support constraints. */
		if (aSimpleType.getFacets() != null) {
			return false;
		}
		
		/* If it has constraints then we support constraints. */
		if (aSimpleType.getConstraints() != null) {
			return true;
		}
		
		/* By default, we don't support constraints. */
		return false;
	}
	
	/**
	 * Convert the retrieved simple type object's FACETS to {@link IData} format. Handles content types that support both the V1 and V2 methods of 
	 * storing facets.
	 * <p/>
	 * If a facets node is returned, the {@link #KEY_PRIMITIVETYPE} key is added at its start so that the primitive type
	 * may be determined.
	 * 
	 * @param aSimpleType The simple type to get constraints from. Must not be {@code null}.
	 * @return the facets, or {@code null} if a facet-based type has none.
	 */
	public static IData toIDataFacets(SimpleType aSimpleType) {
		IData facets;
		
		// Facet-based types and proxies that hold facets return their own facets node, which may
		// be null.
		if (!usesConstraints(aSimpleType)) {
			/* We use facet/baseType definitions. Just return facets. It is up to the caller to deal with the baseType setting. */
			facets = aSimpleType.getFacets();
		} else {
			/* Is a schema 2.0 simple type. */
			facets = IDataFactory.create();
			Constraint[] someConstraints = aSimpleType.getConstraints();
			if (someConstraints!=null && someConstraints.length > 0) {
				IDataCursor cursor = facets.getCursor();
				for (int i = 0; i < someConstraints.length; i++) {
					Constraint each = someConstraints[i];
					// Facet types 4 and 3 keep their whole String[] value. Every other constraint
					// is reduced to its first element, and a constraint with a null or empty value
					// array is left out entirely.
					if (each.getFacetType()==Constraint.ENUMERATION || each.getFacetType()==Constraint.PATTERN) {
						/* Don't convert these values to single string as they are supported as String[]. */
						cursor.insertAfter(each.getName(), each.getValue());
					} else {
						/* All other constraints support single string values. */
						String[] newValue = each.getValue();
						if (newValue!=null && newValue.length > 0) {
							// The stored whiteSpace value is numeric and is turned into its name
							// for display, e.g. "3" becomes "preserve".
							if (each.getName().equals(KEY_WHITESPACE)) {
								/* These keys must be changed to "preserve" or "replace" or "collapse" for display. */
								newValue[0] = getWhiteSpaceValue(newValue[0]);
							}
							cursor.insertAfter(each.getName(), newValue[0]);
						}
					}
				}
				cursor.destroy();
			} else {
				
				/* There are no constraints set. So we either have a proxy with no constraints or we have a Union.	
				 * Facets have to be manually aggregated from the baseTypes: 	
				 * Datatype's union <memberTypes>:  for each Datatype in the array, if its a WmString then extract its	
				 * <enumeration> facet to populate a list item (create one if necessary).	
				 */
				if (aSimpleType instanceof DatatypeRef) {
					/* Convert to a DatatypeRef. */
					DatatypeRef datatypeRef = (DatatypeRef) aSimpleType;
					/* Get the target type. */
					SimpleType targetType = datatypeRef.getDataTypeRef();
					if (targetType instanceof WmUnion) {
						handleUnion(targetType, facets);
					}
				} else if (aSimpleType instanceof WmUnion) {
					handleUnion(aSimpleType, facets);
				}	
			}
		}
		
		/* Finally, since we have a custom internal use-only key (primitiveType), we must build this list and insert it at the start of the IData. */
		if (facets != null) {
			// The primitiveType key goes first: the cursor is moved to the first entry and the key
			// is inserted before it. A null facets node (a facet-based type with no facets) gets
			// no key at all.
			IDataCursor fCursor = facets.getCursor();
			fCursor.first();
			
			/* Must handle undefined primitiveType of NULL if base type could not be resolved. */
			String[] primTypes = getPrimitiveTypeQNameStrings(aSimpleType);
			// getDisplayNames returns null for a null or empty QName array, and then the key is
			// left out rather than set to null.
			if (primTypes != null) {
				if (primTypes.length == 1) {
					fCursor.insertBefore(KEY_PRIMITIVETYPE, primTypes[0]);
				} else {
					fCursor.insertBefore(KEY_PRIMITIVETYPE, primTypes);
				}
			}
			fCursor.destroy();
		}

		return facets;
	}

	/**
	 * Handles obtaining of the individual union members' enumeration facets.
	 * 
	 * @param aSimpleType the union type
	 * @param facets the facets node to add the collected enumeration to
	 */
	private static void handleUnion(SimpleType aSimpleType, IData facets) {
		WmUnion union = (WmUnion) aSimpleType;
		Datatype[] memberTypes = union.getMemberTypes();
		IDataCursor cursor = facets.getCursor();
		List<String> enumlist = new ArrayList<String>();

		// Members are visited in order and their values appended as found, so duplicates across
		// members are kept. Members that are not WmString, or have no constraints, add nothing.
		for (int i = 0; i < memberTypes.length; i++) {		// loop over, collecting the enumerations of all WmString items (ignoring any others)
			Datatype datatype = memberTypes[i];
			if ((Object) datatype instanceof WmString) {
				Constraint[] someConstraints = datatype.getConstraints(); 
				if (someConstraints != null) {
					for (int j = 0; j < someConstraints.length; j++) {
						Constraint each = someConstraints[j];
						// Only facet type 4 values are gathered, and they are stored below under
						// the key "enumeration".
						if (each.getFacetType() == Constraint.ENUMERATION) {
							String[] value = each.getValue();
							for (String eValue : value) {		// collect the contents of all <enumeration>s: NOTE that tag names are not handled.
								enumlist.add(eValue);
							}
						}
					}
				}
			}
		}

		if (!enumlist.isEmpty()) {	// create enumeration facet as, if it's WmUnion, it will not already have one
			String[] values = enumlist.toArray(new String[enumlist.size()]);
			cursor.insertAfter("enumeration", values);
		}

		cursor.destroy();
	}
	
	/**
	 * This is simply {@link SchemaUtils#getBase(SimpleType)} followed by {@link SchemaUtils#toIDataFacets(SimpleType)}.
	 * 
	 * @param aSimpleType 	The simple type from whose BASE to retrieve the FACETs, if not {@code null}.
	 * @return				the base's facets | {@code null}
	 */
	public static IData toIDataBaseFacets(SimpleType aSimpleType) {
		SimpleType baseType = getBase(aSimpleType);
		if (baseType != null) {
			return toIDataFacets(baseType);
		} else {
			return null;
		}
	}

	/**
	 * Gets the base for the specified simpletype.
	 * <p/>
	 * For a facet-based (schema 1.0) type the base of the datatype is returned. For a proxy the base type
	 * of the {@link DatatypeRef} is returned; otherwise the base of the {@link Datatype}.
	 * 
	 * @param aSimpleType The simpletype whose base is required. May be {@code null}.
	 * @return the base {@link SimpleType} or {@code null}.
	 */
	public static SimpleType getBase(SimpleType aSimpleType) {
		if (aSimpleType == null) {
			return null;
		}

		SimpleType baseType = null;
		Object base;
		// A facet-based type is cast to the schema 1.0 Datatype class and a proxy to DatatypeRef.
		// Everything else is cast to the schema 2.0 Datatype.
		if (usesFacets(aSimpleType)) {
			base = ((com.wm.lang.schema.datatype.Datatype) aSimpleType).getBase();
		} else {
			if (aSimpleType.isProxy()) {
				base = ((DatatypeRef) aSimpleType).getBaseType();
			} else {
				base = ((Datatype) aSimpleType).getBase();
			}
		}

		return (SimpleType) base;
	}

	
	/* Get the English readable values for WhiteSpace. */
	private static String getWhiteSpaceValue(String value) {
		if (value == null || value.equals("")) {
			return "";
		}
		try {
			// Mapping: 3 gives "preserve", 2 gives "replace", and any other integer gives
			// "collapse", e.g. "1" or "7". Null, empty or non-numeric input gives "".
			int intValue = Integer.parseInt(value);
			if (intValue ==3) {
				return "preserve";
			} else if (intValue ==2)
				return "replace";
			return "collapse";
		} catch (NumberFormatException nfe) {
			return "";
		}
	}
	

	/**
	 * Process IData holding all the facets for a simpletype. Then update the underlying
	 * simpletype with contents, following removal
	 * of special key {@link SchemaUtils#KEY_PRIMITIVETYPE}, if present.
	 * This code must be able to handle both Schema 1.0 and Schema 2.0 simple types.
	 * 
	 * @param newContents	the facets to save
	 * @param dirtyType		the simple type to update
	 */
	public static void saveFacets(IData newContents, SimpleType dirtyType) throws NSException {
		if ((newContents == null) || (dirtyType == null)) {
			return;
		}
		IDataCursor fCursor = newContents.getCursor();
		// An empty whiteSpace value is set to null before trimming. That keeps the key present,
		// because trimming would otherwise delete it as an empty String. In the constraints branch
		// a null value is then skipped.
		if ((fCursor!=null) && fCursor.first(SchemaUtils.KEY_WHITESPACE)) {
			Object val = fCursor.getValue();
			if ((val!=null) && (val.equals(""))) {
				fCursor.setValue(null);
			}
		}
		trimIDataPrimaryChildren(newContents);
		
		/* Now remove the 'primitiveType' key. */
		if ((fCursor!=null) && fCursor.first(SchemaUtils.KEY_PRIMITIVETYPE)) {
			fCursor.getValue();
			fCursor.delete();
		}
		if (fCursor != null) {
			fCursor.destroy();
		}
		
		/* The SimpleType either supports Facets (schema 1.0 style) 
		 * or Constraints (schema 2.0 style). Handle these accordingly. */
		if (!usesConstraints(dirtyType)) {
			// Facet-based types take the whole trimmed node, null values included.
			dirtyType.setFacets(Values.use(newContents));
		} else {
			/* Cursor through all non-null schema facet keys and update or create Constraint objects. */
			IDataCursor facetsCursor = newContents.getCursor();
			Constraint[] existingConstraints = dirtyType.getConstraints();	/* Can be null. */
			// The constraint array is rebuilt from scratch. Existing constraints whose key is
			// missing from newContents, or whose value is null, are dropped.
			LinkedList desiredConstraints = new LinkedList();
			while (facetsCursor.hasMoreData()) {
				facetsCursor.next();
				// An existing constraint is matched by exact name and updated in place. An unknown
				// key gets a new Constraint.
				Constraint constraint = findConstraint(facetsCursor.getKey(), existingConstraints);
				if (constraint == null) {
					constraint = Constraint.create(facetsCursor.getKey(), null, false, null, null);
				} 
				Object newValue = facetsCursor.getValue();
				if (newValue!=null && constraint!=null) {
					// A non-null value that is neither String nor String[] still keeps its
					// constraint, with the old value unchanged.
					if (newValue instanceof String) {
						constraint.setValue((String)newValue);
					} else if (newValue instanceof String[]) {
						constraint.setValue((String[])newValue);
					}
					desiredConstraints.add(constraint);
				}
			}
			facetsCursor.destroy();
			/* Build the constraint array. */
			Constraint[] target = (Constraint[])desiredConstraints.toArray(new Constraint[]{});
			dirtyType.setConstraints(target);
		}
	}
	
	/* Return the Constraint object that matches 'aName' or null if none is found. */
	private static Constraint findConstraint(String aName, Constraint[] someConstraints) {
		if (someConstraints == null) {
			return null;
		}
		// The first constraint with an equal name wins; the comparison is case-sensitive.
		for (int i = 0; i < someConstraints.length; i++) {
			Constraint next = someConstraints[i];
			if (next.getName().equals(aName)) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Trim the values of all {@code String} and {@code String[]} entries in the {@link IData} object.
	 * <br/>
	 * {@link String} values have leading and trailing whitespace removed; entries that become empty are deleted.
	 * Whitespace-only elements are removed from {@code String[]} values, except for enumerations.
	 *
	 * @param anIData the {@link IData} instance whose {@link String}-based contents are to be trimmed.
	 */
	private static void trimIDataPrimaryChildren(IData anIData) {
		if (anIData == null) {
			return;
		}
		
		IDataCursor cursor = anIData.getCursor();
		while (cursor.next()) {	// loop over all children of supplied node and check for string values we can trim
			
			if (cursor.getValue() instanceof String) {		// value is simple String: just trim it
				String itemAsTrimmedString = ((String)cursor.getValue()).trim();
				if (itemAsTrimmedString.length() == 0) {
					cursor.delete();		// remove <whitespace>-only node
					// After a delete the cursor steps back, so the next call to next() does not
					// skip the entry that followed the removed one.
					cursor.previous();
				} else {
					cursor.setValue(itemAsTrimmedString);	// replace node with trimmed value
				}
				
			} else if (cursor.getValue() instanceof String[]) {		// if its String[], remove any element that's null or just whitespace
				String[] trimmedArray = (String[])cursor.getValue();
				// some stringarray's are allowed to contain all elements equal empty
				if (!cursor.getKey().equals("enumeration")) {
					trimmedArray = trimStringArray(trimmedArray);
				}
				cursor.setValue(trimmedArray);
			}
		}
		
		cursor.destroy();
	}

	/* small utility function for trimIData */
	private static String[] trimStringArray(String[] stringArray) {
		if (stringArray == null) {
			return null;
		}
		
		LinkedList collector = new LinkedList();	// list to store results		
		for (int i = 0; i < stringArray.length; i++) {
			String item = stringArray[i];
			// Items are filtered, not trimmed, e.g. {" a ", " ", null} becomes {" a "}.
			if (item != null && item.trim().length() > 0) {	// add any that are not null AND still have a non-whitespace value
				collector.add(item);
			}
		}

		return (String[])collector.toArray(new String[]{});
	}

	/**
	 * Gets the primitive type QNames of the specified simpletype.
	 * 
	 * @param simpletype The simpletype; must not be null.
	 * @return the primitive type QNames as reported by the simpletype.
	 */
	private static QName[] getPrimitiveTypeQNames(SimpleType simpletype) {
		QName[] qNames = null;
	
		qNames = simpletype.getPrimitiveQNames();
		
		return qNames;
	}

	/**
	 * Get the display names of the primitive type QNames of the specified simpletype.
	 * 
	 * @param simpletype The simpletype; must not be null.
	 * @return the display names, else <code>null</code> if there are no primitive types.
	 */
	public static String[] getPrimitiveTypeQNameStrings(SimpleType simpletype) {
		QName[] qNames = getPrimitiveTypeQNames(simpletype);
		return getDisplayNames(qNames);
	}

	/**
	 * Given an array of QNames, return their display names.
	 * 
	 * @param qNames 		the array of qNames to convert. Can be {@code null}.
	 * @return <em>String[]</em> , else <code>null</code> if the array is {@code null} or empty.
	 */
	public static String[] getDisplayNames(QName[] qNames) {
		// A null or empty array gives null, while a null element becomes a null entry in the
		// result.
		if (qNames == null || (qNames != null && qNames.length == 0)) {
			return null;
		}
		
		String[] displayNames = new String[qNames.length];
		for (int i = 0; i < qNames.length; i++) {
			displayNames[i] = displayName(qNames[i]);
		}				
		return displayNames;		
	}
	
	/**
	 * @return String formatted using {@link MessageFormat} on <value> <{ > <tns>  <}> 
	 */
	public static String displayName(QName qName) {
		if (qName == null) {
			return null;
		}
		return displayName(qName.getNCName(), qName.getNamespace());
	}
	
	/**
	 * Utility function for rendering a ncName and targetNamespace in the simple format name {nsuri}. If {@code targetNameSpace} is null, this function will return 
	 * {@code name}. If {@code name} is null, this function will return {@code null}.
	 * 
	 * @return string formatted using {@link MessageFormat} on <value> <{ > <tns>  <}> 
	 */
	public static String displayName(String name, String targetNameSpace) {
		if (name == null) {
			return null;
		} else if (targetNameSpace == null) {
			return name;
		}
		
		/* Need QName data. Do not i18n the substitution chars as can only be non-i18n chars. */
		MessageFormat formatter = new MessageFormat("");
		// Example: ("item", "urn:x") gives "item {urn:x}". With a null namespace only "item" is
		// returned.
		Object[] messageArguments = {name, NAME_URI_SEP, targetNameSpace, NAME_URI_END_SEP};
		formatter.applyPattern("{0}{1}{2}{3}");	
		return formatter.format(messageArguments);
	}
	
	/**
	 * Utility function to extract from a display name of the form name {nsuri} the "local name" without namespace element.
	 * 
	 * @param displayName A {@link QName} in display format. May be of the form name first namespace second or name first namespace not present.
	 * @return the local name, or the display name itself if it has no namespace part.
	 */
	public static String getLocalNameFromQNameDisplayString(String displayName) {
		if (displayName == null) {
			return null;
		}
		/* are now parsing localname {namespace} or localname. Request the index of the opening curly brace. */
		int index = displayName.indexOf(" {");
		if (index == -1) {
			/* it was already local or it WAS displayed oddly. In either case return it */
			return displayName;
		} else {
			/* the local name is everything before the separator. */
			return displayName.substring(0, index);
		}
	}
	
	/**
	 * Utility function to extract from a display name of the form name {nsuri} the "namespace" element.
	 * 
	 * @param displayName A {@link QName} in display format. May be of the form name first namespace second or name first namespace not present.
	 * 		  Can also be {@code null}.
	 * @return the namespace, or {@code null} if none is present.
	 */
	public static String getNamespaceFromQNameDisplayString(String displayName) {
		if (displayName == null) {
			return null;
		}
		
		/* are now parsing localname {namespace} or localname. Request the index of the opening curly brace. */
		int index = displayName.indexOf(" {");
		if (index == -1) {
			/* it was already local or it WAS displayed oddly. No namespace. */
			return null;
		}
		
		if (index > -1) {
			/* Pos now known. Look for trailing curly brace. */
			int j = displayName.indexOf("}");
			if (j > index) {
				/* Return the text between the curly braces. */
				return displayName.substring(index + NAME_URI_SEP.length(), j);
			}
		}
			
		return null;
	}
	
	/**
	 * This routine formats the error and warning messages of a consistency check
	 * for each tag/typedef entry.
	 * 
	 * @param values the {@link IData} for the results. If it contains {@code errors} or {@code warnings} these are
	 * iterated and conditionally formatted.
	 */
	public static String formatErrorMessage(IData values) {
		// values must not be null. Every non-code entry value in errors and warnings must be a
		// String, or the cast fails.
		IDataCursor idc = values.getCursor();
		StringBuffer sb = new StringBuffer();
		if (idc.first("errors")) {
			IData[] errors = (IData[]) idc.getValue();
			
			if (errors != null) {
				// Errors are numbered from 0 and use ":" between key and value. They are separated
				// by blank lines, with none after the last.
				for (int i = 0; i < errors.length; i++) {
					sb.append(Messages.SchemaUtils_Error);
					sb.append(COLON);
					sb.append(i);
					sb.append(LINE_SEPARATOR);
					
					IData error = errors[i];
					IDataCursor errorCur = error.getCursor();
					while (errorCur.next()) {	// iterate over all entries in the individual error: but we don't want errorCode!
						String errorKey = errorCur.getKey();
						String value = (String) errorCur.getValue();
						
						if (errorKey.equals("warningCode") || errorKey.equals("errorCode")) {
							// do nothing
						} else {
							sb.append(TAB);
							sb.append(errorKey);
							sb.append(COLON);
							sb.append(value);
							sb.append(LINE_SEPARATOR);
						}
					}
					errorCur.destroy();
					
					if (i != errors.length-1) {	// LINE_SEPARATOR between each error - and not after last one
						sb.append(LINE_SEPARATOR);
					}
				}
			}
		}
		
		if (idc.first("warnings")) {
			IData[] warnings = (IData[]) idc.getValue();
			
			if (warnings != null) {
				// Warnings use ": " between key and value, and every warning, including the last,
				// is followed by a blank line.
				for (int i = 0; i < warnings.length; i++) {
					sb.append(Messages.SchemaUtils_Warning);
					sb.append(COLON);
					sb.append(i);
					sb.append(LINE_SEPARATOR);
					
					IData warning = warnings[i];
					IDataCursor warningCur = warning.getCursor();
					while (warningCur.next()) {	// iterate over all entries in the individual warning: but we don't want warningCode!
						String errorKey = warningCur.getKey();
						
						if (errorKey.equals("warningCode") || errorKey.equals("errorCode")) {
							// do nothing
						} else {
							sb.append(TAB);
							sb.append(errorKey);
							sb.append(": ");
							String str = (String) warningCur.getValue();
							sb.append(str);
							sb.append(LINE_SEPARATOR);
						}
					}
					warningCur.destroy();
					
					sb.append(LINE_SEPARATOR);
				}
				
			}
		}
		idc.destroy();
		
		return sb.toString();
	}

	/**
	 * String utility to replace a string with another in supplied <code>input</code>
	 * 
	 * @param input String in which to search for portions to replace
	 * @param oldStr String for which a match is searched
	 * @param newStr String to then use as new value
	 * @return new string based on <code>input</code> with occurances of <code>oldStr</code> replaced by <code>newStr</code>
	 */
	public static String replace(String input, String oldStr, String newStr) {
		if (input == null) {
			return null;
		} else {
			// oldStr is a set of delimiter characters, not a substring. Input made only of
			// delimiters, or empty input, is returned unchanged.
			String[] strArray = tokenize(input, oldStr);
			if (strArray.length == 0) {
				return input;
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < strArray.length; i++) {
					sb.append(strArray[i]);
					if (i < strArray.length - 1) {
						sb.append(newStr);
					}
				}
				return sb.toString();
			}
		}
	}

	/**
	 * String utility to break a string into components based on supplied string
	 * 
	 * @param input String to break into components  
	 * @param separator String based on which input is to be broken down
	 * @return array of substrings, after breaking down
	 */
	public static String[] tokenize(String input, String separator) {
		if (input == null) return null;
		// Each separator character is a delimiter and runs of delimiters yield no empty tokens,
		// e.g. tokenize("a,,b;c", ",;") gives {"a", "b", "c"}.
		StringTokenizer t = new StringTokenizer(input, separator);
		String[] tokens = new String[t.countTokens()];
		int i = 0;
		while (t.hasMoreTokens()) {
		    tokens[i++] = t.nextToken();
		}
		return tokens;
	}
	
	/**
	 * Gets the values from an <code>NSField</code> which can be used to populate a pick list
	 *
	 * @param field whose possible values are required
	 * @return possible values in the supplied <code>NSField</code> , else <code>null</code> if no values 
	 */
	public static String[] getStringOptions(NSField field) {
		String[] options = field.getStringOptions();
		// The enumeration facet is used only when the field has no string options of its own. For
		// a union it holds the values gathered from its string members. field must not be null.
		if (options == null || options.length == 0) {
			IData facets = null;
			ContentType contentType = field.getContentType();
			if (contentType != null && contentType instanceof SimpleType) {
				facets = SchemaUtils.toIDataFacets((SimpleType) contentType);
			}
			if (facets != null) {
				IDataCursor c = facets.getCursor();
				if (c.first("enumeration")) {
					options = (String[]) c.getValue();
				}
				c.destroy();
			}
		}
		return options;
	}
	
	public static String getUiTypeForField(NSField aField) {
		if (aField == null) {
			return null;
		}
		
		Values hints = aField.getHints();
		// no UiType for fields of type other than 1 that have dimensions
		if (aField.getType() != NSField.FIELD_STRING && aField.getDimensions() != NSField.DIM_SCALAR) {
			return null;
		}
		
		// Precedence: larger editor, then password, then pick list. A hint counts only when it
		// equals "true" exactly. Without hints the result is always the text field, even when
		// options exist.
		if (hints != null) {
			String tmpHintsString;
			tmpHintsString = hints.getString(SchemaUtils.KEY_LARGEREDITOR);
			if (tmpHintsString != null) {
				if (StringUtil.equals(tmpHintsString, String.valueOf(true))) {
					return SchemaUtils.LABEL_LARGEREDITOR;
				}
			}
 
			tmpHintsString = hints.getString(SchemaUtils.KEY_PASSWORD);
			if (tmpHintsString != null) {
				if (StringUtil.equals(tmpHintsString, String.valueOf(true))) {
					return SchemaUtils.LABEL_PASSWORD;
				} 
			}
			
			String[] options = aField.getStringOptions();
			if (options!=null && options.length > 0) {
				return SchemaUtils.LABEL_PICKLIST;
			}
		}	
		
		return SchemaUtils.LABEL_TEXTFIELD;
	}
}
