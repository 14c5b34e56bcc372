/*
 * Lets a tree model read itself from, write itself to, and nest its children within DOM elements.
 */
package com.zallador.is.core.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface IBaseDOMModel extends IBaseModel {
	
	Element getDOM();

	void setDOM(Element p_data);

	Element toDOM(Document doc);

	void addAttributesAndComment(Element e, Node parent);

	void fromDOM(Element p_data);

	void addChildrenAsDom(Element parentEl, Document doc);
	
}
