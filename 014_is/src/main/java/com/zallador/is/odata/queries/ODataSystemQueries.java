/*
 * Applies OData system query options to an in-memory list of entity rows, each row a map of
 * property values. applySystemQueries runs them in a fixed order: $filter removes rows in place,
 * $inlinecount records the count of the filtered rows, ordering comes next (explicit $orderby, or
 * key order when $skip or $top is present), and then $skip and $top return sublist views. Sorting
 * turns each value into its string form and parses it back with its EDM simple type, so values can
 * be compared by type. setODataService must be called before filtering with a non-null filter, and
 * setContext before inline count or $select are used.
 */
package com.zallador.is.odata.queries;

import com.zallador.is.odata.NSODataService;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.is.odata.utils.OdataDataExtractor;
import com.zallador.is.odata2.expressionvisitor.WmOdataExpressionVisitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.commons.InlineCount;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;
import org.apache.olingo.odata2.api.edm.EdmTypeKind;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataNotImplementedException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.uri.UriParser;
import org.apache.olingo.odata2.api.uri.expression.CommonExpression;
import org.apache.olingo.odata2.api.uri.expression.ExpressionKind;
import org.apache.olingo.odata2.api.uri.expression.ExpressionVisitor;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.expression.LiteralExpression;
import org.apache.olingo.odata2.api.uri.expression.MemberExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderByExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderExpression;
import org.apache.olingo.odata2.api.uri.expression.PropertyExpression;
import org.apache.olingo.odata2.api.uri.expression.SortOrder;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetUriInfo;

/** Class to perform the system queries, Top,Skip,Filter, Order by, inlinecount and also to get the entity after applying systems query **/

public class ODataSystemQueries {

	/**
	 * Supplies the service root for inline count and $select; null until setContext is called.
	 */
	private ODataContext oDataContext = null;
	/**
	 * Its schema decides whether the built-in row filter runs; null until setODataService is
	 * called.
	 */
	private NSODataService odataService = null;

	/*
	 * Top operation on the entity list to restrict the number of entities
	 */
	public List<Map<String, Object>> applyTop(Integer top,
			List<Map<String, Object>> entityList) {
		// A null or negative top returns the list unchanged; a top above the size is clamped, so
		// top 10 on 4 rows keeps all 4.
		if (top != null && top >= 0 && entityList != null) {
			if (top > entityList.size()) {
				top = entityList.size();
			}
			// subList returns a view backed by entityList, so later changes to either list show in
			// the other.
			final List<Map<String, Object>> result = entityList
					.subList(0, top);
			return result;

		}
		return entityList;
	}

	/*
	 * Calculate the count of all the entities remaining after the filter has
	 * been applied.
	 */
	public void applyInlineCount(InlineCount inlineCount,
			List<Map<String, Object>> entityList,
			EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties)
			throws ODataException {
		// Only ALLPAGES sets the count; null or NONE leaves properties untouched. The count is the
		// size at call time, so it must run after filtering and before skip and top.
		if (inlineCount != null
				&& inlineCount.compareTo(InlineCount.ALLPAGES) == 0) {
			Integer count = entityList.size();

			ODataLogger.logDebug(ODataMsgBundle.ODATA_INLINE_COUNT, new Object[] { count });
			properties.serviceRoot(
					oDataContext.getPathInfo().getServiceRoot())
					.inlineCount(count)
					.inlineCountType(InlineCount.ALLPAGES);

		}

	}

	/*
	 * Apply Filter operation on the entity list, unless a custom filter
	 * service is used.
	 */
	public <T> void applyFilter(FilterExpression filter, EdmEntitySet entitySet, List<T> data) throws ODataException {
		// When the schema uses a custom filter service, rows are left as they are; otherwise the
		// list must support Iterator.remove, because rejected rows are removed in place.
		if (filter != null && !odataService.getODataSchema().isUseCustomFilterService()) {
			ODataLogger.logInfo(ODataMsgBundle.ODATA_FILTER_EXPRESSION_EVALUATE, new Object[] { filter.getExpressionString() });
			Iterator<T> iterator = data.iterator();
			while (iterator.hasNext()) {
				final T singleRow = iterator.next();
				final boolean result = applyFilterSingleRow(filter, entitySet, singleRow);
				if (!result) {

					iterator.remove();
				}
			}
		}
	}

