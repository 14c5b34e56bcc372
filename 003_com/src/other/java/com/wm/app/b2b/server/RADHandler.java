/*
 * Routes HTTP requests whose path names a REST API descriptor node to the service behind the
 * matching resource operation, and converts data on the way in and out. A request path is first
 * stripped of its directive segment and then of the descriptor name; what remains is matched
 * against the regex patterns of each resource node the descriptor lists, and the chosen
 * operation's service is invoked. Before the call, massageInput converts body, query and header
 * values to the types the descriptor declares, and massageOutput later turns dates back into
 * strings and reshapes the output. No state is kept between calls: each lookup resolves the
 * descriptor, operation and matches again from the ProtocolState. A query string naming the JSON
 * or YAML format on the bare descriptor path is sent to the swagger document service.
 */
package com.wm.app.b2b.server;

import com.zallador.is.rest.swagger.SwaggerFormat;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.CollectionFormat;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.net.HTTPMethod;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * This is an implementation of RESTHandlerV2 that receives requests of type
 * <code>http://localhost:5555/rad/AR_nsname/*</code> Where RAD is the webMethods directive and AR_nsname is the specific REST object passed
 * by user
 */

public class RADHandler extends RESTHandlerV2 {
	
	/**
	 * Hands the request to the parent handler; AccessException and IOException reach the caller
	 * unchanged.
	 */
	@Override
	public boolean process(ProtocolState state) throws IOException, AccessException {
		try {
			return super.process(state);
		} catch (AccessException ae) {
			throw ae;
		} catch (IOException ioe) {
			throw ioe;
		}
	}
	
	/**
	 * Directive segment that starts the request paths this handler serves.
	 */
	public static final String DEFAULT_RAD_DIRECTIVE = "rad";

	/**
	 * Service that produces the swagger document; massageInput and massageOutput test for it and
	 * skip all descriptor processing when it is the target.
	 */
	public static final String SWAGGER_DOC_SERVICE = "wm.server.swagger:getSwaggerDoc";

	/**
	 * Pipeline key that massageOutput removes before returning the service output.
	 */
	private static final String HTTP_METHOD = "$httpMethod";

	/**
	 * Looks up the namespace node named by the first path segment after the directive; returns
	 * null unless that node is a version 2 descriptor.
	 */
	@Override
	protected NSRESTV2Descriptor getRAD(ProtocolState state) {
		String requestURLWithoutDirective = removeDirectiveFromUrl(state.getReqUrl());
		NSNode node = Namespace.current().getNode(getRADName(requestURLWithoutDirective));
		if (node != null && node instanceof NSRESTV2Descriptor) {
			return (NSRESTV2Descriptor) node;
		}
		return null;
	}

	/**
	 * Massage the provided input data into a format that can be used by the
	 * provided service.
	 * 
	 * @param input
	 *            The input data provided by the client
	 * @param svcName
	 *            The name of the service that should receive the input
	 * @param state
	 *            The protocol state for this invocation
	 * @param cHandler
	 *            The content handler for the current invocation
	 * 
	 * @return The massaged input
	 */
	@Override
	public Values massageInput(Values input, NSName svcName, ProtocolState state, ContentHandler cHandler)
			throws NotFoundException, MethodNotAllowedException {
		// A null input becomes an empty Values so that the puts below always have a target.
		if (input == null) {
			input = new Values();
		}
		// The swagger document service only needs the descriptor name, which is taken from the
		// URL; no type conversion runs for it.
		if (SWAGGER_DOC_SERVICE.equals(svcName.getFullName())) {
			String radName = getRADName(removeDirectiveFromUrl(state.getReqUrl()));
			input.put("radName", radName);
			return input;
		}
		// Resolving the operation runs the full URL and method matching; it may throw
		// NotFoundException or MethodNotAllowedException.
		NSRESTV2Descriptor rad = getRAD(state);
		RESTOperation operation = getRestOperationFromRAD(rad, state);
		if (operation != null) {
			Map<String, RESTParam> parameters = operation.getParameters();
			for (Entry<String, RESTParam> params : parameters.entrySet()) {
				// Body parameters are converted before the parent massages input, so request
				// values are already typed when the pipeline is built.
				if (params.getValue().getSource() == RESTParamSourceType.BODY) {
					RESTParam param = params.getValue();
					if (!Strings.isEmpty(param.getReferenceDefinition())) {
						RESTDefinition responseDef = rad.getRESTDefinitions().get(param.getReferenceDefinition());
						Map<String, RESTParam> inParameters = responseDef.getParameters();
						// The nested IData under the body parameter name is formatted only when
						// the descriptor does not match payloads to itself and the input has
						// exactly one key, which is that name; for input {order: {...}} with body
						// parameter "order", the inner IData is formatted, otherwise the top-level
						// input is treated as the body.
						if (rad.isMatchRequestResponsePayloadWithRad() || !(input.size() == 1)
								|| !input.containsKey(param.getName()))
							formatData(input, inParameters, rad.getRESTDefinitions(), true);
						else
							formatData((IData) input.get(param.getName()), inParameters, rad.getRESTDefinitions(),
									true);

					} else if (param.getNestedProperties() != null) {
						formatData(input, param.getNestedProperties(), rad.getRESTDefinitions(), true);
					}
				}
			}
		}
		// Header values are added after the parent call, so each declared header parameter ends up
		// holding the raw request header string, replacing any value of the same name.
		input = super.massageInput(input, svcName, state, cHandler);
		// This call resolves the descriptor and operation again; an empty list means nothing is
		// added.
		List<String> params = getRequestHeaderParams(state);
		if (params != null) {
			for (String param : params) {
				String paramVal = state.getRequestFieldValue(param);
				input.put(param, paramVal);
			}
		}
		// Non-body parameters (path, query, header) are converted only once they are present in
		// the input after the parent and header steps.
		if (operation != null) {
			for (Entry<String, RESTParam> paramEntry : operation.getParameters().entrySet()) {
				if (paramEntry.getValue().getSource() != RESTParamSourceType.BODY) {
					RESTParam param = paramEntry.getValue();
					// When a query parameter arrives together with a "<name>List" String[] entry
					// and its collection format is multi, both keys are removed and the array is
					// stored under the plain name, so repeated query keys become one array value.
					if (param.getSource() == RESTParamSourceType.QUERY
							&& input.containsKey(param.getName() + "List")) {
						Object queryParamValue = IDataUtil.get(input.getCursor(), param.getName() + "List");
						if (queryParamValue instanceof String[]) {
							if (param.getCollectionFormat() == CollectionFormat.multi) {
								IDataUtil.remove(input.getCursor(), param.getName());
								IDataUtil.remove(input.getCursor(), param.getName() + "List");
								IDataUtil.put(input.getCursor(), param.getName(), queryParamValue);
							}
						}
					}
					// The presence check uses the map key, while formatParameterData reads the
					// value under param.getName().
					IDataCursor idc = input.getCursor();
					if (idc.first(paramEntry.getKey())) {
						formatParameterData(input, param, true);
					}
				}
			}
		}
		return input;
	}

