/*
 * Tests one retrieved row against a $filter and, when the row fails, returns an empty feed to send
 * in place of that row. A null return tells the caller to carry on with its normal response. That
 * happens when there is no filter, when the schema uses a custom filter service, or when the row
 * matches.
 */
package com.zallador.is.odata.core.processor;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.queries.ODataSystemQueries;

import java.util.ArrayList;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;

public class FilterHandler {
	/**
	 * Made by the constructor; applyFilterSingleRow does the match test for each call.
	 */
	private ODataSystemQueries systemQueries;
	
	public FilterHandler() {
		systemQueries = new ODataSystemQueries();
	}

	public ODataResponse applyFilter(final FilterExpression filterExpression,
			final String contentType, final EdmEntitySet targetEntitySet,
			final EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties,
			final Map<String, Object> data,
			final NSODataService nsoDataService) throws ODataException, EntityProviderException {
		if (filterExpression != null) {
			// a custom filter service handles the filter itself
			if (!nsoDataService.getODataSchema().isUseCustomFilterService()) {
				boolean result = systemQueries.applyFilterSingleRow(filterExpression, targetEntitySet, data);
				if (!result) {
					return EntityProvider.writeFeed(contentType, targetEntitySet, new ArrayList<Map<String, Object>>(), properties.build());
				}
			}
		}
		return null;
	}
	
}
