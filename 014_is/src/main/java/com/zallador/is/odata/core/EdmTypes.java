/*
 * Maps type names to Olingo simple type kinds. Each constant overrides getEdmType to return the
 * kind with the same name. A static block indexes every constant by name once, when the class
 * loads, so fromType can resolve a string in a single map lookup.
 */
package com.zallador.is.odata.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public enum EdmTypes {

	Binary {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Binary;
		}
	},
	Boolean {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Boolean;
		}
	},
	Byte {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Byte;
		}
	},
	DateTime {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.DateTime;
		}
	},
	DateTimeOffset {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.DateTimeOffset;
		}
	},
	Decimal {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Decimal;
		}
	},
	Double {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Double;
		}
	},
	Guid {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Guid;
		}
	},
	Int16 {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Int16;
		}
	},
	Int32 {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Int32;
		}
	},
	Int64 {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Int64;
		}
	},
	SByte {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.SByte;
		}
	},
	Single {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Single;
		}
	},
	String {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.String;
		}
	},
	Time {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Time;
		}
	},
	Null {
		@Override
		EdmSimpleTypeKind getEdmType() {
			return EdmSimpleTypeKind.Null;
		}
	};
	
	/**
	 * Package-private and abstract, so every constant must supply its own kind; a new constant
	 * without an override does not compile.
	 */
	abstract EdmSimpleTypeKind getEdmType();
	
	/**
	 * Declared before the static block, so the map exists when the block runs; Java runs static
	 * initializers in text order after the enum constants are created.
	 */
	private static Map<String, EdmTypes> valuesMap = new HashMap<String,  EdmTypes>() ;
	
	static
	{
		for (EdmTypes t : EdmTypes.values())
			valuesMap.put(t.name(), t);
	}
	
	/**
	 * Matches the exact, case-sensitive constant name: "Int32" gives Int32, while "int32", an
	 * unknown name or null all give null, so callers must check the result.
	 */
	public static EdmTypes fromType(String type)
	{ return valuesMap.get(type); }
}
