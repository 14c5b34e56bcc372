/*
 * Creates, refreshes and rolls back the document types that mirror a Swagger definitions section
 * inside the package namespace. Definition names are first mapped to unique NSNames under the
 * docTypes folder; only definitions that pass isDoctype and appear in that map become NSRecord
 * nodes, created through makeNode or updated through putNode, and each resulting name is recorded
 * in swaggerData. A refresh backs up the previous doctypes, deletes those whose definition is
 * gone, reuses existing records by clearing and refilling their fields, and creates the rest. A
 * backup failure sets failure level 1, which rollbackRefreshSelf reads to choose between
 * discarding the backup and restoring from it.
 */
package com.zallador.is.rest.swagger;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;

import io.swagger.models.ArrayModel;
import io.swagger.models.Model;
import io.swagger.models.ModelImpl;
import io.swagger.models.Swagger;
import io.swagger.models.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates Doctypes for providers and consumers from a given definition in a .yaml
 */
public class DoctypeBuilder extends GenericBuilder {

	// Name of the folder to be created in which to place the doctypes
	private static final String FOLDER_DOCTYPES = "docTypes";
	/**
	 * Put into the node IData sent to makeNode, with the value "false".
	 */
	private static final String LOCK_REQUIRED = "LOCK_REQUIRED";
    /**
     * Put into the node IData sent to putNode, with the value "true".
     */
    private static final String UNLOCK_REQUIRED = "UNLOCK_REQUIRED";
    private static final String ASSET_NAME = "Doctypes";
	
	// The full name of the doctypes folder (parent folders + FOLDER_DOCTYPES)
	protected String doctypesFolder = assetFolder + "." + FOLDER_DOCTYPES;
	
	public DoctypeBuilder(SwaggerData swaggerData) {
		super(swaggerData, null);
	}


	@Override
	void buildSelf() throws SwaggerBuilderException {
		Swagger swagger = swaggerData.getSwagger();

		Map<String, Model> definitions = swagger.getDefinitions();
		// With no definitions section the build creates nothing, not even the folders.
		if (definitions == null)
			return;

		// The asset folder must exist first because the doctypes folder sits inside it, e.g. "a.b"
		// then "a.b.docTypes".
		createFolder(assetFolder);
		createFolder(doctypesFolder);

		// Names are computed for every definition before any node is made, and the whole map is
		// passed to field creation, not just the current entry.
		Map<String, NSName> tempDoctypes = createDoctypesNSNames(definitions.keySet());

		NSRecord doctype;

		// Loop through all models defined in the Swagger and create a doctype for each one
		for (Map.Entry<String, Model> modelEntry : definitions.entrySet()) {
			String key = modelEntry.getKey();
			Model model = modelEntry.getValue();

			// Ignore non object definitions
			if (!isDoctype(model) || !tempDoctypes.containsKey(key))
				continue;

			doctype = createDocType(key, model, tempDoctypes);
			createDoctypeNode(doctype);
			JournalLogger.logDebug(4, 166,
					doctype.getNSName());

			// The definition key is mapped to the created node's name so later steps can find the
			// doctype for that definition.
			swaggerData.setDoctype(key, doctype.getNSName());
		}

	}

	/**
	 * Deletes all assets created by a previously run swagger generation
	 */
	@Override
	void rollbackSelf() throws SwaggerBuilderException {
		
		JournalLogger.logInfo(8, 166, ASSET_NAME);
		Map<String, NSName> generatedDoctypes = swaggerData.getDoctypes();

		// Each entry is removed from the map returned by getDoctypes once its node is deleted; the
		// doctypes folder is removed afterwards, and only if it exists.
		for (Iterator<String> it = generatedDoctypes.keySet().iterator(); it.hasNext();) {
			// Now we delete node from namespace.
			String name = it.next();
			NSName nsName = generatedDoctypes.get(name);
			deleteNode(swaggerData.getPkg().getName(), nsName);
			it.remove();
		}
		// removing folders created for doctypes
		if (swaggerData.getNamespace().nodeExists(NSName.create(doctypesFolder))) {
			deleteNode(swaggerData.getPkg().getName(), NSName.create(doctypesFolder));

		}
		JournalLogger.logInfo(9, 166, ASSET_NAME);

	}

