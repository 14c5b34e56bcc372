/*
 * Parses one XSD source into a document and records, from its root schema element, the settings
 * that later compilation passes consult: the target namespace, whether attribute and element forms
 * default to qualified, and whether the source redefines or is redefined. All parsing happens in
 * the constructor, so a malformed source fails with WMDocumentException or IOException before any
 * pass sees it. Passes may rewrite the namespaces through the setters after construction, and they
 * track progress through the processed flag.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;

import java.io.IOException;

class SchemaInfoset {
	  protected static final Name TARGET_NAMESPACE = Name
			    .create("targetNamespace");

			  protected static final Name ATTRIBUTE_FORM_DEFAULT = Name
			    .create("attributeFormDefault");

			  protected static final Name ELEMENT_FORM_DEFAULT = Name
			    .create("elementFormDefault");
			  
			  protected static final Name DEFAULT_ATTRIBUTES = Name
              .create("defaultAttributes");

			  
			  
	  XSDSource _source;

	  ElementNode _schema;

	  String _targetNS;

	  /**
	   * Namespace supplied by the source for a schema that declares none; it is copied into
	   * _targetNS only when the root has no targetNamespace attribute.
	   */
	  String _chameleonNS;

	  /**
	   * Each form flag is true only when its root attribute is exactly "qualified"; an absent
	   * attribute or any other value, such as "unqualified", gives false.
	   */
	  boolean _attributeFormDefaultQualified, 
              _elementFormDefaultQualified,
              _containsRedefine, 
              _isRedefineTarget;
	  
	  /**
	   * Starts false; markProcessed sets it, and nothing in this class clears it again.
	   */
	  boolean _processed;

	  /**
	   * The constructor never fills this; it stays null until setCurrentDefaultAttributes is
	   * called.
	   */
	  AttributeGroup _defaultAttributesDef;
	  
	  /**
	   * Raw defaultAttributes value from the root, or null when the attribute is absent.
	   */
	  String _defaultAttributes;
	  	  
	  SchemaInfoset(XSDSource source, XSDWorkspace xsdworkspace) throws WMDocumentException, IOException {
	    // The document is fully loaded before its first element is taken as the schema root.
	    Document doc = new Document(source.getSource(), null, null, false, true);
	    doc.completeLoad();
	    _schema = doc.getFirstElement();
	    _source = source;
	    _processed = false;

	    _targetNS = _schema.getAttributeValue(null, TARGET_NAMESPACE);	    
	    _chameleonNS = source.getChameleonNS();
	    
	    // An explicit targetNamespace always wins: with the attribute absent and a chameleon
	    // namespace "urn:a" the result is "urn:a", while an attribute of "urn:b" stays "urn:b".
	    if (_targetNS == null && _chameleonNS != null)
	      _targetNS = _chameleonNS;
	    
	    _containsRedefine = source.containsRedefine();
	    _isRedefineTarget = source.isRedefineTarget();
	    
	    String sattributeFormDefault = _schema.getAttributeValue(null,
	        ATTRIBUTE_FORM_DEFAULT);
	   
	    String elementFormDefault = _schema.getAttributeValue(null,
	        ELEMENT_FORM_DEFAULT);
	   _defaultAttributes = _schema.getAttributeValue(null,
                 DEFAULT_ATTRIBUTES);
	    
	    _attributeFormDefaultQualified = sattributeFormDefault != null && sattributeFormDefault.equals("qualified");
         
	    _elementFormDefaultQualified = elementFormDefault != null && elementFormDefault.equals("qualified");
	    
	    // defaultAttributes is a schema 1.1 feature that is not implemented; only a warning is issued
	    if (_defaultAttributes != null)
        {
            // Only a warning that carries the root node's source location is recorded, so
            // compilation goes on and the value is kept unused.
            String src = Expression.getSourceForNode(_schema);
            xsdworkspace.addWarning(null, src, "XSDC-082",new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "", "defaultAttributes"));

        }

	  
	  }

	  XSDSource getSource() {
	    return _source;
	  }

	  ElementNode getSchema() {
	    return _schema;
	  }

	  String getTargetNamespace() {
	    return _targetNS;
	  }

	  void setTargetNamespace(String tns) {
	    _targetNS = tns;
	  }

	  String getChameleonNS() {
	    return _chameleonNS;
	  }

	  void setChameleonNS(String ns) {
	    _chameleonNS = ns;
	  }

	  boolean containsRedefine() {
	    return _containsRedefine;
	  }

	  boolean isRedefineTarget() {
	    return _isRedefineTarget;
	  }

	  boolean getAttributeFormDefaultQualified() {
	    return _attributeFormDefaultQualified;
	  }

	  boolean getElementFormDefaultQualified() {
	    return _elementFormDefaultQualified;
	  }
	  
	  AttributeGroup getCurrentDefaultAttributes()
      {
	    return _defaultAttributesDef;
	  }
	  
	  void setCurrentDefaultAttributes(AttributeGroup attGrp)
      {
	    _defaultAttributesDef = attGrp;
	  }
	  
	  boolean isProcessed() {
	    return _processed;
	  }

	  void markProcessed() {
	    _processed = true;
	  }
}
