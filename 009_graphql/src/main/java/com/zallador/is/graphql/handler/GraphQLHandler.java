/*
 * Handles one HTTP request from start to end. The path after the directive is turned into a
 * namespace name and looked up as a descriptor. The request fields come from the URL query for GET
 * or from the body for POST. The descriptor's engine then runs the query with the variables. Each
 * exit writes a JSON body through respond: 404 when no engine is found, 405 for other methods, 400
 * for unreadable input or a missing query, and otherwise 200 with the result, whose error objects
 * are first flattened into maps.
 */
package com.zallador.is.graphql.handler;

import com.zallador.is.graphql.IWmGraphQL;
import com.zallador.is.graphql.NSGraphQLDescriptor;
import com.zallador.is.graphql.WmAbortExecutionException;
import com.zallador.is.graphql.WmGraphQLConstants;
import com.zallador.is.graphql.WmGraphQLError;
import com.zallador.is.graphql.WmValidationError;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.ContentInfo;
import com.wm.app.b2b.server.HTTPHandler;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Strings;

import com.fasterxml.jackson.databind.ObjectMapper;

import graphql.language.SourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the "graphql" directive: /graphql/&lt;descriptor&gt; runs a GraphQL request against the
 * descriptor's engine. The descriptor is named as "folder.sub:name" or as a path "folder/sub/name".
 * GET takes query, operationName and variables (JSON) from the URL query; POST takes a JSON body
 * with the same fields, or the query itself as an application/graphql body. The answer is the
 * JSON of the result's data and errors.
 */
public class GraphQLHandler implements HTTPHandler {

	public static final String DIRECTIVE = WmGraphQLConstants.GRAPHQL_DIRECTIVE;

	/**
	 * A single shared mapper serves every request; Jackson's ObjectMapper may be shared across
	 * threads once it is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public boolean process(ProtocolState state) throws IOException, AccessException {
		NSGraphQLDescriptor descriptor = getDescriptor(state.getReqUrl());
		IWmGraphQL graphql = descriptor == null ? null : descriptor.getGraphQL();
		// This also catches a descriptor that exists but has no engine, and answers it with 404
		// too.
		if (graphql == null) {
			respond(state, 404, error("No GraphQL descriptor at " + state.getRequestUrl()));
			return true;
		}
		Map<String, Object> request;
		Map<String, Object> variables;
		String method = state.getRequestTypeAsString();
		// Jackson's parse failures are IOExceptions, so malformed JSON bodies and malformed
		// variables both end in the 400 branch.
		try {
			if ("GET".equalsIgnoreCase(method)) {
				request = readQuery(state.getUrlQuery());
			} else if ("POST".equalsIgnoreCase(method)) {
				request = readBody(state);
			} else {
				respond(state, 405, error("Method " + method + " is not supported"));
				return true;
			}
			// For POST JSON the variables are already a map; for GET they are still JSON text.
			variables = toVariables(request.get(WmGraphQLConstants.VARIABLES));
		} catch (IOException e) {
			respond(state, 400, error("Invalid request: " + e.getMessage()));
			return true;
		}
		// The query is taken as text even when a JSON body gives it another type; an empty or
		// absent query gives 400 after the variables were parsed.
		String query = asString(request.get(WmGraphQLConstants.QUERY));
		if (Strings.isEmpty(query)) {
			respond(state, 400, error("The request has no query"));
			return true;
		}
		String operationName = asString(request.get(WmGraphQLConstants.OPERATION_NAME));
		// The engine reads its third argument as the request context and its fourth as the
		// variables.
		Object result = graphql.execute(query, operationName, new HashMap<String, Object>(), variables);
		// The status is 200 even when the result holds errors; errors from validation or execution
		// go only in the body.
		respond(state, 200, toJson(result));
		return true;
	}

	/**
	 * The descriptor named by the path after the directive; a path without ':' names the node
	 * after its last '/' or '.'.
	 */
	private NSGraphQLDescriptor getDescriptor(String reqUrl) {
		if (reqUrl == null) {
			return null;
		}
		// Example: "graphql/library/api/" loses its trailing slash and becomes "library.api", then
		// "library:api". "graphql/library:api" keeps its colon. "graphql/api" becomes "api", since
		// no dot follows a first character.
		int slash = reqUrl.indexOf('/');
		String name = slash < 0 ? "" : reqUrl.substring(slash + 1);
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		name = name.replace('/', '.');
		int dot = name.lastIndexOf('.');
		if (name.indexOf(':') < 0 && dot > 0) {
			name = name.substring(0, dot) + ":" + name.substring(dot + 1);
		}
		// A bare "graphql" or "graphql/" leaves nothing to look up.
		if (name.isEmpty()) {
			return null;
		}
		NSNode node = Namespace.current().getNode(NSName.create(name));
		// A node of any other type counts as missing, so the caller answers 404.
		return node instanceof NSGraphQLDescriptor ? (NSGraphQLDescriptor) node : null;
	}

