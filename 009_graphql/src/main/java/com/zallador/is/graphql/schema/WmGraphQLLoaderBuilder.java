/*
 * Keeps a set of data loader flow services and their key documents in the namespace in step with a
 * new list of data loader configurations. addDataLoaders compares the new list with the old one,
 * then deletes, updates or adds loaders, always in that order, and returns every remaining entry
 * sorted by name. Signatures come from getInputSig, which takes a "keys" array of a key document
 * and creates that document if absent, and from getOutSing, whose "outputValue" field depends on
 * the GraphQL type kind and dimension. Type details are read from the pipeline's "otherTypes" and
 * "graphqlTypeToDocumentMapping" arrays.
 */
package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.WmGraphQLValidator;
import com.zallador.is.graphql.lang.WmDataType;
import com.zallador.is.graphql.models.WmDataLoaderConfig;
import com.zallador.is.graphql.models.WmDataLoaderKey;
import com.zallador.is.graphql.models.WmDataLoaderValue;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.zallador.is.graphql.util.WmGraphQLNSUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class WmGraphQLLoaderBuilder {
	/**
	 * Folder that holds one flow service per loader, named after the loader.
	 */
	protected NSName loadersFolderNSName;
	protected String pkg;
	
	/**
	 * Subfolder of the loaders folder where default key documents are created.
	 */
	private NSName keysFolderNSName;
	
	/**
	 * If the descriptor prints as X, loaders live under X.loaders and default key documents under
	 * X.loaders.keys.
	 */
	public WmGraphQLLoaderBuilder(String pkg, NSName descriptor) {
		loadersFolderNSName = NSName.create(descriptor+ "." + "loaders");
		keysFolderNSName = NSName.create(loadersFolderNSName.getFullName() +  "." + "keys");
		this.pkg = pkg;
	}
	
	/**
	 * Matching uses indexOf, so old and new entries pair by WmDataLoaderConfig.equals, while
	 * needToUpdate uses deepEquals to decide whether a paired entry changed. A null oldLoaders
	 * treats every entry as new, but dataloaders itself must not be null. Example: old {A, B}, new
	 * {B, C} with B changed gives A deleted, B updated, C added, and a result of [B, C].
	 */
	public IData[] addDataLoaders(List<WmDataLoaderConfig> oldLoaders, IData[] dataloaders, IData pipeline) throws Exception{
		List<WmDataLoaderConfig> needToBeUpdated = new ArrayList<>();
		List<WmDataLoaderConfig> needToBeDeleted = new ArrayList<>();
		List<WmDataLoaderConfig> newDataLoaders = new ArrayList<>();
		List<WmDataLoaderConfig> ignoredDataLoaders = new ArrayList<>();
		
		WmDataLoaderConfig newDataLoader = null;
		for(IData d:dataloaders) {
			newDataLoader = new WmDataLoaderConfig();
			newDataLoader.setIData(d);
			newDataLoaders.add(newDataLoader);
		}
		
		int index = -1;
		
		if(oldLoaders != null){
			for(WmDataLoaderConfig oldDataLoader: oldLoaders){
				index = newDataLoaders.indexOf(oldDataLoader);
				if(index == -1) {
					needToBeDeleted.add(oldDataLoader);
				} else {
					newDataLoader = newDataLoaders.get(index);
					if(needToUpdate(oldDataLoader, newDataLoader)) {
						// Entries built from the incoming IData are given the existing service
						// name here, because update throws when it is null.
						newDataLoader.setLoaderService(oldDataLoader.getLoaderService());
						needToBeUpdated.add(newDataLoader);
					} else {
						ignoredDataLoaders.add(newDataLoader);
					}
				}
			}
		}
		if(!needToBeDeleted.isEmpty()) {
			delete(needToBeDeleted);
		}
		
		if(!needToBeUpdated.isEmpty()) {
			update(needToBeUpdated, pipeline);
			// After both removals only unmatched entries remain, and those are the ones add
			// creates.
			newDataLoaders.removeAll(needToBeUpdated);//so that new consists of data loaders which need to be added
		}
		
		if(!ignoredDataLoaders.isEmpty()) {
			newDataLoaders.removeAll(ignoredDataLoaders);//so that new consists of data loaders which need to be added
		}
		
		if(!newDataLoaders.isEmpty()) {
			add(newDataLoaders, pipeline);
		}
		
		// The updated and unchanged entries are merged back so the result lists every loader, not
		// only the new ones.
		newDataLoaders.addAll(needToBeUpdated);
		newDataLoaders.addAll(ignoredDataLoaders);
		
		//sort the data loaders based upon name
		Collections.sort(newDataLoaders, new WmLoaderNameComparator());
		
		return newDataLoaders.stream().map(e -> e.getIData()).collect(Collectors.toList()).toArray(new IData[0]);
	}

	/**
	 * Each config is validated against the type names in the pipeline before its service is made.
	 * A failure throws at once, so services already created earlier in the same loop stay in
	 * place.
	 */
	private void add(List<WmDataLoaderConfig> newDataLoaders, IData pipeline) throws Exception{
		NSName loaderService = null;
		String loaderName = null;
		WmDataLoaderConfig loaderConfig = null;
		String message = null;
		for(Iterator<WmDataLoaderConfig> itr = newDataLoaders.iterator();itr.hasNext();){
			loaderConfig = itr.next();
			message = WmGraphQLValidator.validateCommonPropertiesOfDataLoader(loaderConfig, getAllTypes(pipeline));
			if(message != null) {
				// The message is chosen by whether a usable name exists to report.
				if(loaderConfig != null && !Strings.isEmpty(loaderConfig.getName())){
					//has non null and non empty name
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ADDING_LOADER, loaderConfig.getName(), message));
				}else {
					//has null, empty, or absent name
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ADDING_LOADER_NO_NAME, message));
				}
			}
			
			loaderName = loaderConfig.getName();
			loaderService = NSName.create(loadersFolderNSName.getFullName(), loaderName);
			
			NSRecord inputSig = getInputSig(loaderConfig);
			NSRecord outSing = getOutSing(loaderConfig, pipeline, false);
			// Both signature records are locked before the service is created with them.
			inputSig.setModifiable(false);
			outSing.setModifiable(false);
			
			// The service is created in the package given to the constructor.
			WmGraphQLNSUtil.createFlowService(Namespace.current().getPackage(pkg), loaderService, new NSSignature(inputSig, outSing));
			
			// Recording the full service name lets later calls find this loader for update or
			// delete.
			loaderConfig.setLoaderService(loaderService.getFullName());
		}
	}

	/**
	 * Services are not recreated; only their signatures are rebuilt from the current config and
	 * pipeline.
	 */
	private void update(List<WmDataLoaderConfig> needToBeUpdated, IData pipeline) throws Exception{
		Namespace ns = Namespace.current();
		String loaderService = null;
		String message = null;
		for(WmDataLoaderConfig loaderConfig:needToBeUpdated){
			message = WmGraphQLValidator.validateCommonPropertiesOfDataLoader(loaderConfig, getAllTypes(pipeline));
			if(message != null) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UPDATING_LOADER, loaderConfig.getName(), message));
			}
			
			loaderService = loaderConfig.getLoaderService();
			if(loaderService == null) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UPDATING_LOADER_LOADER_SVC_NULL, loaderConfig.getName()));
			}
			
			// If the stored name no longer resolves to a service, the signature is left untouched
			// and no error is raised.
			NSNode node = ns.getNode(NSName.create(loaderService));
			if(node instanceof NSService) {
				NSRecord inputSig = getInputSig(loaderConfig);
				NSRecord outSing = getOutSing(loaderConfig, pipeline, true);
				inputSig.setModifiable(false);
				outSing.setModifiable(false);
				((NSService) node).setSignature(new NSSignature(inputSig, outSing));
			}
		}
	}
	
	/**
	 * Each removed loader loses its service and, when its key names a document, that document too.
	 * Nodes already absent are skipped.
	 */
	private void delete(List<WmDataLoaderConfig> needToBeDeleted) throws Exception{
		String loaderService = null;
		WmDataLoaderKey key = null;
		for(WmDataLoaderConfig config: needToBeDeleted) {
			loaderService = config.getLoaderService();
			key = config.getKey();
			NSName loaderSvcNSName = NSName.create(loaderService);
			NSNode loader = Namespace.current().getNode(loaderSvcNSName);
			if(loader != null) {
				//service exists so delete it
				WmGraphQLNSUtil.deleteNSNode(loaderSvcNSName, pkg);
			}
			
			//document based key so delete the document
			if(key != null && key.getDocumentName() != null) {
				NSName docNSName = NSName.create(key.getDocumentName());
				NSNode keyDoc = Namespace.current().getNode(docNSName);
				if(keyDoc != null) {
					//key doc exists so delete it
					WmGraphQLNSUtil.deleteNSNode(docNSName, pkg);
				}
			}
			
		}
	}
	
	/**
	 * Returns true whenever deepEquals reports any difference, even when equals matched the two
	 * entries.
	 */
	public boolean needToUpdate(WmDataLoaderConfig oldL, WmDataLoaderConfig newL) {
		if(oldL.deepEquals(newL)) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Has side effects: it may create a key document in the namespace and it always stores the
	 * chosen key back on the config. Example: loader "author" with no usable key document gets
	 * "AuthorKey" in the keys folder.
	 */
	public NSRecord getInputSig(WmDataLoaderConfig newL) throws Exception{
		Namespace ns = Namespace.current();
		NSRecord inSig = new NSRecord(ns);
			
		String name = newL.getName();
		
		WmDataLoaderKey key = newL.getKey();
		String keyDocName = null;
		if(key != null) {
			keyDocName = key.getDocumentName();
		}else {
			key = new WmDataLoaderKey();
		}
		
		// A key naming a document that no longer exists is replaced by the default name rather
		// than recreated under its old name.
		if(Strings.isEmpty(keyDocName) || ns.getNode(NSName.create(keyDocName)) == null) {
			keyDocName = name.substring(0, 1).toUpperCase() + name.substring(1) + "Key";
			keyDocName = NSName.create(keysFolderNSName.getFullName(),keyDocName).getFullName();
		}
		
		// A missing document is created empty through the server's makeNode service.
		if(ns.getNode(NSName.create(keyDocName)) == null) {
			NSRecord keyDoc = createNSNode(keyDocName);
			Service.doInvoke("wm.server.ns", "makeNode", keyDoc.getAsData());
		}
		key.setDocumentName(keyDocName);
		inSig.addField("keys", NSField.FIELD_RECORDREF, NSField.DIM_ARRAY, keyDocName);
		
		newL.setKey(key);
		return inSig;
	}
	
	/**
	 * isEdit only chooses between the update and add wording of each error.
	 */
	public NSRecord getOutSing(WmDataLoaderConfig config, IData pipeline, boolean isEdit) throws WmGraphQLException {
		Namespace ns = Namespace.current();
		WmDataLoaderValue valueData = config.getValue();
		String type = valueData.getType();
		
		if(Strings.isEmpty(type)) {
			if(isEdit) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UPDATING_LOADER_TYPE_NULL, config.getName()));
			}else {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ADDING_LOADER_TYPE_NULL, config.getName()));
			}
		}
		
		IData typeData = getGraphQLTypeData(pipeline, type); 
		
		if(typeData == null) {
			if(isEdit) {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UPDATING_LOADER_INVALID_TYPE, config.getName(), type));
			}else {
				throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ADDING_LOADER_INVALID_TYPE, config.getName(), type));
			}
		}
		
		IDataMap typeDataMap = new IDataMap(typeData);
		String dataType = typeDataMap.getAsString("graphqlType");
		
		NSRecord output = new NSRecord(ns);
		NSRecord values = (NSRecord) output.createField("values", NSField.FIELD_RECORDREF, NSField.DIM_ARRAY, null);
		NSField value = null;
		// dim is the loader value's dimension, and it caps how deep a typed field may go before
		// the field falls back to an Object list.
		int dim = valueData.getDim();
		if(WmDataType.SCALAR.name().equals(dataType)) {
			Integer javaWrapperType = WmScalarTypeRegistry.getInstance().getJavaWrapperType(type);
			// A result of -1 means no wrapper type, so the plain field type from the registry is
			// used.
			if(javaWrapperType.intValue() == -1) {
				Integer fieldType = WmScalarTypeRegistry.getInstance().getFieldType(type);
				if(fieldType != null) {
					// String scalars may go to dimension 2 as a string table; other scalars only
					// to 1. Example: a non-string scalar with dim 2 becomes an Object list.
					if(fieldType.intValue() == NSField.FIELD_STRING) {
						value = values.createField("outputValue", dim > 2?NSField.FIELD_OBJECT:fieldType.intValue(), dim > 2?NSField.DIM_ARRAY:dim, null);
					}else {
						value = values.createField("outputValue", dim > 1?NSField.FIELD_OBJECT:fieldType.intValue(), dim > 1?NSField.DIM_ARRAY:dim, null);
					}
				}else {
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UNKNOWN_SCALAR_TYPE, type));
				}
			}else {
				// Wrapper-typed scalars are always Object fields; the wrapper type is set only for
				// dimensions 0 and 1, since deeper values become an Object list.
				value = values.createField("outputValue", NSField.FIELD_OBJECT, dim > 1?NSField.DIM_ARRAY:dim, null);
				if(dim <= 1) {
					value.setJavaWrapperType(javaWrapperType);
				}
			}
		}else if(WmDataType.ENUM.name().equals(dataType)) {
			// Enums become string fields limited to the enum's values, up to dimension 2; deeper
			// values become an Object list.
			String[] pickList = typeDataMap.getAsStringArray("values");
			if(dim <= 2) {
				value = values.createField("outputValue", NSField.FIELD_STRING, dim, null);
				value.setStringOptions(pickList);
			}else {
				value = values.createField("outputValue", NSField.FIELD_OBJECT, NSField.DIM_ARRAY, null);
			}
		}else {
			// Any other kind must map to a document type, which becomes a record reference for
			// dimensions 0 and 1.
			String valueNSName = getDataTypeNSName(pipeline, type);
			
			if(valueNSName == null) {
				if(isEdit) {
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_UPDATING_LOADER_TYPE_DOC_MISSING, config.getName(), type));
				}else {
					throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ADDING_LOADER_TYPE_DOC_MISSING, config.getName(), type));
				}
			}
			
			if(dim > 1) {
				value = values.createField("outputValue", NSField.FIELD_OBJECT, NSField.DIM_ARRAY, null);
			}else {
				value = values.createField("outputValue", NSField.FIELD_RECORDREF, dim, valueNSName);
			}
		}
		
		if(value != null) {
			values.addField(value);
		}
		// The output signature holds just the "values" record list.
		output.addField(values);
		return output;
	}
	
	/**
	 * Returns the documentTypeName of the first mapping whose graphqlTypeName matches, or null.
	 * The pipeline must contain the mapping array.
	 */
	private String getDataTypeNSName(IData pipeline, String dataType) {
		IData[] mappingArray = IDataUtil.getIDataArray(pipeline.getCursor(), "graphqlTypeToDocumentMapping");
		Optional<IDataMap> typeData =Arrays.stream(mappingArray).map(e -> new IDataMap(e)).filter(e -> dataType.equals(e.getAsString("graphqlTypeName"))).findFirst();
		if(typeData.isPresent()) {
			return typeData.get().getAsString("documentTypeName");
		}
		return null;
	}
	
	/**
	 * Returns the first "otherTypes" entry whose "name" matches, or null when none does.
	 */
	public IData getGraphQLTypeData(IData pipeline, String name) {
		IData[] otherTypes = IDataUtil.getIDataArray(pipeline.getCursor(), "otherTypes");
		Optional<IDataMap> type = Arrays.stream(otherTypes)
				.map(e -> new IDataMap(e))
				.filter((typeData) -> name.equals(typeData.getAsString("name")))
				.findFirst()
				;
		
		if(type.isPresent()) {
			return type.get().getIData();
		}
		return null;
	}
	
	/**
	 * Collects the name of each "otherTypes" entry; duplicate names collapse into one.
	 */
	public Set<String> getAllTypes(IData pipeline){
		IData[] otherTypes = IDataUtil.getIDataArray(pipeline.getCursor(), "otherTypes");
		Set<String> allTypes = Arrays.stream(otherTypes)
				.map(e -> new IDataMap(e))
				.map(e -> e.getAsString("name"))
				.collect(Collectors.toSet());
		
		if(allTypes == null) {
			return Collections.emptySet();
		}else {
			return allTypes;
		}
	}
	
	/**
	 * Builds an in-memory record with name and package only; the caller persists it.
	 */
	private NSRecord createNSNode(String nsName) {
		Namespace ns = Namespace.current();
		NSRecord nsRecord = new NSRecord(ns);
		nsRecord.setNSName(NSName.create(nsName));
		nsRecord.setPackage(ns.getPackage(pkg));
		return nsRecord;
	}

}
