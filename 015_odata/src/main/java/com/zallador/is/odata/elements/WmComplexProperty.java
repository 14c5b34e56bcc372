package com.zallador.is.odata.elements;

import com.zallador.is.odata.ODataRuntimeException;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

public abstract class WmComplexProperty extends WmAbstractProperty implements Observer	{
	
	protected static final String DEFAULT_BUNDLE = "com.zallador.is.odata.messages";

	private ResourceBundle _bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE);
	
	/**
	 * Constructor
	 * @param name
	 * @param complexType
	 */
	protected WmComplexProperty(String name, WmComplexType complexType) {
		super(name, complexType);
		
		// Registers as an observer so the complex type cannot be deleted while in use. complexType
		// must be non-null.
		complexType.addObserver(this);
	}
	
	/**
	 * Sets the {@link WmComplexType} for the property. If the property already has the complex type
	 * set, it will be deregistered before attaching the complexType passed in.
	 * @param complexType {@link WmComplexType}
	 */
	public void setType(WmComplexType complexType){
		
		// Re-setting the same type is harmless, as Observable ignores a duplicate registration.
		// Null leaves no registration.
		if(this.type != null && !this.type.equals(complexType)) {
			((WmComplexType)this.type).deleteObserver(this);
		}
		
		this.type = complexType;
		
		if(complexType != null){
			complexType.addObserver(this);
		}
	}
	
	/**
	 * A complex property it's not a scalar type ;)
	 */
	@Override
	public boolean isScalar() {
		return false;
	}
	

	@Override
	public void update(Observable ob, Object arg) {
		final ElementChange change = (ElementChange)arg;

		switch(change.getChangeType())	{
			// Throwing during the type's notification vetoes the delete; prepareForDelete wraps
			// it.
			case COMPLEX_TYPE_DELETE:
				// The complex type can't be deleted while this property uses it
				throw new ODataRuntimeException(_bundle.getString("0901.007"), new Object[]{getName()});
			default:
		}

	}
	
	@Override
	public void update(WmAbstractProperty prop) {
		WmComplexProperty property = (WmComplexProperty)prop;
		this.setType((WmComplexType)property.type);
		this.externalDetail = property.externalDetail;
		this.facets = property.facets;
	}

}