	private Map<String, Object> readQuery(String urlQuery) {
		Map<String, Object> request = new HashMap<String, Object>();
		if (urlQuery == null) {
			return request;
		}
		// A pair without '=' gets an empty value. A repeated key keeps its last value. URLDecoder
		// also turns '+' into a space.
		for (String pair : urlQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			request.put(key, value);
		}
		return request;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> readBody(ProtocolState state) throws IOException {
		String body = read(state.getInStream());
		String contentType = state.getContentType();
		// The check ignores case and uses a prefix, so a content type with parameters such as a
		// charset still counts as a raw query.
		if (contentType != null && contentType.toLowerCase().startsWith(WmGraphQLConstants.APPLICATION_GRAPHQL)) {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put(WmGraphQLConstants.QUERY, body);
			return request;
		}
		// An empty body gives an empty map, which then fails with "no query". A JSON body that is
		// not an object makes Jackson throw, which leads to 400.
		return body.trim().isEmpty() ? new HashMap<String, Object>() : MAPPER.readValue(body, Map.class);
	}

	/** Variables come as a JSON object, or as its text (from a GET). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> toVariables(Object variables) throws IOException {
		if (variables instanceof Map) {
			return (Map<String, Object>) variables;
		}
		// A blank string, or a variables value of any other JSON type such as a list or number,
		// quietly gives no variables.
		if (variables instanceof String && !((String) variables).trim().isEmpty()) {
			return MAPPER.readValue((String) variables, Map.class);
		}
		return new HashMap<String, Object>();
	}

	private static String asString(Object o) {
		return o == null ? null : o.toString();
	}

	private static String read(InputStream in) throws IOException {
		// A request without a stream reads as an empty body.
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The result map with its errors turned into plain maps of their fields. */
	@SuppressWarnings("unchecked")
	private Object toJson(Object result) {
		if (!(result instanceof Map)) {
			return result;
		}
		// The copy leaves the engine's own result unchanged; LinkedHashMap keeps its key order in
		// the JSON.
		Map<String, Object> out = new LinkedHashMap<String, Object>((Map<String, Object>) result);
		Object errors = out.get(WmGraphQLConstants.ERRORS);
		if (errors instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object e : (List<Object>) errors) {
				// Entries that are not WmGraphQLError are passed on unchanged for Jackson to write
				// as they are.
				list.add(e instanceof WmGraphQLError ? errorToMap((WmGraphQLError) e) : e);
			}
			out.put(WmGraphQLConstants.ERRORS, list);
		}
		return out;
	}

	/**
	 * Builds the error map with the message first. Locations, type, path and extensions are added,
	 * then validation fields or nested errors, each only when set, so absent fields are left out
	 * of the JSON rather than written as null.
	 */
	private Map<String, Object> errorToMap(WmGraphQLError e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(WmGraphQLConstants.MESSAGE, e.getMessage());
		if (e.getLocations() != null) {
			List<Object> locations = new ArrayList<Object>();
			for (SourceLocation l : e.getLocations()) {
				Map<String, Object> loc = new LinkedHashMap<String, Object>();
				loc.put(WmGraphQLConstants.LINE, l.getLine());
				loc.put(WmGraphQLConstants.COLUMN, l.getColumn());
				if (l.getSourceName() != null) {
					loc.put(WmGraphQLConstants.SOURCE_NAME, l.getSourceName());
				}
				locations.add(loc);
			}
			m.put(WmGraphQLConstants.LOCATIONS, locations);
		}
		putIfSet(m, WmGraphQLConstants.ERROR_TYPE, e.getErrorType() == null ? null : e.getErrorType().name());
		putIfSet(m, WmGraphQLConstants.PATH, e.getPath());
		putIfSet(m, WmGraphQLConstants.EXTENSIONS, e.getExtensions());
		if (e instanceof WmValidationError) {
			WmValidationError v = (WmValidationError) e;
			putIfSet(m, WmGraphQLConstants.DESCRIPTION, v.getDescription());
			putIfSet(m, WmGraphQLConstants.VALIDATION_ERROR_TYPE,
					v.getValidationErrorType() == null ? null : v.getValidationErrorType().name());
			putIfSet(m, WmGraphQLConstants.QUERY_PATH, v.getQueryPath());
		}
		// An abort error's underlying errors are mapped by the same method, so nesting of any
		// depth is kept.
		if (e instanceof WmAbortExecutionException && !((WmAbortExecutionException) e).getUnderlyingErrors().isEmpty()) {
			List<Object> underlying = new ArrayList<Object>();
			for (WmGraphQLError u : ((WmAbortExecutionException) e).getUnderlyingErrors()) {
				underlying.add(errorToMap(u));
			}
			m.put(WmGraphQLConstants.UNDERLYING_ERRORS, underlying);
		}
		return m;
	}

	private static void putIfSet(Map<String, Object> m, String key, Object value) {
		if (value != null) {
			m.put(key, value);
		}
	}

	/**
	 * Example: error("x") gives {"errors":[{"message":"x"}]}, the same shape as an engine result
	 * with errors.
	 */
	private static Map<String, Object> error(String message) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put(WmGraphQLConstants.MESSAGE, message);
		List<Object> errors = new ArrayList<Object>();
		errors.add(e);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put(WmGraphQLConstants.ERRORS, errors);
		return out;
	}

	private void respond(ProtocolState state, int code, Object body) throws IOException {
		// The reason phrase is looked up from the server for the numeric code.
		state.setResponse(code, HTTPServerUtil.getRecomendedReason(String.valueOf(code)));
		state.setContentInfo(new ContentInfo(WmGraphQLConstants.APPLICATION_JSON));
		state.write(MAPPER.writeValueAsBytes(body));
	}
}
