/*
 * Contract shared by tree model nodes: parent links, creating and inserting backing objects, and
 * flags for read-only, fixed, new, final and property-change states.
 */
package com.zallador.is.core.model;

import com.wm.data.IData;

import java.util.List;

public interface IBaseModel extends IInnerModel {

	void setParent(BaseTreeNode node);

	void setNewParent(BaseTreeNode node, int childPos);

	Object createObject();

	/**
	 * BaseTreeNode.addChild passes the position it received, which may be -1 when the child was
	 * appended at the end.
	 */
	boolean insertObjectAt(Object child, int index);

	boolean isContainer();

	boolean isExpanded();

	void setExpanded(boolean isExpanded);

	String getModelText();

	Object getObject();

	Object createChildObject(com.wm.data.IData data);

	boolean supportsAdditionalCreationCommands();

	boolean isReadOnly();

	void setReadOnly(boolean isReadOnly);

	/**
	 * With isDeep true, BaseTreeNode applies the same state to every descendant.
	 */
	void setReadOnly(boolean isReadOnly, boolean isDeep);

	boolean isFixed();

	void setFixed(boolean isFixed);

	boolean isNew();

	void setNew(boolean isNew);

	boolean allowPropertyChange();

	void setAllowPropertyChange(boolean allow);

	boolean isFinal();

	void setFinal(boolean isFinal, List<String> itemList);

	void setUseInnerModel(boolean useInnerModel);

	Object getInnerModel();

	boolean requiresConversionForPaste();

	IBaseModel convertForPaste(IBaseModel parentModel);
	
	Object getUpdatedObject();
}
