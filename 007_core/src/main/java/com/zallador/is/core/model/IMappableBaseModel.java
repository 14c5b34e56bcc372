package com.zallador.is.core.model;

import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * A node in a service, map or invoke tree that carries input and output signatures, pipeline texts
 * and mapping change state.
 */
public interface IMappableBaseModel {

	/**
	 * Values returned by getSignatureDisplayType; -1 there means unknown or no modification.
	 */
	public static final int INPUT_AND_OUTPUT_SIGNATURES = 0;
	public static final int INPUT_SIGNATURE_ONLY = 1;
	public static final int OUTPUT_SIGNATURE_ONLY = 2;

	/**
	 * Get the name information for the Element (Service/Transformer/Adapter).
	 * @return the Service name.
	 */
	public NSName getService();

	/**
	 * Reload the Service from the provide namespace.
	 * @param ns is the namespace to load the service from - usually the model has one set up which it used but
	 *           trying to determine the service may require a different namespace.
	 * @return the Service, or null if it cannot be found.
	 */
	public NSService getService(Namespace ns);

	/**
	 * Get the Input Map.
	 * @return Input Map null if none.
	 */
	public FlowMap getInputMap();

	/**
	 * Set the input map we are basing our input signature from.
	 * @param map where to get the input signature.
	 */
	public void setInputMap(FlowMap map);

	/**
	 * get the Output Map as a Flow Map.
	 * @return Output Map.
	 */
	public FlowMap getOutputMap();

	/**
	 * Set the Output Map.
	 * @param map where to get our output
	 */
	public void setOutputMap(FlowMap map);

	/**
	 * The Model that back the interface.
	 * @return Model of callable container.
	 */
	public Object getMappableRoot();

	/**
	 * Retrieves the primary signature of the model.
	 * @return the signature of this model.
	 */
	public NSSignature getPrimarySignature();

	/**
	 * Get the namespace of the Primary Signature.
	 * @return Namespace of the port.
	 */
	public Namespace getPrimaryNamespace();

	/**
	 * Create a signature state for the given namespace and signature.
	 * @param ns the namespace to use.
	 * @param nss the signature to use.
	 * @return null if a valid signature state cannot be created.
	 */
	public SignatureState createSignatureState(Namespace ns, NSSignature nss);

	/**
	 * Get the NSRecord for the Pipeline In and Out. This is what is used for mapping, converting between the namespaces etc.
	 * @param signatureText the signature state to build the pipeline signature from.
	 * @return null if there is no pipeline or anything goes wrong, otherwise a pipeline signature..
	 */
	public NSSignature getPipelineSignature(SignatureState signatureText);

	public NSSignature getSignature(Namespace theNs);

	/**
	 *  Set the Schema Information.
	 *  @param in Pipeline In signature.
	 *  @param out Pipeline Out signature.
	 */
	void setSchemaInfo(NSRecord in, NSRecord out);

	/**
	 * Determines whether this TreeNode represents a Map node, or one of its children.
	 *
	 * @return true if this node contains map information.
	 */
	public boolean isMapNode();

	/**
	 * Verifies whether this node is an Invoke node or one of its children.
	 *
	 * @return true if this node contains invoke information.
	 */
	public boolean isInvokeNode();

	/**
	 * Determine whether this is root node or if there is a parent above
	 * @return true at root, otherwise false
	 */
	public boolean isRootNode();

	/**
	 * Retrieves the parent for this node.
	 * @return the parent.
	 */
	public IMappableBaseModel getParent();

	/**
	 * Retrieves the root parent for this node, or null if this tree is the root of the model.
	 *
	 * @return	The root parent.
	 */
	public IMappableBaseModel getRootParent();

	/**
	 * Returns the path from the root node to this node. If aNode is one of the sibling nodes, what is returned depends on relative
	 * positions in the TreeModel. Before calling, be sure Pipeline In and/or Pipeline Out models have been loaded.
	 *
	 * @return A full path from the output pipeline.
	 */
	public String getPath();

	/**
	 * @return the mapping path of this node.
	 */
	public String getMappingPath();

	/**
	 * Determines whether an element should be enabled or not.
	 *
	 * @return boolean
	 */
	public boolean isElementEnabled();

	/**
	 * Verify that the Data Object field name is a valid String in order to
	 * perform a set in the Data Object.
	 *
	 * @param fieldText	The field to validate.
	 * @return boolean
	 */
	public boolean isValidAssignedField(String fieldText);

	/**
	 * Finds the FlowMapInvoke matching the given field path.
	 *
	 * @param fieldName full field name and namespace
	 * @return FlowMapInovke that is a match.
	 */
	public FlowMapInvoke getFlowMapInvokeByPath(String fieldName);

	/**
	 * Get the flag that Determines how the signature is displayed.
	 * INPUT_SIGNATURE_ONLY - only return the input signature.
	 * OUTPUT_SIGNATURE_ONLY only return the output signature.
	 * INPUT_AND_OUTPUT_SIGNATURES returns both the input and the output signatures.
	 * @return the integer code for display type, -1 for no modification/unknown.
	 */
	public int getSignatureDisplayType();

	/**
	 * @return the text for the pipeline input.
	 */
	public String getPipelineInText();

	/**
	 * @return the text for the pipeline output.
	 */
	public String getPipelineOutText();

	/**
	 * @return the text for the service input.
	 */
	public abstract String getServiceInText();

	/**
	 * @return the text for the service output.
	 */
	public abstract String getServiceOutText();

	/**
	 * Has the node had modifications?.
	 * @return true if the node has modifications
	 */
	public boolean hasMappingChanged();

	/**
	 * Change the mapping to true or false.
	 * @param flag to try if you changed/modifed the object (Service/Map etc).
	 */
	public void setMappingHasChanged(boolean flag);

	/**
	 * The input editor needs to know the type of object we are editing.
	 * @return Object that can be used with the input editor.
	 */
	public Object getISAssetEditorInputAsObject();
	/**
	 * Does this node always update its element.
	 * @return true if this node will always set its the associated element.
	 */
	public boolean alwaysUpdateElement();

}
