/*
 * Resolves a batch of IData keys with one call to a configured loader service, run on another
 * thread. Duplicate keys are collapsed in first-seen order, the service must return a values array
 * of equal length, and each value is converted and mapped back so the result lines up with the
 * original keys. The invoke state must be set before load for the worker thread to use it.
 */
package com.zallador.is.graphql.core;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.WmGraphQLRuntimeException;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.dataloader.BatchLoader;

public class WmBatchDataLoader implements BatchLoader<IData, Object> {
	
	private String name;
	private String loaderService;
	/**
	 * Copied into the worker thread's thread-local before each batch; when it is null, that
	 * thread's state is left untouched.
	 */
	private InvokeState invokeState;
	
	public WmBatchDataLoader(String name ,String loaderService) {
		this.name = name;
		this.loaderService = loaderService;
	}
    @Override
    public CompletionStage<List<Object>> load(List<IData> keys) {
    	// No executor is given, so the default async pool runs the batch, and the caller's
    	// thread-local invoke state does not carry over.
    	return CompletableFuture.supplyAsync(() -> handleBatchRequest(keys));
    }
	private List<Object> handleBatchRequest(List<IData> keys) {
		if (invokeState != null) {
			// Set root invoke state
			InvokeState.setStateInThreadLocal(this.invokeState);
		}
		List<Object> outList = new ArrayList<>();
		if (keys == null || keys.isEmpty()) {
			return outList;
		}
		// Depends on IData equals and hashCode and keeps first-seen order, so keysData[i] pairs
		// with values[i].
		Set<IData> keySet = new LinkedHashSet<>(keys);
		IData[] keysData = keySet.toArray(new IData[0]);

		IDataMap inputMap = new IDataMap();
		inputMap.put("keys", keysData);

		try {
			IData output = WmDataFetcherHelper.invokeDataLoader(loaderService, inputMap.getIData());
			IDataMap outMap = new IDataMap(output);
			Object values = outMap.get("values");

			if (values == null) {
				throw new WmGraphQLException(WmDataFetcherHelper.getMessage(
						WmGraphQLMsgBundle.ERROR_INVALID_LENGTH_FOR_VALUES,
						new Object[]{name, Integer.valueOf(keySet.size()), Integer.valueOf(0)}));
			}
			if (!(values instanceof IData[])) {
				throw new WmGraphQLException(WmDataFetcherHelper.getMessage(
						WmGraphQLMsgBundle.ERROR_INVALID_DATA_FOR_VALUES));
			}

			IData[] valuesDataArray = (IData[]) values;

			if (valuesDataArray.length != keySet.size()) {
				throw new WmGraphQLException(WmDataFetcherHelper.getMessage(
						WmGraphQLMsgBundle.ERROR_INVALID_LENGTH_FOR_VALUES,
						new Object[]{name, Integer.valueOf(keySet.size()), Integer.valueOf(valuesDataArray.length)}));
			}

			// Equal sizes mean no key was dropped as a duplicate, so the values already align with
			// the keys by position.
			if (keys.size() == keySet.size()) {
				for (IData out : valuesDataArray) {
					outList.add(WmDataFetcherHelper.populateOutData(out, loaderService, "outputValue", true));
				}
			} else
			{
				// For keys [A,B,A], the loader sends [A,B], receives [vA,vB] and returns
				// [vA,vB,vA].
				int i = 0;
				Map<IData, Object> map = new HashMap<>();
				for (IData out : valuesDataArray) {
					map.put(keysData[i], WmDataFetcherHelper.populateOutData(out, loaderService, "outputValue", true));
					i++;
				}
				for (IData key : keys) {
					outList.add(map.get(key));
				}
				map.clear();
			}

			keySet.clear();
			return outList;

		} catch (Exception e) {
			// Runtime GraphQL errors pass through unchanged; any other exception is logged and
			// rethrown with a generic message, keeping the cause.
			if (e instanceof WmGraphQLRuntimeException) {
				throw (WmGraphQLRuntimeException) e;
			}
			JournalLogger.logError(WmGraphQLMsgBundle.ERROR_LOADING_DATA, WmGraphQLMsgBundle.FAC, e.getMessage());
			if (JournalLogger.isLogEnabledDebugPlus(1, 0, WmGraphQLMsgBundle.FAC)) {
				Server.logError(e);
			}
			String message = WmDataFetcherHelper.getMessage(WmGraphQLMsgBundle.ERROR_INTERNAL_ERROR_WHILE_DATA_LOADING_FIELD);
			throw new WmGraphQLRuntimeException(message, e);
		}
	}
	
	public void setInvokeState(InvokeState invokeState) {
		this.invokeState = invokeState;
	}
	public InvokeState getInvokeState() {
		return invokeState;
	}
	public String getLoaderService() {
		return loaderService;
	}
	public void setLoaderService(String loaderService) {
		this.loaderService = loaderService;
	}
	public String getName() {
		return name;
	}
}
