package com.zallador.is.monitor.lucene.search;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchRequest;
import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * A SearchRequest is a Query and a list of fields defining what to return in a search request.
 *
 * A SearchRequest is also a data structure for search grouping requests.
 */
public class SearchRequest implements ISearchRequestBuilder {

	int maxResults;
	int maxTextRows = 500;
	/**
	 * Field initializers run before every constructor body, so each constructor reads the page
	 * size from LuceneManager.
	 */
	int searchPageSize = LuceneManager.instance().getSearchPageSize();
	/**
	 * 0 is reachable only as the initial value, because setPage accepts only values of 1 or more.
	 */
	int page = 0;

	String queryExpression = null;
	Sort sort = null;
	Sort sortWithinGroup = null;
	BooleanQuery.Builder searchQueryBuilder = new BooleanQuery.Builder();

	String groupingField = null;
	boolean iterateWithinGroup = false;
	private List<SearchException> parseErrors = null;

	final Map<String, SortField.Type> fieldsAndDataType = new HashMap<String, SortField.Type>() {{
		 put("apiCat", SortField.Type.STRING);
		 put("code", SortField.Type.STRING);
		 put("execTot", SortField.Type.INT);
		 put("execStat", SortField.Type.STRING);
		 put("cat", SortField.Type.STRING);
		 put("ts", SortField.Type.LONG);
		 put("origin", SortField.Type.STRING);
		 put("execMs", SortField.Type.INT);
		 put("nsName", SortField.Type.STRING);
		 put("serverId", SortField.Type.STRING);
		 put("memberName", SortField.Type.STRING);
		 put("cat", SortField.Type.STRING);
	 }};

	/**
	 * This is a live view of the map's keys, and it is used to decide which fields are numeric and
	 * which may be sorted on.
	 */
	public Set fieldsList = fieldsAndDataType.keySet();



	public SortField.Type getFieldDataType(String fieldName){return fieldsAndDataType.get(fieldName);}

	boolean includeResourceText = false;

	String field = null;

	/**
	 * Constructs a SearchRequest on the "contents" field with the default max results.
	 * @param queryExpression
	 */
	public SearchRequest(String queryExpression) throws SearchException {
		this("contents", queryExpression, null, LuceneManager.instance().getMaxResults(), false);
	}

	/**
	 * Constructs a SearchRequest on the "contents" field.
	 * @param queryExpression
	 * @param maxResults
	 */
	public SearchRequest(String queryExpression, int maxResults) throws SearchException {
		this("contents", queryExpression, null, maxResults, false);
	}

	/**
	 * Constructs a SearchRequest
	 *
	 * @param queryExpression	a lucene query expression
	 * @param maxResults		max number of events returned
	 * @param includeResourceText	if true includes the resource text in each event
	 */
	public SearchRequest(String queryExpression, int maxResults, boolean includeResourceText) throws SearchException {
		this("contents", queryExpression, null, maxResults, includeResourceText);
	}

