/*
 * Supplies the inline data Olingo needs when it writes expanded navigation properties for entries
 * and feeds. For each navigation it resolves the target entity set from the source set, takes the
 * key of the entry being written and loads the related records through a RetrieveOperation. The
 * inline write properties take the target type's callbacks from the same ProcessorImpl, so
 * expansions nested deeper in the request come back through this class. ODataExceptions are
 * rewrapped because the callback signatures allow only ODataApplicationException.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.runtime.operations.RetrieveOperation;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.callback.OnWriteEntryContent;
import org.apache.olingo.odata2.api.ep.callback.OnWriteFeedContent;
import org.apache.olingo.odata2.api.ep.callback.WriteEntryCallbackContext;
import org.apache.olingo.odata2.api.ep.callback.WriteEntryCallbackResult;
import org.apache.olingo.odata2.api.ep.callback.WriteFeedCallbackContext;
import org.apache.olingo.odata2.api.ep.callback.WriteFeedCallbackResult;
import org.apache.olingo.odata2.api.exception.ODataApplicationException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;

public class WmEntryCallBack implements OnWriteEntryContent,OnWriteFeedContent {

	private final URI serviceRoot;
	private final ProcessorImpl processor;

	WmEntryCallBack(ProcessorImpl processor,URI serviceRoot) {
		this.processor = processor;
		this.serviceRoot = serviceRoot;
	}

	@Override
	public WriteFeedCallbackResult retrieveFeedResult(
			WriteFeedCallbackContext context) throws ODataApplicationException {
		try {
			WriteFeedCallbackResult result = new WriteFeedCallbackResult();
			EdmEntitySet targetEntitySet = context.getSourceEntitySet()
					.getRelatedEntitySet(context.getNavigationProperty());
			EdmEntitySet sourceEntitySet = context.getSourceEntitySet();
			// The keys are those of the parent entry being written; together with the source set,
			// they tell the retrieve which related records belong to it.
			Map<String, Object> keys = context.extractKeyFromEntryData();
			List<Map<String, Object>> values = readRelatedData(targetEntitySet, keys,
					sourceEntitySet);
			result.setFeedData(values);

			// Passing the target type's callbacks lets a nested $expand inside this inline feed be
			// resolved the same way, and the context's self link is carried into the inline feed.
			EntityProviderWriteProperties inlineProperties = EntityProviderWriteProperties
					.serviceRoot(serviceRoot)
					.callbacks(processor.getCallbacks(targetEntitySet.getEntityType()))
							.expandSelectTree(
									context.getCurrentExpandSelectTreeNode())
									.selfLink(context.getSelfLink())
									.build();
			result.setInlineProperties(inlineProperties);
			return result;
		} catch (ODataException e) {
			// Locale.ROOT is used because the message is taken from the original exception, whose
			// cause stays attached.
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);
		}
	}

	@Override
	public WriteEntryCallbackResult retrieveEntryResult(
			WriteEntryCallbackContext context) throws ODataApplicationException {
		try {
			WriteEntryCallbackResult result = new WriteEntryCallbackResult();
			EdmEntitySet targetEntitySet = context.getSourceEntitySet()
					.getRelatedEntitySet(context.getNavigationProperty());
			EdmEntitySet sourceEntitySet = context.getSourceEntitySet();
			Map<String, Object> keys = context.extractKeyFromEntryData();
			// For a to-one navigation only the first returned record is used. A null first element
			// produces an empty entry, and no inline write properties are set for it.
			Map<String, Object> relatedData = readRelatedData(targetEntitySet, keys, sourceEntitySet).get(0);
			if (relatedData == null) {
				result.setEntryData(Collections.<String, Object> emptyMap());
			} else {
				result.setEntryData(relatedData);
				EntityProviderWriteProperties inlineProperties = EntityProviderWriteProperties
						.serviceRoot(serviceRoot)
						.callbacks(processor.getCallbacks(targetEntitySet.getEntityType()))
								.expandSelectTree(
										context.getCurrentExpandSelectTreeNode())
										.build();
				result.setInlineProperties(inlineProperties);
			}
			return result;
		} catch (ODataException e) {
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);
		}
	}
	
	List<Map<String, Object>> readRelatedData(EdmEntitySet targetEntitySet,
			Map<String, Object> keys, EdmEntitySet sourceEntitySet) throws ODataException {

		// A navigation that resolves to no entity set is reported as not found. A parent entry
		// with no key values is rejected, because a retrieve needs keys to select the related
		// data.
		if (targetEntitySet == null) {
			throw new ODataNotFoundException(EdmException.PROPERTYNOTFOUND);
		} else if (keys.isEmpty()) {
			throw new ODataException("The related keys are empty ");
		} else {
			// Keys are converted to strings with String.valueOf, and the LinkedHashMap keeps the
			// parent's key order. For example, {Id=7, Region=null} becomes {"Id"="7",
			// "Region"="null"}.
			Map<String, String> tempKeys = new LinkedHashMap<String, String>();
			for (String key : keys.keySet()) {
				tempKeys.put(key, String.valueOf(keys.get(key)));
			}

			RetrieveOperation retrieveOperation = new RetrieveOperation(processor.getContext(), targetEntitySet,
					null, tempKeys, sourceEntitySet, null);
			// The external flag comes from the service schema, looked up by the target entity
			// type's name, and must be set before execute runs.
			WmEntityType wmEntityType = processor.getOdataService().getODataSchema()
					.getEntityType(targetEntitySet.getEntityType().getName());
			retrieveOperation.setExternalEntity(wmEntityType.isExternal());

			return retrieveOperation.execute().getData();
		}
	}

}
