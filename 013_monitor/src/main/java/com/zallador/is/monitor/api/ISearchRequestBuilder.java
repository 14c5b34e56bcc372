package com.zallador.is.monitor.api;

/**
 * The ISearchRequest builder.
 */
public interface ISearchRequestBuilder extends ISearchRequest {

	/**
	 * Add a partial term query.
	 * <pre>
	 * Tokenizes <b>value</b> and adds a <b>boolean query</b> of terms in the document  
	 * 		<b>[+field:token1 +field:token2 .. ]</b>
	 * </pre>
	 * 
	 * @param field the field
	 * @param value the value
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addTerm(String field, String value) throws SearchException;

	/**
	 * Add an exclusive partial term query.
	 * <pre>
	 * Tokenizes <b>value</b> and adds a <b>boolean "must not" query</b> of terms in the document  
	 * 		<b>[-field:token1 -field:token2 .. ]</b>
	 * </pre>
	 * 
	 * @param field the field
	 * @param value the value
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder exclusiveTerm(String field, String value) throws SearchException;

	/**
	 * Add a range partial term query.
	 * <pre>
	 * Tokenizes <b>from</b> and <b>to</b> and adds a <b>boolean "must" query</b> of terms in the document which are the token <b>range</b>
	 * "from"<= token <= "to", both inclusively.
	 * </pre>
	 * 
	 * @param field the field
	 * @param from the inclusive lower bound of the range
	 * @param to the inclusive upper bound of the range
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addRangeTerm(String field, String from, String to) throws SearchException;


	/**
	 * add a range partial term query.
	 * <pre>
	 * Tokenizes <b>from</b> and <b>to</b> and adds a <b>boolean "must" query</b> of terms in the document  
	 * which are the token <b>range</b> "from"<= token <= "to", inclusively or exclusively depending on the 
	 * <b>fromInclusive</b> and <b>toInclusive</b> parameters.
	 * </pre>
	 * 
	 * @param field the field
	 * @param from the lower bound of the range
	 * @param to the upper bound of the range
	 * @param fromInclusive if the lower bound should be inclusive
	 * @param toInclusive if the upper bound should be inclusive
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addRangeTerm(String field, String from,
			String to, boolean fromInclusive, boolean toInclusive) throws SearchException;

	/**
	 * Add an exclusive range partial term query.
	 * <pre>
	 * Tokenizes <b>from</b> and <b>to</b> and adds a <b>boolean "must not" query</b> of terms in the document  which are the token <b>range</b> "from"<= token <= "to", both inclusively or exlusively depending on the
	 * <b>fromInclusive</b> and <b>toInclusive</b> parameters.
	 * </pre>
	 *
	 * @param field the field
	 * @param from the lower bound of the range
	 * @param to the upper bound of the range
	 * @param fromInclusive if the lower bound should be inclusive
	 * @param toInclusive if the upper bound should be inclusive
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder exclusiveRangeTerm(String field, String from, String to, 
			boolean fromInclusive, boolean toInclusive) throws SearchException;

	/**
	 * Add a time range term to limit results to a range of time.
	 * 
	 * @param searchRange the search range.
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 * @see SearchRange
	 */
	public ISearchRequestBuilder addTimeRange(SearchRange searchRange)  throws SearchException;

	/**
	 * Add an exclusive time range term to limit results to a range of time.
	 * 
	 * @param searchRange the search timeframe
	 * @param startInclusive whether the lower bound be inclusive
	 * @param endInclusive whether the upper bound be inclusive
	 * @return the search request builder
	 * @throws SearchException if parameters are invalid
	 * @see SearchRange
	 */
	public ISearchRequestBuilder exclusiveTimeRange(SearchRange searchRange, 
			boolean startInclusive, boolean endInclusive) throws SearchException;

	/**
	 * Add a search field for time-series search tweaking.
	 * <pre>
	 * Allows the user to add specific fields to search on in the query.  
	 * </pre>
	 * 
	 * @param field the search field to search on
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addSearchField(String field) throws SearchException;

	/**
	 * Add a Lucene query expression to the search.
	 * <pre>
	 * Adds a raw Lucene query expression.
	 * </pre>
	 * 
	 * @param qe the item to search
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addLuceneQueryExpression(String qe) throws SearchException;

	/**
	 * Add a partial term to the query that contains wildcards.
	 * <pre>
	 * Adds a pattern to be searched with wildcards such as ? (match a single character)
	 * and * (match zero or more characters)
	 * </pre>
	 * 
	 * @param field the field
	 * @param value the wildcard expression 
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder addWildCardTerm(String field, String value)
			throws SearchException;

	/**
	 * Add an exclusive wildcard term.
	 * <pre>
	 * Adds an exclusive wildcard term - "must not" match the wildcard pattern.
	 * </pre> 
	 * @param field the field
	 * @param value the wildcard expression 
	 * @return the ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder exclusiveWildCardTerm(String field, String value)
			throws SearchException;

	/**
	 * Sort the results by field.
	 * 
	 * @param field The field to sort on
	 * @return The ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder sortBy(String field) throws SearchException;

	/**
	 * Sort the results by field.
	 * 
	 * @param field The field to sort on
	 * @param ascending If <b>false</b>, sorts in descending order
	 * @return The ISearchRequestBuilder
	 * @throws SearchException
	 */
	public ISearchRequestBuilder sortBy(String field, boolean ascending) throws SearchException;


	/**
	 * Obtain the list of distinct values for a field.
	 * 
	 * @param field The field
	 * @return The request for the unique field values
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field) throws SearchException;

	/**
	 * Obtain the list of distinct values for a field.
	 * 
	 * @param field The field
	 * @param ascending If <b>false</b>, sorts in descending order
	 * @return The request for the unique field values
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field, boolean ascending) throws SearchException;

	/**
	 * Obtain the list of distinct values for a field.
	 * 
	 * @param field The field
	 * @param filter The text of the field to require in the results
	 * @return The request for the unique field values
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field, String filter) throws SearchException;

	/**
	 * Obtain the list of distinct values for a field.
	 * 
	 * @param field The field
	 * @param filter The text of the field to require in the results
	 * @param ascending If <b>false</b>, sorts in descending order
	 * @return The request for the unique field values
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field, String filter, boolean ascending) throws SearchException;

	/**
	 * Obtain the list of distinct values for a field.
	 * 
	 * @param field The field
	 * @param filter The text of the field to require in the results
	 * @param sortField The field to sort by
	 * @param ascending If <b>false</b>, sorts in descending order
	 * @return The request for the unique field values
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field, String filter, String sortField, boolean ascending) throws SearchException;

}