	/*
	 * apply filter single row
	 */
	public <T> boolean applyFilterSingleRow(FilterExpression filter, EdmEntitySet entitySet, T data) throws ODataException {

		// Rows pass by default, so a null filter keeps every row.
		boolean res = true;

		if (filter != null) {
			ODataLogger.logInfo(ODataMsgBundle.ODATA_FILTER_EXPRESSION_EVALUATE, new Object[] { filter.getExpressionString() });
			ExpressionVisitor visitor = new WmOdataExpressionVisitor<T>(data);
			Object rawResult = filter.accept(visitor);
			// A null result from the visitor is treated as an invalid expression: the row is
			// dropped and an error is logged.
			if (rawResult == null) {
				ODataLogger.logError(ODataMsgBundle.ODATA_INVALID_FILTER_EXPRESSION, new Object[] { filter.getExpressionString() });
				res = false;
			} else if (rawResult instanceof Boolean) {
				final Boolean result = (Boolean) rawResult;
				if (!result) {

					ODataLogger.logDebug(ODataMsgBundle.FILTERED_OUT_ROW, new Object[] { data, filter.getExpressionString() });
					res = false;

				}
			}
		}

		return res;
	}

	/* Skip operation on the entity list */
	public List<Map<String, Object>> applySkip(Integer skipValue, List<Map<String, Object>> entityList) throws ODataException {
		// A null or negative skip returns the list unchanged.
		if (skipValue != null && skipValue >= 0) {

			final List<Map<String, Object>> result;
			// With 5 rows, skip 2 gives a view of rows 2 to 4, and skip 5 gives an empty view;
			// skip 7 takes the else branch.
			if (entityList.size() >= skipValue) {
				result = entityList.subList(skipValue, entityList.size());

			} else {
				// This empties the caller's own list, not a copy.
				entityList.clear();
				result = entityList;
			}

			return result;
		}
		return entityList;

	}

	/* OrderBy operation on the entity list */
	public void applyOrderBy(OrderByExpression orderBy, List<Map<String, Object>> entityList) {
		sort(entityList, orderBy);
	}