	/*
	 * Constructs a SearchRequest
	 *
	 * @param field				the default field for the query parser
	 * @param queryExpression	a lucene query expression
	 * @param sort				a Sort object
	 * @param maxResults		max number of events returned
	 * @param includeResourceText	if true includes the resource text in each event
	 */
	public SearchRequest(String field, String queryExpression, Sort sort, int maxResults, boolean includeResourceText) throws SearchException {

		if (queryExpression == null) {
			SearchException se = new SearchException("45.201", new Object[] { "queryExpression" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		// Constructors only require a positive value. The upper bound from LuceneManager is
		// enforced only in setMaxResults.
		if (maxResults <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "maxResults" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		try {
			this.field = field;
			this.sort = sort;
			Analyzer analyzer = LuceneManager.instance().createAnalyzer();
			QueryParser parser = null;
			// With a null field the parser's default field is the empty name, so unqualified terms
			// in the expression search that empty field.
			if (field != null)
				parser = new QueryParser(field, analyzer);
			else
				parser = new QueryParser("", analyzer);
			this.includeResourceText = includeResourceText;
			this.maxResults = maxResults;
			this.queryExpression = queryExpression;
			this.searchQueryBuilder = new BooleanQuery.Builder();
			Query query = null;
			try {
				// The outer catch below also catches this 45.55 exception, so a parse error is
				// logged twice and reaches the caller as 45.62 with the 45.55 exception as its
				// cause.
				query = parser.parse(queryExpression);
			} catch (ParseException e) {
				SearchException se = new SearchException("45.55", new Object[] { e.getMessage() }, e);
				Utils.logInternalEvent(EventType.ERROR, null, se);
				throw se;
			}
			this.searchQueryBuilder.add(query, BooleanClause.Occur.MUST);
			this.groupingField = null;
			this.sortWithinGroup = null;
			this.iterateWithinGroup = false;
		} catch (Exception e) {
			SearchException se = new SearchException("45.62", new Object[] { queryExpression, e.getMessage() }, e);
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
	}

	/**
	 * Constructs a SearchRequest for a time range.
	 *
	 * @param range 			a SearchRange
	 * @param sort				a Sort object
	 * @param maxResults		max number of events returned
	 * @param includeResourceText	if true includes the resource text in each event
	 *
	 */
	public SearchRequest(SearchRange range, Sort sort, int maxResults, boolean includeResourceText) throws SearchException {
		// range is dereferenced while the arguments are evaluated, so a null range throws
		// NullPointerException before the null checks of the delegated constructor run.
		this(NumericDocValuesField.newSlowRangeQuery("ts", range.getStart(), range.getEnd()), sort, maxResults, includeResourceText);
	}

	/**
	 * Constructs a SearchRequest
	 *
	 * @param query				a lucene Query
	 * @param sort				a Sort object
	 * @param maxResults		max number of events returned
	 * @param includeResourceText	if true includes the resource text in each event
	 */
	public SearchRequest(Query query, Sort sort, int maxResults, boolean includeResourceText) throws SearchException {

		if (query == null) {
			SearchException se = new SearchException("45.201", new Object[] { "query" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		if (maxResults <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "maxResults" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		this.searchQueryBuilder = new BooleanQuery.Builder();
		this.sort = sort;
		this.maxResults = maxResults;
		this.includeResourceText = includeResourceText;
		// The text form of the query is kept only so this request has an expression string like
		// the one built by the parsing constructor.
		this.queryExpression = query.toString();
		this.searchQueryBuilder.add(query, BooleanClause.Occur.MUST);
		this.groupingField = null;
		this.sortWithinGroup = null;
		this.iterateWithinGroup = false;
	}

	/**
	 * Constructs a SearchRequest with an empty query, optionally grouped
	 *
	 * @param sort				a Sort object
	 * @param maxResults		max number of events returned
	 * @param includeResourceText	if true includes the resource text in each event
	 * @param groupingField		the field that we want to group
	 * @param sortWithinGroup	the sort for the result within the group
	 * @param iterateWithinGroup	if true, returns each events of a group
	 */
	public SearchRequest(Sort sort, int maxResults, boolean includeResourceText, String groupingField,
	                     Sort sortWithinGroup, boolean iterateWithinGroup) throws SearchException {
		if (maxResults <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "maxResults" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		// The query starts empty, so field and queryExpression stay null until clauses are added
		// through the builder methods.
		this.searchQueryBuilder = new BooleanQuery.Builder();
		this.sort = sort;
		this.maxResults = maxResults;
		this.includeResourceText = includeResourceText;
		this.groupingField = groupingField;
		this.sortWithinGroup = sortWithinGroup;
		this.iterateWithinGroup = iterateWithinGroup;
	}

	public SearchRequest() throws SearchException {
		this(LuceneManager.instance().getMaxResults());
	}

	public SearchRequest(int maxResults) throws SearchException {
		this(null, maxResults, false, null, null, false);
	}
	/**
	 *
	 * @return the grouping field for search request on Group
	 */

	public String getGroupingField() {
		return groupingField;
	}

	/**
	 *
	 * @return the flag for group iteration
	 */

	public boolean isIterateWithinGroup() {
		return iterateWithinGroup;
	}

	/**
	 * Set the maximum number of results expected. The upper bound is the max results of the LuceneManager.
	 *
	 * @param maxResults	set the max number of results expected
	 */
	@Override
	public void setMaxResults(int maxResults) throws SearchException {
		int max = LuceneManager.instance().getMaxResults();
		// The valid range is 1 to LuceneManager's max results inclusive. Anything outside it
		// throws 45.7, and the message includes the current query text.
		if (maxResults > 0 && maxResults <= max) {
			this.maxResults = maxResults;
		} else {
			SearchException se = new SearchException("45.7", new Object[] { maxResults, getSearchQuery().toString(), max });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
	}

	@Override
	public int getMaxResults() {
		return maxResults;
	}

	@Override
	public void setMaxTextRows(int maxRows) throws SearchException {
		if (maxRows <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "maxRows" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		this.maxTextRows = maxRows;
	}

	@Override
	public int getMaxTextRows() {
		return maxTextRows;
	}

	/**
	 * Returns a Lucene query instance
	 *
	 * @return	the lucene query
	 */
	public Query getSearchQuery() { return searchQueryBuilder.build(); }

	/**
	 * Return a Sort instance
	 *
	 * @return	the Sort used by the search
	 */
	public Sort getSort() {
		return sort;
	}

	@Override
	public boolean isIncludeResourceText() {
		return includeResourceText;
	}

	@Override
	public void setSearchPageSize(int searchPageSize) throws SearchException {
		if (searchPageSize <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "searchPageSize" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		this.searchPageSize = searchPageSize;
	}
	@Override
	public int getPage() {
		return page;
	}

	@Override
	public void setPage(int page) throws SearchException {
		if (page <= 0) {
			SearchException se = new SearchException("45.200", new Object[] { "page" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		this.page = page;
	}

	@Override
	public int getSearchPageSize() {
		return searchPageSize;
	}

	@Override
	public String toString() {
		// Each call builds a fresh query. A request with no clauses prints as empty text, so it
		// falls back to Object.toString.
		if (getSearchQuery().toString() == null || getSearchQuery().toString().isEmpty())
			return super.toString();
		else
			return "Up to " + maxResults + " results for " + getSearchQuery().toString();
	}

	@Override
	public ISearchRequestBuilder addTerm(String field, String value) throws SearchException {
		return addTerm(field, value, BooleanClause.Occur.MUST);
	}

	public ISearchRequestBuilder addApproxTerm(String field, String value) throws SearchException {
		// SHOULD clauses in a BooleanQuery that also has MUST clauses change only scoring, not
		// which documents match.
		return addTerm(field, value, BooleanClause.Occur.SHOULD);
	}

	@Override
	public ISearchRequestBuilder exclusiveTerm(String field, String value) throws SearchException {
		return addTerm(field, value, BooleanClause.Occur.MUST_NOT);
	}

	public ISearchRequestBuilder addTerm(String field, String value, BooleanClause.Occur occur) throws SearchException{
		if (field == null) {
			SearchException se = new SearchException("45.201", new Object[] { "field" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if (value == null) {
			SearchException se = new SearchException("45.201", new Object[] { "value" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		// A field is refused when the current query text already has a clause on it, that is, its
		// name followed by ':' at the start of a clause. For example, adding "execMs" after "+execMs:[5 TO
		// 9]" throws 45.150 with the query text from "execMs" onward.
		String queryText = getSearchQuery().toString();
		Matcher fieldMatcher = Pattern.compile("(^|[\\s+\\-(])" + Pattern.quote(field) + ":").matcher(queryText);
		if(fieldMatcher.find()){
			SearchException se = new SearchException("45.150",new Object[] { field ,queryText.substring(fieldMatcher.end(1))});
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		Query query = null;

		// Only fields listed in fieldsAndDataType with a non-STRING type take this path. INT
		// fields such as execMs are also parsed as long, and a non-numeric value throws
		// NumberFormatException rather than SearchException.
		if ((this.fieldsList.contains(field)) && getFieldDataType(field) != SortField.Type.STRING) // numeric fields are matched through their doc values
				{
					query = NumericDocValuesField.newSlowExactQuery(field, Long.valueOf(value));

					}
				else
		{
			Term term = new Term(field, value);

			query = new TermQuery(term);
		}

		searchQueryBuilder.add(query, occur);
		return this;
	}


	@Override
	public ISearchRequestBuilder addRangeTerm(String field, String lower, String upper) throws SearchException{
		// The default range is half-open: lower is included and upper is excluded.
		return addRangeTerm(field, lower, upper, true, false);
	}

	@Override
	public ISearchRequestBuilder addRangeTerm(String field, String lower, String upper, boolean includeLower, boolean includeUpper) throws SearchException{
		return addRangeTerm(field, lower, upper, includeLower, includeUpper, BooleanClause.Occur.MUST);
	}

	public ISearchRequestBuilder addApproxRangeTerm(String field, String lower, String upper, boolean includeLower, boolean includeUpper) throws SearchException{
		return addRangeTerm(field, lower, upper, includeLower, includeUpper, BooleanClause.Occur.SHOULD);
	}

	@Override
	public ISearchRequestBuilder exclusiveRangeTerm(String field, String lower, String upper, boolean includeLower, boolean includeUpper) throws SearchException {
		return addRangeTerm(field, lower, upper, includeLower, includeUpper, BooleanClause.Occur.MUST_NOT);
	}

	public ISearchRequestBuilder addRangeTerm(String field, String lower, String upper, boolean includeLower, boolean includeUpper, BooleanClause.Occur occur) throws SearchException {
		if (field == null) {
			SearchException se = new SearchException("45.201", new Object[] { "field" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if (lower == null) {
			SearchException se = new SearchException("45.201", new Object[] { "lower" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if (upper == null) {
			SearchException se = new SearchException("45.201", new Object[] { "upper" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		Query query;
		if ((this.fieldsList.contains(field)) && getFieldDataType(field) != SortField.Type.STRING) {

			// Both bounds are parsed as long, so a non-numeric bound throws NumberFormatException
			// before any clause is added.
			long lowerValue = Long.valueOf(lower);
			long upperValue = Long.valueOf(upper);

			// the doc values range query is inclusive on both ends
			if (!includeLower)
				lowerValue = Math.addExact(lowerValue, 1);
			// Exclusive bounds are narrowed by one. For example, lower 10 and upper 20 with
			// neither end included become the range 11 to 19. Math.addExact throws
			// ArithmeticException at Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
			if (!includeUpper)
				upperValue = Math.addExact(upperValue, -1);

			query = NumericDocValuesField.newSlowRangeQuery(field, lowerValue, upperValue);
		} else {
			query = TermRangeQuery.newStringRange(field, lower, upper, includeLower, includeUpper);

		}

		searchQueryBuilder.add(query, occur);

		return this;
	}

	@Override
	public ISearchRequestBuilder exclusiveTimeRange(SearchRange sRange, boolean includeLower, boolean includeUpper) throws SearchException {
		validateSearchRange(sRange);
		// "ts" is mapped as LONG, so this goes through the doc-values range path, with the include
		// flags applied by shifting the bounds.
		return addRangeTerm("ts", Long.toString(sRange.getStart()), Long.toString(sRange.getEnd()), includeLower, includeUpper, BooleanClause.Occur.MUST_NOT);
	}

	@Override
	public ISearchRequestBuilder addTimeRange(SearchRange sRange) throws SearchException {
		validateSearchRange(sRange);
		// Both ends of the range are inclusive here, unlike addRangeTerm's default.
		Query query = NumericDocValuesField.newSlowRangeQuery("ts", sRange.getStart(), sRange.getEnd());
		searchQueryBuilder.add(query, BooleanClause.Occur.MUST);
		return this;
	}


	@Override
	public ISearchRequest getDistinctValueOfField(String field) throws SearchException {
		getDistinctValueOfField(field, null, null, false);

		return this;
	}

	@Override
	public ISearchRequest getDistinctValueOfField(String field, String groupSortBy) throws SearchException {
		getDistinctValueOfField(field, groupSortBy, null, false);

		return this;
	}

	@Override
	public ISearchRequest getDistinctValueOfField(String field, boolean iterateWithGroup) throws SearchException {
		getDistinctValueOfField(field, null, null, iterateWithGroup);

		return this;
	}

	@Override
	public ISearchRequest getDistinctValueOfField(String field, String groupSortBy, boolean iterateWithGroup) throws SearchException {
		getDistinctValueOfField(field, groupSortBy, null, iterateWithGroup);

		return this;
	}

	@Override
	public ISearchRequest getDistinctValueOfField(String field, String groupSortByField, String sortFieldWithinGroup, boolean iterateWithGroup) throws SearchException {
		if (field == null) {
			SearchException se = new SearchException("45.201", new Object[] { "field" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if (groupSortByField == null) {
			sort = null;
		} else if (fieldsList.contains(groupSortByField)) {
			sort = new Sort(new SortField(groupSortByField, getFieldDataType(groupSortByField)));
		} else {
			// An unknown group sort field is logged but does not throw, and the sort already set
			// stays unchanged.
			Utils.logInternalEvent(EventType.ERROR,null,"45.8",new Object[]{"groupSortByField ",groupSortByField,fieldsList.toString()});
		}
		if (sortFieldWithinGroup == null) {
			sortWithinGroup = null;
		} else if (fieldsList.contains(sortFieldWithinGroup)) {
			sortWithinGroup = new Sort(new SortField(sortFieldWithinGroup, getFieldDataType(sortFieldWithinGroup)));
		} else {
			// As above, an unknown field leaves sortWithinGroup unchanged and the call still sets
			// the grouping field.
			Utils.logInternalEvent(EventType.ERROR,null,"45.8",new Object[]{"sortFieldWithinGroup ",sortFieldWithinGroup,fieldsList.toString()});
		}
		// Grouping is set even when a sort field was rejected above, and iterateWithinGroup
		// controls whether individual events of each group are returned.
		groupingField = field;
		iterateWithinGroup = iterateWithGroup;

		return this;
	}

	/**
	 * Groups by the given field without iterating within the groups.
	 *
	 * @param field					the grouping field
	 * @param groupSortByField		the field used to sort the groups
	 * @param sortFieldWithinGroup	the field used to sort within a group
	 * @return this request
	 * @throws SearchException
	 */
	public ISearchRequest getDistinctValueOfField(String field, String groupSortByField, String sortFieldWithinGroup) throws SearchException {
		getDistinctValueOfField(field, groupSortByField, sortFieldWithinGroup, false);

		return this;
	}

    /**
     * Returns the sort within a group
     * @return sort 	sort within a group
     */
    public Sort getSortWithinGroup() {
        return sortWithinGroup;
    }

	@Override
	public ISearchRequestBuilder addLuceneQueryExpression(String luceneQueryExpression) throws SearchException {
		return addLuceneQueryExpression(luceneQueryExpression, BooleanClause.Occur.MUST);
	}

	public ISearchRequestBuilder addLuceneQueryExpression(String luceneQueryExpression, BooleanClause.Occur occur) throws SearchException{
		if (luceneQueryExpression == null) {
			SearchException se = new SearchException("45.201", new Object[] { "luceneQueryExpression" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		// Unqualified terms in the expression target the empty field name, not the field passed to
		// the constructor.
		QueryParser parser = new QueryParser("", LuceneManager.instance().createAnalyzer());
		Query query = null;
			try {
				query = parser.parse(luceneQueryExpression);
			} catch (ParseException e) {
				SearchException se = new SearchException("45.55", new Object[] { e.getMessage() }, e);
				Utils.logInternalEvent(EventType.ERROR, null, se);
				throw se;
			}
			searchQueryBuilder.add(query, occur);
			return this;
	}

	@Override
	public ISearchRequestBuilder addSearchField(String field) throws SearchException {
		return addFieldTerm(field, BooleanClause.Occur.MUST);
	}

	public ISearchRequestBuilder addFieldTerm(String field, BooleanClause.Occur occur) throws SearchException{
		if (field == null) {
			SearchException se = new SearchException("45.201", new Object[] { "field" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		// A Term with only a field name has empty text, so this prefix query matches any document
		// that has an indexed term in that field.
		searchQueryBuilder.add(new PrefixQuery(new Term(field)), occur);
		return this;
	}

	@Override
	public ISearchRequestBuilder sortBy(String sortByField, boolean descending) throws SearchException {
		if (sortByField == null) {
			SearchException se = new SearchException("45.201", new Object[] { "sortByField" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}

		// An unknown sort field throws here, while getDistinctValueOfField only logs an unknown
		// field.
		if (!fieldsList.contains(sortByField)) {
			SearchException se = new SearchException("45.8", new Object[]{"sortByField ", sortByField, fieldsList.toString()});
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
					return validateSort(sortByField, getFieldDataType(sortByField), descending);
	}

	@Override
	public ISearchRequestBuilder sortBy(String field) throws SearchException {
		return sortBy(field, true);
	}

	public ISearchRequestBuilder addWildCardTerm(String field, String value, BooleanClause.Occur occur) throws SearchException {
		if (field == null) {
			SearchException se = new SearchException("45.201", new Object[] { "field" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if (value == null) {
			SearchException se = new SearchException("45.201", new Object[] { "value" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		Term term = new Term(field, value);
		// The value is used as given, so '*' and '?' in it act as wildcards.
		Query query = new WildcardQuery(term);
		searchQueryBuilder.add(query, occur);
		return this;
	}

	@Override
	public ISearchRequestBuilder exclusiveWildCardTerm(String field, String value) throws SearchException {
		return addWildCardTerm(field, value, BooleanClause.Occur.MUST_NOT);
	}

	@Override
	public ISearchRequestBuilder addWildCardTerm(String field, String value) throws SearchException{
		return addWildCardTerm(field, value, BooleanClause.Occur.MUST);
	}

	public void validateSearchRange(SearchRange sr) throws SearchException{
		if (sr == null) {
			SearchException se = new SearchException("45.201", new Object[] { "SearchRange" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
	}

	/**
	 * Each call returns a new query built from the clauses so far. Clauses added later do not
	 * change a query that was already returned.
	 */
	public Query build() {
		return  searchQueryBuilder.build();
	}

	public ISearchRequestBuilder validateSort(String fieldName, SortField.Type type, boolean descending) throws SearchException {
		Sort newSort = null;

		// getFieldDataType returns null for a field that is not in fieldsAndDataType, and that is
		// rejected here.
		if(type == null){
			SearchException se = new SearchException("45.201", new Object[] { "type" });
			Utils.logInternalEvent(EventType.ERROR, null, se);
			throw se;
		}
		if(getSort()==null){
			newSort = new Sort(new SortField(fieldName, type, descending));
		}
		else {
			// appends the new sort field after the existing ones
			for(SortField field : getSort().getSort()) {
				if (field.toString().contains(fieldName))
					Utils.logInternalEvent(EventType.DEBUG,null,"45.42",new Object[]{fieldName});
				int n = getSort().getSort().length;
				SortField[] newArr = new SortField[n + 1];
				for (int i = 0; i < n; i++) {
					newArr[i] = getSort().getSort()[i];
				}
				newArr[n] = new SortField(fieldName, type, descending);
				newSort = new Sort(newArr);
			}
		}
		this.sort = newSort;
		return this;
	}
}