	@Override
	void refreshSelf() throws SwaggerBuilderException {
		// Folders, including "$backup.docTypes", are created and the previous doctypes backed up
		// before anything is changed; on a backup failure level 1 is set and the exception
		// rethrown, so no doctype has been touched yet.
		createFolder(assetFolder);
		createFolder(backupFolder);
		createFolder(assetFolder + "." + "$backup" + "." + "docTypes");
		try {
			backup(swaggerData.getPrevDoctypes(), "docTypes");
		} catch (SwaggerBuilderException e) { // indicates some backup process
												// has failed
			swaggerData.setFailureLevel(1);
			throw e;
		}
		Swagger swagger = swaggerData.getSwagger();

		Map<String, Model> definitions = swagger.getDefinitions();
		if (definitions == null) {
			// With no definitions left, an empty map makes every previous doctype count as
			// missing, so all of them are deleted.
			deleteMissingDoctypes(Collections.<String, NSName>emptyMap());
			return;
		}

		createFolder(doctypesFolder);

		Map<String, NSName> tempDoctypes = createDoctypesNSNames(definitions.keySet());

		// handling deletion of doctypes
		deleteMissingDoctypes(tempDoctypes);

		NSRecord doctype;
		// Loop through all models defined in the Swagger and add to it the doctype or replace it with an existing doctype.
		for (Map.Entry<String, Model> modelEntry : definitions.entrySet()) {
			String key = modelEntry.getKey();
			Model model = modelEntry.getValue();

			// Ignore non object definitions
			if (!isDoctype(model) || !tempDoctypes.containsKey(key)) {
				// A definition that is skipped now may still have a node at its computed name,
				// e.g. one that used to be an object; that node is deleted.
				NSName docName = tempDoctypes.get(key);
				if (docName != null && swaggerData.getNamespace().nodeExists(docName)) {
					deleteNode(swaggerData.getPkg().getName(), docName);
				}
				continue;
			}

			// An earlier node is reused only if it still exists and its full name starts with the
			// doctypes folder name; otherwise a fresh doctype is created.
			NSName docNSName = swaggerData.getPrevDoctypes().get(key);
			if (docNSName != null && swaggerData.getNamespace().nodeExists(docNSName)
					&& docNSName.getFullName().startsWith(doctypesFolder)) {
				NSNode node = Namespace.current().getNode(docNSName);
				if (node instanceof NSRecord) {
					doctype = (NSRecord) swaggerData.getNamespace().getNode(docNSName);
					// Clearing first and then rebuilding from the current model means properties
					// dropped from the Swagger also vanish from the doctype, which keeps its name.
					doctype.removeAllFields();
					addFields(model, doctype, tempDoctypes);
					updateDoctypeNode(doctype);
					swaggerData.setDoctype(key, doctype.getNSName());
				} else {
					// A node of another type at that name stops the refresh instead of being
					// overwritten.
					throw new SwaggerBuilderException("Node " + docNSName + " already exists with an incorrect type");
				}

			} else {
				doctype = createDocType(key, model, tempDoctypes);
				createDoctypeNode(doctype);
				swaggerData.setDoctype(key, doctype.getNSName());
			}

		}

	}

	private void deleteMissingDoctypes(Map<String, NSName> tempDoctypes) throws SwaggerBuilderException {
		// Works on definition keys: any previous key absent from the new map has its old node
		// deleted by its old name.
		for (String key : swaggerData.getPrevDoctypes().keySet()) {
			if (!tempDoctypes.containsKey(key)) {
				deleteNode(swaggerData.getPkg().getName(), swaggerData.getPrevDoctypes().get(key));
			}
		}
	}

	protected Map<String, NSName> createDoctypesNSNames(Collection<String> definitions) {

		// Each name is computed against the list of names already chosen and then added to it;
		// LinkedHashMap keeps the keys in the order given.
		Map<String, NSName> validDoctypeNSNames = new LinkedHashMap<>();
		List<String> tempDocName = new ArrayList<>();
		for (String key : definitions) {
			String docName = computeNodeName(key, tempDocName);
			tempDocName.add(docName);
			validDoctypeNSNames.put(key, NSName.create(doctypesFolder, docName));
		}

		return validDoctypeNSNames;
	}

	private void createDoctypeNode(NSRecord doctype) throws SwaggerBuilderException {

		IData docIData = doctype.getAsData();

		// On failure the server's message is rethrown as text when there is one, otherwise the
		// exception itself is wrapped.
		IDataUtil.put(docIData.getCursor(), LOCK_REQUIRED, Boolean.FALSE.toString());

		try {/* creating doctype */
			Service.doInvoke(NSName.create("wm.server.ns:makeNode"), docIData);
		} catch (Exception e) {/* Error while creating doctype */
			JournalLogger.logError(1, 166,
					doctype.getNodeTypeObj().toString(), doctype.getNSName().getFullName());
			if (e.getMessage() != null) {
				throw new SwaggerBuilderException(e.getMessage());
			} else {
				throw new SwaggerBuilderException(e);
			}
		}
	}

