package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.xml.Attribute;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * The <code>AnyAttribute</code> model allows any attribute of a
 * given type to be specified as a part of the complex type definition.
 */
public
class AnyAttribute extends WmAttribute {

	/**
	 * Null when no wildcard is set. getValues then writes null under "wildcard", getIData leaves
	 * the key out, equals matches nothing and validate does nothing.
	 */
	Any _model;
	static final String SYMBOL_ANY = "$$ANY_ATTRIBUTE";
	
	static final String KEY_AA_WILDCARD = "wildcard";

	public AnyAttribute() {
		super(SYMBOL_ANY, 3);
	}
	
	/**
	  * Create this Model from IData
	  * 
	  * @param owner the schema this attribute is in
	  * @param values the object that holds the data
	  */
	public AnyAttribute(Schema owner, IData values) {
		super(owner,values);
	}

	/**
	  * Get the values of this object
	  * @return the values of the property<br>
	  *         all the values are:<br>
	  *        <ul>
	  *        <li>values of WmAttribute</li>
	  *        <li>Values(KEY_AA_WILDCARD, _model.getValues())</li>
	  *        </ul>
	  */
	public Values getValues() {
		Object[][] o = {{ KEY_AA_WILDCARD, _model != null ? _model.getValues() : null }};
		return super.getValues().copyFrom(new Values(o));
	}

	/**
	  * Set the values of this object
	  */
	public void setValues(Values values) {
		super.setValues(values);
		
		// A missing "wildcard" key clears any earlier model, so this replaces the state instead of
		// merging into it.
		Values in = values.getValues(KEY_AA_WILDCARD);
		if (in != null)
			_model = Any.createAny(in, null);
		else
			_model = null;
	}

	/**
	  * Get the IData value of this object
	  * @return the IData of the property<br>
	  *         all the values are:<br>
	  *        <ul>
	  *        <li> IData of WmAttribute</li>
	  *        <li>"wildcard" => _model.getIData()</li>
	  *        </ul>
	  */
	public IData getIData() {
		IData val = super.getIData();
		if (_model != null){
			IDataCursor ic = val.getCursor();
			// The key is written only when a model exists, so passing the result back through
			// setIData restores a null model.
			ic.insertAfter(KEY_AA_WILDCARD,_model.getIData());
			ic.destroy();
		}
		return val;
	}

	/**
	  * Set the IData value of this object
	  */
	public void setIData(IData values) {
		super.setIData(values);
		
		IDataCursor ic = values.getCursor();
		IData in = (IData)IDataUtil.get(ic,KEY_AA_WILDCARD);
		// The cursor is needed only for the lookup and is released before the model is built.
		ic.destroy();
		if (in != null)
			_model = Any.createAny(in, null);
		else
			_model = null;
	}

	/**
	  * Get the model.
	  * @return the Any model
	  */
	public Any getModel() {
		return _model;
	}

    /**
	  * Set the model.
	  */
	public void setModel(Any model) {
		_model = model;
	}

	boolean isWildCard() {
		return true;
	}

	boolean equals(Object lhs, boolean turnOnWildCardMatching) {

		// Wildcard matching has to be switched on by the caller. Otherwise this attribute never
		// matches a name.
		if (turnOnWildCardMatching == false) {
			return false;
		}
		else {
			//if the object is reserved attribute, it must not match.
			Reserve rvs = Reserve.current();
			// Reserved names are rejected before the wildcard is consulted, even if its namespace
			// rule would accept them.
			if (rvs.contains(lhs)) {
				return false;
			}

			if (lhs instanceof QName) {
				QName name = (QName)lhs;
				if (_model != null)
					return _model.equals(name);
		
			}
			return false;
		}
	}

	/**
	 * Causes this <code>Validatable</code> object to
	 * validate its contents and the contents of its sub-tree.
	 * The document infoset is validated against
	 * this <code>Validatable</code> object.
	 * A missing anyAttribute will match anything anyway.  
	 *
	 * @param	attr	the infoset being validated
     * @param	workspace	the validation state
	 * @param baseLocationPath	the location path of the
	 *							nearest Named ComplexType
	 *							that contains this object.
	 */
	public
	void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath) {

	
		// Once the workspace is marked completed, no further attribute is checked.
		if ( workspace.completed )
		  return;
   
		if (_model != null){

			int processContents = _model.getProcessContents();
			// With processContents 1 nothing is validated. With 2, validation happens only when a
			// declaration resolves. Any other value always validates through the reference.
			if (processContents == 1) {
				//do nothing
				return;
			}
			else {
				QName name = QName.create(attr.getNamespaceUri(), attr.getLocalNameWm());
				WmAttributeRef ref = new WmAttributeRef(name);
				// The reference takes this attribute's owner, so the declaration lookup runs
				// against the same schema.
				ref.setOwner(getOwner());
						   						
				if (processContents == 2 && ref.targetExists() == false) {
				
					//unable to resolve declaration for the attributes matched by this <anyattribute>,
					//there is no validation and no errors.
					
				}
				else {
					//validate the attribute
					ref.validate(attr, workspace, baseLocationPath);

				}
			}
		}
	
	}

	/**
	  * An NSField cannot be created from the AnyAttribute model.
	  * @return null
	  */
	public NSField createRecord(Builder builder, Context context) {
		// Callers must expect null here; no record is built for a wildcard attribute.
		return null;
	}
}
