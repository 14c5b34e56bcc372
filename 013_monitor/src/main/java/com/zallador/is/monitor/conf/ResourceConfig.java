package com.zallador.is.monitor.conf;

/**
 * Base class which provides core functionality to build and hold resources from
 * the related configuration files (e.g. <code>resources/xyz.yml</code>).
 * 
 * @see BaseConfig
 */
@SuppressWarnings("WeakerAccess")
public abstract class ResourceConfig extends VariableConfig {
	/**
	 * Stays null until setCategory is called, so getCat can return null.
	 */
	String cat = null;

	/**
	 * Category name resource definition belongs to.
	 * 
	 * @return This resource's category or <code>null</code>.
	 */
	String getCat() {
		return cat;
	}

	/**
	 * The setter is named setCategory while the getter is getCat; both use the same field.
	 */
	public void setCategory(String cat) {
		this.cat = cat;
	}

	/**
	 * Every resource definition must have this attribute set and it must be
	 * unique across all resources in its category.
	 * 
	 * @return The unique path name of this resource.
	 */
	public abstract String getPath();
}