	private void updateDoctypeNode(NSRecord doctype) throws SwaggerBuilderException {

		IData docIData = doctype.getAsData();

		IDataUtil.put(docIData.getCursor(), UNLOCK_REQUIRED, Boolean.TRUE.toString());

		try {/* updating doctype */
			// Same error handling as creation, but logged with a different message code.
			Service.doInvoke(NSName.create("wm.server.ns:putNode"), docIData);
		} catch (Exception e) {/* Error while updating doctype */
			JournalLogger.logError(10, 166,
					doctype.getNodeTypeObj().toString(), doctype.getNSName().getFullName());
			if (e.getMessage() != null) {
				throw new SwaggerBuilderException(e.getMessage());
			} else {
				throw new SwaggerBuilderException(e);
			}
		}
	}

	@Override
	void deleteBackup() {
		// Failure to remove the backup is only logged, not rethrown.
		try {

			removeBackup(FOLDER_DOCTYPES);
		} catch (Exception e) {
			JournalLogger.logError(0, 166, e.getMessage());
		}

	}

	@Override
	void rollbackRefreshSelf() throws SwaggerBuilderException {

		JournalLogger.logInfo(8, 166, ASSET_NAME);
		// Level 1 means the refresh stopped during backup, before any doctype changed, so only the
		// partial backup and its folder are removed; otherwise the new doctypes are deleted and
		// the previous ones copied back.
		if (swaggerData.getFailureLevel() == 1) {
			removeBackup(FOLDER_DOCTYPES);
			deleteNode(swaggerData.getPkg().getName(), NSName.create(backupFolder));
		} else {
			removeAssets(swaggerData.getDoctypes(), doctypesFolder);
			copyBackFromBackup(swaggerData.getPrevDoctypes(), FOLDER_DOCTYPES);
		}
		JournalLogger.logInfo(9, 166, ASSET_NAME);
	}

	/**
	 * Constructs a doctype node
	 * 
	 * @param key
	 *            The definition name
	 * @param model
	 *            Swagger model to be added to the doctype
	 * @param tempDoctypes
	 *            Definition names mapped to the doctype names to use
	 * @return NSRecord to create
	 */
	private NSRecord createDocType(String key, Model model, Map<String, NSName> tempDoctypes) {

		// The node name comes from the precomputed map, so the NSName set below places it in the
		// doctypes folder under that same name; the record is non-public and not modifiable.
		String nodeName = tempDoctypes.get(key).getNodeName().toString();
		NSRecord doctype = new NSRecord(swaggerData.getNamespace(), nodeName, NSField.DIM_SCALAR);
		doctype.setPackage(swaggerData.getPkg());
		doctype.setNSName(NSName.create(doctypesFolder, nodeName));
		doctype.setPublic(false);
		doctype.setJavaWrapperType(1);
		doctype.setModifiable(false);
		doctype.setComment(model.getDescription());
		addFields(model, doctype, tempDoctypes);
		return doctype;

	}

	private void addFields(Model model, NSRecord doctype, Map<String, NSName> tempDoctypes) {
		// The origin URI is set here, so reused records on refresh get it as well.
		doctype.setOriginURI(swaggerData.getSourceUri());
		Map<String, Property> properties = model.getProperties();
		NSField field;
		// An array model becomes a single array field "_generatedInput" built from the item
		// property, optional when the item is not required; other models get one field per
		// property, each with its content type set.
		if (model instanceof ArrayModel) {
			Property property = ((ArrayModel) model).getItems();
			field = createField("_generatedInput", property, tempDoctypes);
			field.setDimensions(NSField.DIM_ARRAY);
			field.setOptional(!property.getRequired());
			doctype.addField(field);
		} else if (properties != null) {
			for (Map.Entry<String, Property> propertyEntry : properties.entrySet()) {
				field = createField(propertyEntry.getKey(), propertyEntry.getValue(), tempDoctypes);
				if ((model instanceof ModelImpl && ((ModelImpl) model).getRequired() == null)
						|| !((ModelImpl) model).getRequired().contains(propertyEntry.getKey())) {
					field.setOptional(true);
				} else if (((ModelImpl) model).getRequired() == null) {
					field.setOptional(true);
				}
				setContentType(propertyEntry.getValue(), field);
				doctype.addField(field);
			}
		}
	}

}