	/* *Sort operation on the entity list */
	private <T> void sort(List<T> data, final OrderByExpression orderBy) {
		// Collections.sort is stable, so rows that tie on every order keep their input order.
		Collections.sort(data, new Comparator<T>() {

			@Override
			public int compare(T entity1, T entity2) {
				try {

					int result = 0;
					// Orders are applied in sequence, and the first non-zero result decides; later
					// orders only break ties.
					for (final OrderExpression expression : orderBy.getOrders()) {

						String first = evaluateExpression(entity1, expression.getExpression());
						String second = evaluateExpression(entity2, expression.getExpression());

						EdmSimpleType type = (EdmSimpleType) expression.getExpression().getEdmType();

						// The string form is parsed into the type's default Java class, giving for
						// example Calendar, UUID or Boolean for the typed comparisons in
						// compareProperties.
						Object firstOpr = type.valueOfString(first, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
						Object secondOpr = type.valueOfString(second, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
						result = compareProperties(first, second, type, firstOpr, secondOpr);
						// Negating after the null handling means nulls sort first in descending
						// order: null against a value gives 1, which becomes -1.
						if (expression.getSortOrder() == SortOrder.desc) {
							result = -result;
						}
						if (result != 0) {
							return result;
						}
					}

					return result;
				} catch (final ODataException e) {
					// Comparator cannot throw checked exceptions, so the failure is wrapped and
					// aborts the whole sort.
					throw new RuntimeException(e);
				}
			}

		});
	}

	/* *Compare Properties */
	private int compareProperties(String first, String second, EdmSimpleType type, Object firstOpr, Object secondOpr) {
		// Nulls sort after non-null values, and two nulls compare equal.
		int result = 0;

		if (first != null && second != null) {
			// Types are matched by identity against the shared instances from EdmSimpleTypeKind.
			if (type == EdmSimpleTypeKind.String.getEdmSimpleTypeInstance()) {
				// This compares UTF-16 code units with case mattering, so "B" sorts before "a".
				result = first.compareTo(second);
			} else if (type == EdmSimpleTypeKind.DateTime.getEdmSimpleTypeInstance() || type == EdmSimpleTypeKind.DateTimeOffset.getEdmSimpleTypeInstance() || type == EdmSimpleTypeKind.Time.getEdmSimpleTypeInstance()) {

				Calendar cf = (Calendar) firstOpr;
				Calendar cs = (Calendar) secondOpr;
				result = cf.compareTo(cs);
			} else if (type == EdmSimpleTypeKind.Guid.getEdmSimpleTypeInstance()) {

				UUID uf = (UUID) firstOpr;
				UUID us = (UUID) secondOpr;
				result = uf.compareTo(us);
			} else if (type == EdmSimpleTypeKind.Boolean.getEdmSimpleTypeInstance()) {

				Boolean fb = (Boolean) firstOpr;
				Boolean sb = (Boolean) secondOpr;
				result = fb.compareTo(sb);
			} else {
				// Any other type is compared by parsing its string form as a double, so "10" sorts
				// after "9", unlike a string comparison.
				result = Double.valueOf(first).compareTo(Double.valueOf(second));
			}

		} else if (first == null && second != null) {
			result = 1;
		} else if (first != null && second == null) {
			result = -1;
		}
		return result;
	}

	/* *Evaluate expression of the query options */
	private <T> String evaluateExpression(T data, CommonExpression expression) throws ODataException {
		// Produces the default-syntax string of a property, a nested member or a literal; other
		// expression kinds throw ODataNotImplementedException.
		switch (expression.getKind()) {
		case PROPERTY:
			final EdmProperty property = (EdmProperty) ((PropertyExpression) expression).getEdmProperty();

			EdmSimpleType propertyType = (EdmSimpleType) property.getType();

			// The value is read from the row by OdataDataExtractor and formatted with the
			// property's facets.
			return propertyType.valueToString(OdataDataExtractor.getPropertyValue(data, property), EdmLiteralKind.DEFAULT, property.getFacets());

		case MEMBER:
			final MemberExpression memberExpression = (MemberExpression) expression;
			final PropertyExpression propertyExpression = (PropertyExpression) memberExpression.getProperty();
			final EdmProperty memberProperty = (EdmProperty) propertyExpression.getEdmProperty();

			EdmSimpleType memberType = (EdmSimpleType) memberExpression.getEdmType();

			// Walk the member path from the innermost property outwards, building the path in order
			final List<EdmProperty> propertyPath = new ArrayList<EdmProperty>();
			// The loop follows getPath from the outermost member inward, inserting each property
			// at index 0 so the list ends up root-first: for Address/City, City is added first and
			// Address is then put before it, giving [Address, City].
			for (CommonExpression currentExpression = memberExpression; currentExpression != null; currentExpression = currentExpression.getKind() == ExpressionKind.MEMBER ? ((MemberExpression) currentExpression).getPath() : null) {

				final PropertyExpression currentPropertyExpression = (PropertyExpression) (currentExpression.getKind() == ExpressionKind.MEMBER ? ((MemberExpression) currentExpression).getProperty() : currentExpression);
				final EdmTyped currentProperty = currentPropertyExpression.getEdmProperty();
				final EdmTypeKind kind = currentProperty.getType().getKind();
				// Only simple and complex properties may appear in the path; navigation or other
				// kinds throw ODataNotImplementedException.
				if (kind == EdmTypeKind.SIMPLE || kind == EdmTypeKind.COMPLEX) {
					propertyPath.add(0, (EdmProperty) currentProperty);
				} else {
					throw new ODataNotImplementedException();
				}
			}

			// Formatting uses the facets of the last property in the path.
			return memberType.valueToString(OdataDataExtractor.getPropertyValue(data, propertyPath), EdmLiteralKind.DEFAULT, memberProperty.getFacets());
		case LITERAL:
			final LiteralExpression literal = (LiteralExpression) expression;
			final EdmSimpleType literalType = (EdmSimpleType) literal.getEdmType();

			// The literal is parsed from URI syntax and rewritten in default syntax, so it matches
			// the form used for property values.
			return literalType.valueToString(literalType.valueOfString(literal.getUriLiteral(), EdmLiteralKind.URI, null, literalType.getDefaultType()), EdmLiteralKind.DEFAULT, null);
		default:
			throw new ODataNotImplementedException();
		}
	}

	/*
	 * If top or skip is defined without an order, order the entries by key
	 * so the result becomes deterministic
	 */
	public void applyDefaultOrder(List<Map<String, Object>> entityList,
			EdmEntitySet entitySet) {
		sortInDefaultOrder(entitySet, entityList);

	}

	/* Sort using default Order operation on the entity list */
	private <T> void sortInDefaultOrder(final EdmEntitySet entitySet, List<T> data) {
		// Orders rows by their key values when no $orderby is given.
		Collections.sort(data, new Comparator<T>() {

			@Override
			public int compare(T entity1, T entity2) {
				try {
					String operandLeft = getKeyToken(entitySet, entity1);
					String operandRight = getKeyToken(entitySet, entity2);

					// A single key is compared by type through compareProperties; composite keys
					// are compared as concatenated strings.
					if (entitySet.getEntityType().getKeyProperties().size() == 1) {
						EdmProperty property = entitySet.getEntityType().getKeyProperties().get(0);
						EdmSimpleType type = (EdmSimpleType) property.getType();

						Object leftObj = type.valueOfString(operandLeft, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
						Object rightObj = type.valueOfString(operandRight, EdmLiteralKind.DEFAULT, null, type.getDefaultType());
						return compareProperties(operandLeft, operandRight, type, leftObj, rightObj);
					}

					else {
						// Because there is no separator, keys (1,23) and (12,3) both give "123"
						// and compare equal.
						return operandLeft.compareTo(operandRight);
					}

				} catch (final ODataException e) {
					// Unlike the $orderby comparator, a conversion failure here counts as equal
					// instead of aborting the sort.
					return 0;
				}
			}
		});
	}

	/* return key token for the entity */
	private <T> String getKeyToken(EdmEntitySet entitySet, T data) throws ODataException {
		// Joins the string forms of all key properties in key order, with no separator.
		String skipToken = "";
		for (final EdmProperty property : entitySet.getEntityType().getKeyProperties()) {
			EdmSimpleType type = (EdmSimpleType) property.getType();
			skipToken = skipToken.concat(type.valueToString(OdataDataExtractor.getPropertyValue(data, property), EdmLiteralKind.DEFAULT, property.getFacets()));
		}

		return skipToken;
	}

	/* apply all the system queries on the entity list via one method */
	public List<Map<String, Object>> applySystemQueries(GetEntitySetUriInfo uriInfo, EdmEntitySet entitySet, List<Map<String, Object>> entityList, Map<String, ODataCallback> callbacks, EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties)
			throws EdmException, ODataException {

		// $select needs the context for the service root and the expand/select tree.
		if (uriInfo.getSelect().size() > 0) {
			// System Query Option $select is specified

			properties.serviceRoot(this.oDataContext.getPathInfo().getServiceRoot()).expandSelectTree(UriParser.createExpandSelectTree(uriInfo.getSelect(), uriInfo.getExpand()));
		}
		// Filtering comes first so that the inline count and the paging see only matching rows.
		applyFilter(uriInfo.getFilter(), entitySet, entityList);
		applyInlineCount(uriInfo.getInlineCount(), entityList, properties);

		if (uriInfo.getOrderBy() != null) {
			applyOrderBy(uriInfo.getOrderBy(), entityList);
		} else if (uriInfo.getSkip() != null || uriInfo.getTop() != null) {

			// Without $orderby, key order gives $skip and $top a deterministic order to page
			// through.
			applyDefaultOrder(entityList, entitySet);
		}
		// The lists returned from here on may be subList views of the caller's list.
		entityList = applySkip(uriInfo.getSkip(), entityList);
		entityList = applyTop(uriInfo.getTop(), entityList);

		if (uriInfo.getExpand().size() > 0) {

			// With $expand the tree is built again and the callbacks are attached for the expanded
			// entries.
			properties.expandSelectTree(UriParser.createExpandSelectTree(uriInfo.getSelect(), uriInfo.getExpand())).callbacks(callbacks);
		}

		return entityList;
	}

	/* set the ODataContext */
	public void setContext(ODataContext oDataContext) {
		// Needed before inline count or $select are used.
		this.oDataContext = oDataContext;

	}

	/* set the odataservice */
	public void setODataService(NSODataService odataService) {
		// Needed before applyFilter is called with a non-null filter.
		this.odataService = odataService;
	}

}
