/*
 * Describes one configurable asset property, keyed by propertyKey. It carries the current and
 * default values as text, along with type, required and secret flags, an optional choice list and
 * a lookup reference. Groups of these sit under AssetPropertyGroup.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Details of property of an Asset")
public class AssetProperty implements Structure, Validatable {

	/**
	 * AssetPropertyIn refers back to a property by this same key when a value is sent for update
	 * or lookup.
	 */
	@ApiField(description = "A unique key identifying the property.", required = true)
	public String propertyKey;
	
	@ApiField(description = "The internal name of the property.", required = true)
	public String name;
	
	@ApiField(description = "The display name of the property.", required = false)
	public String displayName;
	
	@ApiField(description = "The data type of the property.", required = false)
	public String type;
	
	/**
	 * This is a primitive boolean, so when unset it reads false and the property counts as
	 * optional.
	 */
	@ApiField(description = "Indicates whether this property is mandatory.", required = false)
	public boolean required;
	
	@ApiField(description = "Indicates whether the property value should be kept secret.", required = false)
	public boolean secret;
	
	@ApiField(description = "The current value of the property.", required = false)
	public String value;
	
	@ApiField(description = "The default value of the property.", required = false)
	public String defaultValue;
	
	/**
	 * An Object[] whose elements are advertised as AssetPropertyValueOption, each a pair of value
	 * and display name.
	 */
	@ApiField(description = "An array of possible values.", required = false, oneOf={"com.zallador.is.admin.rec.asset.AssetPropertyValueOption"})
	public Object[] options;
	
	@ApiField(description = "A reference used for looking up external data relevant to the property value.", required = false)
	public String lookupReference;

}
