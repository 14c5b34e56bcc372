package com.zallador.is.monitor.conf;

import java.io.Serializable;

/**
 * Class that represents a resource field including its name and type.
 */
public class Field extends NamedValue {

	/**
	 * Each unit has a display label. valueOfLabel matches that label exactly and is
	 * case-sensitive: "Mb" gives MEGABYTES, "mb" gives null.
	 */
	public enum Units {
		MILLISECONDS("ms"), BYTES("bytes"), PERCENTAGE("[0-100]"), MEGABYTES("Mb");
		String eLabel = null;

		Units(String label) {
			eLabel = label;
		}

		public String getLabel() {
			return eLabel;
		}

		/**
		 * Returns null for a null label or a label no unit carries.
		 */
		static public Units valueOfLabel(String label) {
			if (label != null) {
				Units[] units = Units.values();
				for (Units u : units) {
					if (u.getLabel().equals(label)) {
						return u;
					}
				}
			}
			return null;
		}
	};

	/**
	 * A new field is not indexed and has no label, unit, format, alias or description until a
	 * setter or the template constructor fills them.
	 */
	private boolean indexed = false;
	private NamedValueDataType dataType = null;
	private String label = null;
	private Units unit = null;
	private String format = null;
	private String alias = null;
	private String desc = null;

	/**
	 * Constructor
	 * 
	 * @param name     The name of the field
	 * @param dataType The data type of field
	 */
	public Field(String name, NamedValueDataType dataType) {
		super(name);
		this.dataType = dataType;
	}

	/**
	 * Constructor
	 * 
	 * @param name     The name of the field
	 * @param dataType The data type of field
	 * @param value    The value of the field.
	 */
	public Field(String name, NamedValueDataType dataType, Serializable value) {
		super(name, value);
		this.dataType = dataType;
	}

	/**
	 * Constructor.  Builds a new field using the definition of the parent field as a template
	 * 
	 * @param name        The name of this field
	 * @param parentField Another field that serves as a template for this field
	 */
	public Field(String name, Field parentField) {
		super(name);
		// parentField must not be null. Every attribute except the value is copied from the
		// template.
		this.dataType = parentField.getDataType();
		this.label = parentField.getLabel();
		this.format = parentField.getFormat();
		this.indexed = parentField.isIndexed();
		this.unit = parentField.getUnit();
		this.alias = parentField.getAlias();
		this.desc = parentField.getDesc();
	}

	/**
	 * Constructor
	 * 
	 * @param name        The name of this field
	 * @param parentField Another field that serves as a template for this field
	 * @param value       The value of the field.
	 */
	public Field(String name, Field parentField, Serializable value) {
		// Unlike the template constructor without a value, this one takes only the data type from
		// the parent. Label, unit, format, alias, desc and indexed keep their defaults.
		super(name, value);
		this.dataType = parentField.getDataType();
	}

	/**
	 * Gets the type of this name-value definition - namely, a Field
	 * 
	 * @return The type of this name-value definition - namely, a Field
	 */
	@Override
	public NamedValueType getType() {
		return NamedValueType.FIELD_NAME;
	}

	/**
	 * Gets the state of whether or not this field is to be indexed in the Lucene
	 * index
	 * 
	 * @return The state of whether or not this field is to be indexed in the Lucene
	 *         index
	 */
	public boolean isIndexed() {
		return indexed;
	}

	/**
	 * Sets the state of whether or not this field is to be indexed in the Lucene
	 * index
	 * 
	 * @param indexed The state of whether or not this field is to be indexed in the
	 *                Lucene index
	 */
	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	/**
	 * Gets the label of this field.
	 * 
	 * @return The label of this field.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label of this field.
	 * 
	 * @param label The label of this field.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the unit of this field.
	 * 
	 * @return The unit of this field.
	 */
	public Units getUnit() {
		return unit;
	}

	/**
	 * Sets the unit of this field.
	 * 
	 * @param unit The unit of this field.
	 */
	public void setUnit(Units unit) {
		this.unit = unit;
	}

	/**
	 * Gets the format of this field.
	 * 
	 * @return The format of this field.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the format of this field.
	 * 
	 * @param format The format of this field.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Gets the data type of this field
	 * 
	 * @return The data type of this field
	 */
	public NamedValueDataType getDataType() {
		return dataType;
	}

	/**
	 * Gets the alias of this field
	 * 
	 * @return The alias of this field
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Sets the alias of this field
	 * 
	 * @param alias The alias of this field
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Gets the description of this field
	 * 
	 * @return The description of this field
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Sets the description of this field
	 * 
	 * @param desc The description of this field
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
