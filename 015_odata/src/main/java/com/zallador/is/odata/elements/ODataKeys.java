/*
 * Groups the string keys of the OData model into nested enums, one per element kind, such as
 * schema, entity type, property, facets, associations and query options. Each constant stores its
 * key text and returns it from toString, so callers can write a constant like ENTITYTYPE.NAME
 * wherever the text "Name" is needed. The outer enum declares no constants and serves only as a
 * container for the nested ones.
 */
package com.zallador.is.odata.elements;

/**
 * Keys are the constants used in the OData model.
 *
 *
 */
public enum ODataKeys {
	/**
	 * The lone semicolon closes an empty constant list, which Java requires before a field and
	 * constructor can follow, so no ODataKeys instance ever exists.
	 */
	;
	String value = null;

	ODataKeys(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	public enum ODATA {
		VERSION("ODataVersion"), ODATA_SCHEMA("ODataSchema");
		String eValue = null;

		ODATA(String eValue) {
			this.eValue = eValue;
		}

		/**
		 * toString returns the key text rather than the constant name, so VERSION prints as
		 * "ODataVersion".
		 */
		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum SCHEMA {
		NAMESPACE("Namespace"), ALIAS("Alias"), DEFAULTCONTAINER(
				"DefaultContainer");
		String eValue = null;

		SCHEMA(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum ENTITYTYPE {
		/**
		 * Several nested enums have a NAME constant with the same text "Name", so once converted
		 * through toString they cannot be told apart by text alone.
		 */
		ENTITY("EntityType"), NAME("Name"), SOURCEID("SourceId"), CONNECTIONALIAS(
				"ConnectionAlias"), ADAPTERTYPE("AdapterType"), PROPERTY("Property"), NAVIGATIONPROPERTY(
				"NavigationProperty");
		String eValue = null;

		ENTITYTYPE(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum COMPLEXTYPE {
		COMPLEXTYPE("ComplexType"), NAME("Name"), SOURCEID("SourceId"), CONNECTIONALIAS(
				"ConnectionAlias"), ADAPTERTYPE("AdapterType"), PROPERTY(
				"Property");
		String eValue = null;

		COMPLEXTYPE(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum PROPERTY {
		/**
		 * The comma before the closing semicolon is allowed by Java and adds no constant, so
		 * PROPERTY has seven values.
		 */
		ISKEY("IsKey"), NAME("Name"), SOURCEID("SourceId"), JAVATYPE(
				"JavaType"), TYPE("Type"), PROPERTYFACETS("PropertyFacets"), IS_SCALAR(
				"IsScalar"),;
		String eValue = null;

		PROPERTY(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum NAVIGATIONPROPERTY {
		NAME("Name"), RELATIONSHIP("Relationship");
		String eValue = null;

		NAVIGATIONPROPERTY(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum PROPERTYFACETS {
		NULLABLE("Nullable"), DEFAULT("Default"), MAXLENGTH("MaxLength"), FIXEDLENGTH(
				"FixedLength"), PRECISION("Precision"), SCALE("Scale"), UNICODE(
				"Unicode"), COLLATION("Collation"), CONCURRENYMODE(
				"ConcurrenyMode");
		String eValue = null;

		PROPERTYFACETS(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum ASSOCIATIONS {
		ASSOCIATION("Association"), NAME("Name"), END1("End1"), END2("End2"), ASSOCIATION_TYPE(
				"Association_Type"), ENTITY_TYPE("Entity_Type"), ROLE("Role"), MULTIPLICITY(
				"Multiplicity"), ONDELETE("OnDelete"), REFERENTIAL_CONSTRAINT(
				"Referential_Constraint");
		String eValue = null;

		ASSOCIATIONS(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum REFERENTIAL_CONSTRAINT {
		/**
		 * PROPERTY_REF_NAME maps to the plain text "Name", not to text derived from its constant
		 * name.
		 */
		REFERENTIAL_CONSTRAINT("Referential_Constraint"), PRINCIPAL(
				"Principal"), DEPENDENT("Dependent"), ROLE("Role"), PROPERTY_REF_PRINCIPALS(
				"PropertyRefPrincipal"), PROPERTY_REF_DEPENDENTS(
				"PropertyRefDependent"), PROPERTY_REF_NAME("Name");
		String eValue = null;

		REFERENTIAL_CONSTRAINT(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	public enum ADDITIONAL_PROPERTIES {
		
		/**
		 * Some keys here start with a dollar sign, for example TOP.toString() returns "$top",
		 * while others such as KEY return "key" without it. The text is returned exactly as
		 * written.
		 */
		USE_CUSTOM_FILTER("useCustomFilter"), 
		COUNT_OUTPUT("countOutput"), 
		KEY("key"),
		USERFILTER("$filter"), 
		SELECT("$select"), 
		TOP("$top"), 
		SKIP("$skip"), 
		COUNT("$count"), 
		ORDERBY("$orderby"), 
		INLINECOUNT("$inlinecount"), 
		INLINECOUNT_OUTPUT("inlineCountOutput");
		
		String eValue = null;

		ADDITIONAL_PROPERTIES(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}
	

	
	/**
	 * PACKAGE is the only constant here whose text differs in wording from its name:
	 * PACKAGE.toString() returns "PackageName".
	 */
	public enum EXTERNAL_SOURCE {
		PACKAGE("PackageName"),
		INTERFACE("Interface"),
		EXTERNALELEMENTS("ExternalElements"),
		GENERATEDSERVICES("GeneratedServices");
		
		String eValue = null;
		
		EXTERNAL_SOURCE(String eValue) {
			this.eValue = eValue;
		}

		@Override
		public String toString() {
			return eValue;
		}
		
	}

}