	/**
	 * Converts the value under the parameter's name in place to the declared Java type for
	 * requests, or hands off to formatResponse for responses; absent or null values are left as
	 * they are.
	 */
	private void formatParameterData(IData input, RESTParam param, boolean isInput) {

		if (input == null) {
			return;
		}
		// Response conversion only touches DATE and DATE_TIME values.
		if (!isInput) {
			formatResponse(input, param);
			return;
		}

		IDataCursor idc = input.getCursor();
		idc.first(param.getName());
		Object value = idc.getValue();
		if (value == null) {
			return;
		}
		// A parameter with a customized string is always kept as text, whatever its declared type:
		// a single String, or a String[] when it is an array.
		if (param.getCustomizedString() != null) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					// The string from the collection format's getValue() is used as a regex by
					// String.split; if it were ",", the value "a,b" would become {"a","b"}.
					idc.setValue(value.toString().split(param.getCollectionFormat().getValue()));
				}
			} else {
				idc.setValue(value.toString());
			}
			return;
		}
		// Each branch below either keeps a value that is already an array or splits a single
		// string and parses each element; a parse failure (NumberFormatException,
		// DateTimeParseException) is not caught here and reaches the caller.
		if (param.getType() == RESTParamType.STRING) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					idc.setValue(value.toString().split(param.getCollectionFormat().getValue()));
				}
			} else {
				idc.setValue(value.toString());
			}
		} else if (param.getType() == RESTParamType.BOOLEAN) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					// Boolean.valueOf never fails: any element other than "true" (case ignored)
					// becomes false.
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Boolean[] boolArr = new Boolean[0];
					boolArr = Arrays.stream(arr).map(s -> Boolean.valueOf(s)).collect(Collectors.toList())
							.toArray(boolArr);
					idc.setValue(boolArr);
				}
			} else {
				idc.setValue(Boolean.valueOf(value.toString()));
			}
		} else if (param.getType() == RESTParamType.DATE_TIME) {
			// For date types an existing array is cast to String[] and every element is parsed,
			// unlike the other types where arrays pass through unchanged; an array of another
			// component type fails the cast.
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					Date[] dateArr = new Date[0];
					dateArr = Arrays.stream((String[]) (Object) value).map(s -> stringToDate(s, false))
							.collect(Collectors.toList()).toArray(dateArr);
					idc.setValue(dateArr);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Date[] dateArr = new Date[0];
					dateArr = Arrays.stream(arr).map(s -> stringToDate(s, false)).collect(Collectors.toList())
							.toArray(dateArr);
					idc.setValue(dateArr);
				}
			} else {
				// isInput is true here because response calls return earlier, so request dates are
				// always parsed with stringToDate.
				if (isInput) {
					idc.setValue(stringToDate(value.toString(), false));
				} else {
					idc.setValue(dateToString((Date) value, false));
				}
			}
		} else if (param.getType() == RESTParamType.DATE) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					Date[] dateArr = new Date[0];
					dateArr = Arrays.stream((String[]) (Object) value).map(s -> stringToDate(s, true))
							.collect(Collectors.toList()).toArray(dateArr);
					idc.setValue(dateArr);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Date[] dateArr = new Date[0];
					dateArr = Arrays.stream(arr).map(s -> stringToDate(s, true)).collect(Collectors.toList())
							.toArray(dateArr);
					idc.setValue(dateArr);
				}
			} else {
				if (isInput) {
					idc.setValue(stringToDate(value.toString(), true));
				} else {
					idc.setValue(dateToString((Date) value, true));
				}
			}
		} else if (param.getType() == RESTParamType.DECIMAL) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					// Each element is parsed with the BigDecimal string constructor, so
					// surrounding spaces produce a NumberFormatException.
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					BigDecimal[] decimalArr = new BigDecimal[0];
					decimalArr = Arrays.stream(arr).map(s -> new BigDecimal(s)).collect(Collectors.toList())
							.toArray(decimalArr);
					idc.setValue(decimalArr);
				}
			} else {
				idc.setValue(new BigDecimal(value.toString()));
			}
		} else if (param.getType() == RESTParamType.DOUBLE) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Double[] doubleArr = new Double[0];
					doubleArr = Arrays.stream(arr).map(s -> Double.valueOf(s)).collect(Collectors.toList())
							.toArray(doubleArr);
					idc.setValue(doubleArr);
				}
			} else {
				idc.setValue(Double.valueOf(value.toString()));
			}
		} else if (param.getType() == RESTParamType.FLOAT) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Float[] typeArr = new Float[0];
					typeArr = Arrays.stream(arr).map(s -> Float.valueOf(s)).collect(Collectors.toList())
							.toArray(typeArr);
					idc.setValue(typeArr);
				}
			} else {
				idc.setValue(Float.valueOf(value.toString()));
			}
		} else if (param.getType() == RESTParamType.INTEGER) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Integer[] intArr = new Integer[0];
					intArr = Arrays.stream(arr).map(s -> Integer.valueOf(s)).collect(Collectors.toList())
							.toArray(intArr);
					idc.setValue(intArr);
				}
			} else {
				idc.setValue(Integer.valueOf(value.toString()));
			}
		} else if (param.getType() == RESTParamType.LONG) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					idc.setValue(value);
				} else {
					String[] arr = value.toString().split(param.getCollectionFormat().getValue());
					Long[] typeArr = new Long[0];
					typeArr = Arrays.stream(arr).map(s -> Long.valueOf(s)).collect(Collectors.toList())
							.toArray(typeArr);
					idc.setValue(typeArr);
				}
			} else {
				idc.setValue(Long.valueOf(value.toString()));
			}
		}
	}

	/**
	 * Turns Date or Date[] values under the parameter's name into ISO strings; values of every
	 * other declared type are left untouched.
	 */
	private void formatResponse(IData input, RESTParam param) {

		IDataCursor idc = input.getCursor();
		idc.first(param.getName());
		Object value = idc.getValue();
		if (value == null) {
			return;
		}
		// For an array parameter each element of the Object[] is cast to Date; a single non-array
		// value is converted on its own.
		if (param.getType() == RESTParamType.DATE_TIME) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					String[] dateArr = new String[0];
					dateArr = Arrays.stream((Object[]) value).map(s -> dateToString((Date) s, false))
							.collect(Collectors.toList()).toArray(dateArr);
					idc.setValue(dateArr);
				} else {
					idc.setValue(dateToString((Date) value, false));
				}
			} else {
				idc.setValue(dateToString((Date) value, false));
			}
		} else if (param.getType() == RESTParamType.DATE) {
			if (param.isArray()) {
				if (value.getClass().isArray()) {
					String[] dateArr = new String[0];
					dateArr = Arrays.stream((Object[]) value).map(s -> dateToString((Date) s, true))
							.collect(Collectors.toList()).toArray(dateArr);
					idc.setValue(dateArr);
				} else {
					idc.setValue(dateToString((Date) value, true));
				}
			} else {
				idc.setValue(dateToString((Date) value, true));
			}

		}
	}

	/**
	 * Returns the name of the definition that the operation's body response refers to, or null
	 * when there is no operation, no body response, or the definition is not found; massageOutput
	 * uses it as the XML root element name.
	 */
	protected String getResponseParamName(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
		String paramName = null;
		NSRESTV2Descriptor node = getRAD(state);
		RESTOperation operation = getRestOperationFromRAD(node, state);
		if (operation != null) {
			RESTParam param = operation.getResponseParam();
			String defName = null;
			if (param != null && param.getSource() == RESTParamSourceType.BODY) {
				defName = param.getReferenceDefinition();
				Map<String, RESTDefinition> definitions = node.getRESTDefinitions();
				if (definitions != null) {
					RESTDefinition definition = definitions.get(defName);
					if (definition != null) {
						paramName = definition.getName();
					}
				}
			}
		}
		return paramName;
	}

	/**
	 * Maps the request to the RESTOperation in the descriptor's paths: the matched resource's URL
	 * template is the key, and a template with a trailing slash is tried as a fallback.
	 */
	public RESTOperation getRestOperationFromRAD(NSRESTV2Descriptor node, ProtocolState state)
			throws NotFoundException, MethodNotAllowedException {
		// The request method name selects the operation on each resource; the first resource that
		// defines one for this method wins.
		HTTPMethod method = HTTPMethod.valueOf(state.getRequestTypeAsString());
		ResourceOperation opr = getResourceNameFromRAD(state);
		if (opr != null) {
			String template = opr.getUrlTemplate();
			Map<String, RestPath> paths = node.getRestPaths();
			RestPath path = paths.get(template);
			if (path == null) {
				path = paths.get(template + "/");
			}
			// Resources under the path are tried in the collection's iteration order.
			Collection<RESTResource> resources = path.getRestResources();
			for (RESTResource resource : resources) {
				if (resource.getOperation(method.getName()) != null) {
					return resource.getOperation(method.getName());
				}
			}
		}
		return null;
	}

	/**
	 * Collects the names of all HEADER-source parameters of the matched operation so massageInput
	 * can copy them from the request headers.
	 */
	protected List<String> getRequestHeaderParams(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
		List<String> headerParams = new ArrayList<>();
		NSRESTV2Descriptor node = getRAD(state);
		RESTOperation operation = getRestOperationFromRAD(node, state);
		if (operation != null) {
			Map<String, RESTParam> params = operation.getParameters();
			for (Entry<String, RESTParam> paramEntry : params.entrySet()) {
				RESTParam param = paramEntry.getValue();
				if (param != null && param.getSource() == RESTParamSourceType.HEADER) {
					headerParams.add(param.getName());
				}
			}
		}
		return headerParams;
	}

	/**
	 * Takes the second "/" segment, e.g. "/a:b/items/5" gives "a:b", and returns it only when it
	 * is a valid namespace name of an existing node that is a REST descriptor; otherwise null.
	 */
	private String getRADName(String requestURLWithoutDirective) {
		// requestURLWithoutDirective = /AR_nsname/Path/{pathParam2Name}/{pathParam2Name}
		String[] pathParams = requestURLWithoutDirective.split("/");
		String nodeName = null;
		// Fewer than two segments, as for "/" or an empty string, leaves the name null.
		if (pathParams != null && pathParams.length >= 2) {
			nodeName = pathParams[1];
			// validateName returns a non-empty string for an invalid name, which rejects the
			// segment before any namespace lookup.
			if (!StringUtils.isEmpty(NSName.validateName(nodeName)) ||
					!Namespace.current().nodeExists(NSName.create(nodeName)) ||
						!(Namespace.current().getNode(nodeName) instanceof NSRESTDescriptor)) {
				return null;
			}
		}
		return nodeName;
	}

	

	/**
	 * Determine which resource matches the request.
	 * @param state The protocol state for this request
	 * @return The matching resource
	 * @throws NotFoundException if no such resource could be found
	 */
	@Override
	public ResourceOperation getMatchingResource(ProtocolState state)
			throws NotFoundException, MethodNotAllowedException {

		// find a resource if one exists
		ResourceOperation operation = getResourceNameFromRAD(state);
		// The lookup returns null when no descriptor matches and also when nothing matched without
		// a method error; both cases become NotFoundException.
		if (operation == null) {
			throw new NotFoundException();
		}
		return operation;
	}

	/**
	 * The swagger document request is checked first, so a descriptor path with a format query
	 * never reaches resource matching.
	 */
	@Override
	protected NSName getMatchingService(ProtocolState state) throws NotFoundException, MethodNotAllowedException {

		NSName service = getSwaggerServiceName(state);
		if (service != null) {
			return service;
		}
		ResourceOperation operation = getMatchingResource(state);
		return NSName.create(operation.getServiceName());
	}

	/**
	 * Returns the swagger document service name only when nothing follows the descriptor name
	 * except an optional "/", the query string equals the JSON or YAML format value exactly, and
	 * the named node exists.
	 */
	private NSName getSwaggerServiceName(ProtocolState state) {
		String requestURLWithoutDirective = removeDirectiveFromUrl(state.getReqUrl());
		// requestURLWithoutDirective = /AR_nsname/Path/{pathParam2Name}/{pathParam2Name}
		String requestURLWithoutNSName = removeNsNameFromUrl(requestURLWithoutDirective);
		
		// Any further path, such as "/items", means an ordinary resource call and yields null.
		if (StringUtils.isEmpty(requestURLWithoutNSName) || StringUtils.equals(requestURLWithoutNSName, "/")) {
			String urlQuery = state.getUrlQuery();
			if (StringUtils.isNotEmpty(urlQuery)) {
				SwaggerFormat swaggerFormat = null;
				if (urlQuery.equals(SwaggerFormat.JSON.getValue())) {
					swaggerFormat = SwaggerFormat.JSON;
				} else if (urlQuery.equals(SwaggerFormat.YAML.getValue())) {
					swaggerFormat = SwaggerFormat.YAML;
				}
				if (swaggerFormat != null) {
					// getRADName can return null here, in which case the node lookup decides
					// whether the service is chosen.
					NSRESTDescriptor rad = (NSRESTDescriptor) Namespace.current().getNode(getRADName(requestURLWithoutDirective));
							if (rad != null) {
								return NSName.create(SWAGGER_DOC_SERVICE);
							}
				}
			}
				
		}
		return null;
	}

	/**
	 * Returns the parameters from the URL. The map is empty if the URL does
	 * not match the resource template.
	 * 
	 * @param state
	 *            The protocol state for this request
	 * @return the map of parameters
	 * @throws NotFoundException
	 *             if resource could not be found
	 */
	@Override
	protected Map<String, String> getURLParameters(ProtocolState state) throws NotFoundException, MethodNotAllowedException {

		// Builds the path-parameter map by matching one pattern against both the URL and the
		// resource's template, pairing capture groups by index.
		Map<String, String> paramMap = new HashMap<String, String>();
		ResourceOperation operation = getMatchingResource(state);
		Pattern pattern = operation.getPattern();

		String requestURL = removeDirectiveFromUrl(state.getReqUrl());
		requestURL = removeNsNameFromUrl(requestURL);
		requestURL = removeEndSlash(requestURL);

		String urlString = requestURL;
		// A pattern without a leading slash is matched against the URL with its leading slash
		// removed, e.g. "/items/5" becomes "items/5".
		if (!pattern.pattern().startsWith("/")) {
			urlString = urlString.substring(1);
		}

		// Matching the same pattern against the template yields the "{name}" placeholder text in
		// the same group positions as the URL values.
		Matcher urlMatcher = pattern.matcher(urlString);
		Matcher templateMatcher = pattern.matcher(operation.getUrlTemplate());

		// If either side fails to match, the map stays empty.
		if (urlMatcher.matches() && templateMatcher.matches()) {
			int count = urlMatcher.groupCount();
			for (int i = 1; i <= count; i++) {
				String param = templateMatcher.group(i);

				// The key is the text between the first "{" and the last "}" of the template
				// group; for a group matching "{id}" in the template and "5" in the URL, the map
				// gains id=5 after percent-decoding.
				paramMap.put(param.substring(param.indexOf('{') + 1, param.lastIndexOf('}')),
						percentDecodeAsNeeded(urlMatcher.group(i)));
			}
		}

		return paramMap;
	}

	/**
	 * Returns the resource operations that match the url and http method
	 *
	 * @return map of matching resource operations to their matchers, or null if
	 *         no RAD matches the request
	 */
	@Override
	public Map<ResourceOperation, Matcher> getMatchingResources(ProtocolState state, MutableBoolean invalidMethod)
			throws NotFoundException {
		// The request URL keeps the descriptor segment here; e.g. "rad/a:b/items" becomes
		// "/a:b/items".
		String reqURL = removeDirectiveFromUrl(state.getReqUrl());
		
		HTTPMethod method = HTTPMethod.valueOf(state.getRequestTypeAsString());
		
		String[] pathParams = reqURL.split("/");
		if (pathParams != null && pathParams.length >=2) {
			String nodeName = pathParams[1];
			if(StringUtils.isNotEmpty(nodeName)){
				HTTPInvokeHandler httpInvokeHandler = new HTTPInvokeHandler();
				// When the handler's updateFromGitForILive flag is set, the named node is
				// refreshed before matching; a failure there becomes NotFoundException.
				if(httpInvokeHandler.updateFromGitForILive) {
					try {
						NSNode nsNode = Namespace.current().getNode(NSName.create(nodeName));
						httpInvokeHandler.updateFromGit(state, nsNode, NSName.create(nodeName));
					} catch (UnknownServiceException | IOException e) {
						throw new NotFoundException();
					}
				}
			}
		}

		// get rad node
		NSRESTV2Descriptor rad = getRAD(state);
		// A null result, unlike an empty map, tells callers that no descriptor matched at all.
		if (rad == null) {
			return null;
		}
		// With a leading "/" this substring keeps the whole string; the next two calls reduce
		// "/a:b/items/" to "/items".
		String requestURL = reqURL.substring(reqURL.indexOf('/'));
		requestURL = removeNsNameFromUrl(requestURL);
		requestURL = removeEndSlash(requestURL);
		// get all route resource names
		Collection<String> resourceNodeNames = rad.getResourceNodeNSNames();
		// When the descriptor lists no resource node names, distinct names from its resource list
		// are used instead.
		if (resourceNodeNames == null || resourceNodeNames.isEmpty())
			resourceNodeNames = rad.getResourcesAsList().stream().map(x -> x.getNsName()).distinct()
					.collect(Collectors.toList());
		// LinkedHashMap keeps matches in resource-name order, which getResourceNameFromRAD relies
		// on to pick the default.
		Map<ResourceOperation, Matcher> matchedOprs = new LinkedHashMap<>();
		for (String resourceNodeName : resourceNodeNames) {
			String restV2NodeName = resourceNodeName;
			NSRESTResource restV2Node = (NSRESTResource) Namespace.current().getNode(restV2NodeName);
			if (restV2Node != null) {
				com.wm.lang.ns.rest.RESTResource resource = restV2Node.getResource();
				if (resource == null || resource.getOperations() == null || resource.getOperations().isEmpty())
					continue;

				for (ResourceOperation opr : resource.getOperations()) {

					Pattern pattern = opr.getPattern();
					// A leading "/" is added when missing, because the request path always starts
					// with one; the pattern is compiled again for each operation on every request.
					String patternString = (pattern.pattern().startsWith("/") ? "" : "/") + pattern.pattern();
					Pattern newPattern = Pattern.compile(patternString);
					Matcher matcher = newPattern.matcher(requestURL);
					if (matcher.matches()) {
						Set<HTTPMethod> methods = opr.getHttpMethods();

						// HEAD never produces a match: a URL match with HEAD only sets
						// invalidMethod.
						if (method.equals(HTTPMethod.HEAD)) {
							invalidMethod.setTrue();
						} else if (method.equals(HTTPMethod.OPTIONS) || methods.contains(method)) {
							matchedOprs.put(opr, matcher);

						} else {
							// URL matched but there was no matching method
							invalidMethod.setTrue();
						}
					}
				}
			}
		}
		return matchedOprs;
	}
	
	/**
	 * Picks one operation from the URL matches, or null when no descriptor matches or when nothing
	 * matched and no method error was seen.
	 */
	private ResourceOperation getResourceNameFromRAD(ProtocolState state)
			throws NotFoundException, MethodNotAllowedException {
		MutableBoolean invalidMethod = new MutableBoolean(false);
		Map<ResourceOperation, Matcher> matchedOprs = getMatchingResources(state, invalidMethod);
		if (matchedOprs == null) {
			return null;
		} else if (matchedOprs.isEmpty() && invalidMethod.booleanValue()) {
			throw new MethodNotAllowedException();
		}

		ResourceOperation selectedOpr = null;
		Entry<ResourceOperation, Matcher> previousEntry = null;
		// The first matching operation is the default. Later ones are compared with previousEntry
		// by sortMatcher: on -1 the previous entry is chosen and stays the comparison base;
		// otherwise the current entry is chosen and becomes the base. With one match, that match
		// is returned.
		for (Entry<ResourceOperation, Matcher> opr : matchedOprs.entrySet()) {
			if (previousEntry == null) {
				previousEntry = opr;
				selectedOpr = previousEntry.getKey();
				continue;
			}

			if (sortMatcher(previousEntry, opr) == -1) {
				selectedOpr = previousEntry.getKey();
			} else {
				selectedOpr = opr.getKey();
				previousEntry = opr;
			}

		}
		return selectedOpr;
	}

	/**
	 * Drops the descriptor segment: "/a:b/items/5" becomes "/items/5", "/a:b" becomes "/", and an
	 * empty URL becomes "".
	 */
	@Override
	public String removeNsNameFromUrl(String reqUrl) {
		if (StringUtils.isEmpty(reqUrl)) {
			return "";
		}
		// The first character is assumed to be "/" and is skipped so the next search finds the
		// slash after the descriptor name.
		String strippedReqUrl = reqUrl.substring(1);
		if (strippedReqUrl.indexOf('/') == -1) {
			// for any requests with only one part of the URL path[ AR_nsName]
			return "/";
		}
		return strippedReqUrl.substring(strippedReqUrl.indexOf('/'));
	}

	/**
	 * Drops everything before the first "/", e.g. "rad/a:b/items" becomes "/a:b/items"; a URL with
	 * no slash becomes "".
	 */
	@Override
	public String removeDirectiveFromUrl(String requestURL) {

		if (requestURL.indexOf('/') == -1) {
			return "";
		}
		return requestURL.substring(requestURL.indexOf('/'));
	}

	/**
	 * Massage the service response from pipeline format into the appropriate
	 * output format.
	 * 
	 * @param out
	 *            The output values from the service invocation
	 * @param svcName
	 *            The name of the service that produced the output
	 * @param state
	 *            The protocol state for this invocation
	 * 
	 * @return The Values that should be sent back to the client
	 */
	@Override
	public Values massageOutput(Values out, NSName svcName, ProtocolState state)
			throws NotFoundException, MethodNotAllowedException, AccessException {
		// The swagger document output is returned exactly as the service produced it.
		if (SWAGGER_DOC_SERVICE.equals(svcName.getFullName())) {
			return out;
		}
		IDataCursor cursor = out.getCursor();
		// The HTTP method key is removed first so that it does not appear in any response.
		IDataUtil.remove(cursor, HTTP_METHOD);

		BaseService service = (BaseService) Namespace.getService(svcName);

		NSNode nsNode = null;
		String requestURL = removeDirectiveFromUrl(state.getReqUrl());
		// must be a rad service
		// requestURLWithoutDirective = /AR_nsname/Path/{pathParam2Name}/{pathParam2Name}
		String[] pathParams = requestURL.split("/");
		// The descriptor node is only looked up when the segment is a valid name containing ":"
		// after its first character; a name that does not resolve to a REST descriptor gives
		// NotFoundException.
		if (pathParams != null && pathParams.length >=1 && StringUtils.isEmpty(NSName.validateName(pathParams[1])) && pathParams[1].indexOf(":")>0) {
			nsNode = Namespace.current().getNode(pathParams[1]);
			if (nsNode == null || !(nsNode instanceof NSRESTDescriptor)) {
				throw new NotFoundException();
			}
		}

		// For swagger-sourced descriptors a "_generatedResponse" value replaces the output
		// content; when removeInputFromResponse is set, the pipeline is first replaced by an empty
		// Values, so only the generated data remains.
		if (nsNode instanceof NSRESTV2Descriptor && "swagger".equals(((NSRESTV2Descriptor) nsNode).getRadSource())) {
			if (IDataUtil.get(cursor, "_generatedResponse") != null) {
				Object obj = IDataUtil.get(cursor, "_generatedResponse");
				IDataUtil.remove(cursor, "_generatedResponse");
				if (removeInputFromResponse)
					out = new Values();
				putData(obj, out.getCursor());
			} else if (removeInputFromResponse)
				out = new Values();
		}

		// JSON:API requests get their own response building and skip the unwrapping, type
		// formatting and XML steps below.
		if (this.isJSONAPIRequestType(state)) {
			out = buildJSONAPIResponse(state, out);
		} else {
			// Trimming the pipeline to the output signature happens only for services without an
			// origin URI.
			if (service.getOriginURI() == null && removeInputFromResponse) {
				out = extractOutputSigFromIpieline(svcName, out);
			}
	
			NSRESTV2Descriptor rad = null;
			if (nsNode instanceof NSRESTV2Descriptor) {
				rad = (NSRESTV2Descriptor) nsNode;
			}
			// For JSON responses without an added root element, swagger URL or generated root, the
			// first top-level entry's IData becomes the whole response, so {order: {...}} is
			// returned as the inner object.
			if (rad != null && isJSONResponseType(state) && !rad.isAddRootElementToResponse()
					&& rad.getSwaggerUrl() == null && !isRootElementAutoGenerated(svcName)) {
				// Here we get the root element
				IDataCursor cur = out.getCursor();
				boolean status = cur.first();
				if (status) {
					// A null result from this step is replaced by an empty Values.
					out = Values.use((IData) IDataUtil.getIData(cur));
					if (out == null) {
						out = new Values();
					}
				}
				// now the IData is at root level
			}
	
			// Response dates are converted after unwrapping, so definition fields are looked up at
			// the level the client will see.
			RESTOperation operation = this.getRestOperationFromRAD(rad, state);
			if (operation != null) {
				RESTParam responseParam = operation.getResponseParam();
				if (responseParam != null) {
					// A referenced definition supplies the field map; otherwise inline nested
					// properties are used; with neither, no conversion runs.
					if (!Strings.isEmpty(responseParam.getReferenceDefinition())) {
						RESTDefinition responseDef = rad.getRESTDefinitions()
								.get(responseParam.getReferenceDefinition());
						Map<String, RESTParam> parameters = responseDef.getParameters();
						formatData(out, parameters, rad.getRESTDefinitions(), false);
					} else if (responseParam.getNestedProperties() != null) {
						formatData(out, responseParam.getNestedProperties(), rad.getRESTDefinitions(), false);
					}
				}
			}
	
			// Set isRestRequest to true if new XML Coder configuration is enabled and
			// request is of XML type
			if(isNewXMLCodderEnabled ) {
				// For XML with the new coder enabled, the output is renamed or wrapped under the
				// response definition name, and isRestRequest is then set to true.
				if (this.isXMLResponseType(state))  {
					if (rad != null) {
						
						String paramName = getResponseParamName(state);
						// Without an added root element, a service whose output signature has
						// exactly one field has that field moved under the response definition
						// name.
						if (!rad.isAddRootElementToResponse() && rad.getSwaggerUrl() == null
									&& !isRootElementAutoGenerated(svcName)) {
							// If the Output signature has only one element, remove that element
							// from the output and make it as the root element
			
							NSService nsService = Namespace.getService(svcName);
							if (nsService != null && nsService.getSignature() != null) {
								NSRecord outPutSig = nsService.getSignature().getOutput();
								if (outPutSig != null) {
									NSField[] fields = outPutSig.getFields();
									if (fields != null && fields.length == 1 && !rad.isAddRootElementToResponse()) {
										NSField field = fields[0];
										String fName = field.getName();
										Object obj = out.get(fName);
										out.remove(fName);
										out.put(paramName, obj);
									}
								}
							}
						} else if (paramName != null) {
							// With a root element required and a known definition name, the whole
							// output is wrapped under that name.
							IDataMap map = new IDataMap();
							map.put(paramName, out);
							out = Values.use(map.getIData());
						}
					}
					out.put("isRestRequest", Boolean.valueOf(true));
				}
			}
		}
		return out;
	}

	/**
	 * Walks the output or input IData along a definition's parameter map, recursing into OBJECT
	 * and REFERENCE fields and converting leaf values with formatParameterData; a null IData does
	 * nothing.
	 */
	private void formatData(IData out, Map<String, RESTParam> parameters, Map<String, RESTDefinition> definitions,
			boolean isInput) {
		if (out == null) {
			return;
		}
		for (Entry<String, RESTParam> paramEntry : parameters.entrySet()) {
			// OBJECT fields recurse with their own nested properties into a single IData or into
			// each element of an IData[].
			if (paramEntry.getValue().getType() == RESTParamType.OBJECT) {
				Map<String, RESTParam> nestedProperties = paramEntry.getValue().getNestedProperties();
				IDataCursor idc = out.getCursor();
				if (idc.first(paramEntry.getKey())) {
					Object values = idc.getValue();
					if (values instanceof IData) {
						formatData((IData) values, nestedProperties, definitions, isInput);
					} else if (values instanceof IData[]) {
						for (IData data : (IData[]) values)
							formatData(data, nestedProperties, definitions, isInput);
					}
				} else if (idc.first("$rootArray")) {
					// if root is array extract/insert values from array
					Object values = idc.getValue();
					if (values instanceof IData[]) {
						for (IData data : (IData[]) values)
							formatData(data, parameters, definitions, isInput);
					}
				} else
					formatParameterData(out, paramEntry.getValue(), isInput);
				// Each cursor is destroyed once its field has been handled.
				idc.destroy();
			} else if (paramEntry.getValue().getType() == RESTParamType.REFERENCE) {
				// REFERENCE fields resolve their definition by name from the shared definitions
				// map before recursing.
				RESTDefinition nestedRef = definitions.get(paramEntry.getValue().getReferenceDefinition());
				Map<String, RESTParam> nestedParameters = nestedRef.getParameters();
				IDataCursor idc = out.getCursor();
				if (idc.first(paramEntry.getKey())) {
					Object values = idc.getValue();
					if (values instanceof IData) {
						formatData((IData) values, nestedParameters, definitions, isInput);
					} else if (values instanceof IData[]) {
						for (IData data : (IData[]) values)
							formatData(data, nestedParameters, definitions, isInput);
					} else {
						// A reference field holding neither IData nor IData[] has its value set to
						// null.
						idc.setValue(null);
					}
				} else if (idc.first("$rootArray")) {
					// if root is array extract/insert values from array
					Object values = idc.getValue();
					if (values instanceof IData[]) {
						for (IData data : (IData[]) values)
							formatData(data, parameters, definitions, isInput);
					}
				} else
					formatParameterData(out, paramEntry.getValue(), isInput);
				idc.destroy();
			} else {
				// Plain fields are converted where they stand, or in each element of a root array.
				IDataCursor idc = out.getCursor();
				if (idc.first(paramEntry.getKey()))
					formatParameterData(out, paramEntry.getValue(), isInput);
				else if (idc.first("$rootArray")) {
					// if root is array extract/insert values from array
					Object values = idc.getValue();
					if (values instanceof IData[]) {
						for (IData data : (IData[]) values)
							formatParameterData(data, paramEntry.getValue(), isInput);
					}
				}
				idc.destroy();
			}

		}
	}

	/**
	 * Formats a Date as an ISO local date in the JVM's default zone, or as an ISO offset date-time
	 * in UTC, which prints the offset as "Z".
	 */
	public static String dateToString(Date date, boolean isDate) {

		if (isDate) {
			// The default zone decides the calendar day, so the same instant can give different
			// days on servers in different zones.
			return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
		}
		return ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	/**
	 * Parses an ISO local date to the start of that day in the default zone, or an ISO offset
	 * date-time to its exact instant; a text without an offset fails to parse as date-time.
	 */
	public static Date stringToDate(String date, boolean isDate) {
		// Null or empty text gives null instead of an exception.
		if (Strings.isEmpty(date))
			return null;
		if (isDate) {
			LocalDate localDate = LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE);
			return Date.from(Instant.from(localDate.atStartOfDay(ZoneId.systemDefault())));
		}
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(date, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		return Date.from(zonedDateTime.toInstant());
	}

	/**
	 * Finds the resource node whose operation pattern matches the URL and declares the method, and
	 * returns the first one found; HEAD and OPTIONS never match here.
	 */
	@Override
	protected NSRESTResource getResourceNode(String requestURLWithDirective, HTTPMethod method) {
		NSRESTResource restResource = null;
		// get rad node
		NSRESTV2Descriptor rad = (NSRESTV2Descriptor) Namespace.current().getNode(getRADName(requestURLWithDirective));
		if (rad == null) {
			return null;
		}
		// Directive and descriptor name are stripped so that patterns see only the resource path.
		String requestURL = requestURLWithDirective.substring(requestURLWithDirective.indexOf('/'));
		requestURL = removeNsNameFromUrl(requestURL);
		requestURL = removeEndSlash(requestURL);
		// get all route resource names
		Set<String> resourceNodeNames = rad.getResourceNodeNSNames();
		// Names from Collectors.toSet have no defined order, so when several resources match,
		// which one is tried first is not fixed.
		if (resourceNodeNames == null || resourceNodeNames.isEmpty())
			resourceNodeNames = rad.getResourcesAsList().stream().map(x -> x.getNsName()).distinct()
					.collect(Collectors.toSet());

		for (String resourceNodeName : resourceNodeNames) {
			String restV2NodeName = resourceNodeName;
			NSRESTResource restV2Node = (NSRESTResource) Namespace.current().getNode(restV2NodeName);
			if (restV2Node != null) {
				com.wm.lang.ns.rest.RESTResource resource = restV2Node.getResource();
				if (resource == null || resource.getOperations() == null || resource.getOperations().isEmpty())
					continue;

				for (ResourceOperation opr : resource.getOperations()) {

					Pattern pattern = opr.getPattern();
					String patternString = (pattern.pattern().startsWith("/") ? "" : "/") + pattern.pattern();
					Pattern newPattern = Pattern.compile(patternString);
					Matcher matcher = newPattern.matcher(requestURL);
					if (matcher.matches()) {
						Set<HTTPMethod> methods = opr.getHttpMethods();

						if (!method.equals(HTTPMethod.HEAD) && !method.equals(HTTPMethod.OPTIONS)
								&& methods.contains(method)) {
							restResource = restV2Node;
							break;
						}
					}
				}

			}
			// The outer loop stops at the first resource node that matched.
			if (restResource != null) {
				break;
			}
		}
		return restResource;
	}

}
