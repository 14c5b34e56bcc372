/*
 * Keeps a process-wide registry that maps server URI templates to endpoints, using Jetty's
 * PathMappings with UriTemplatePathSpec keys. Registration first validates the template through
 * isValidURI, then rejects it if an existing mapping already matches it, and only then stores it.
 * Lookups and duplicate checks resolve a concrete path through getMatched, and unregistration
 * removes the mapping whose spec equals the one parsed from the given path. isValidURI also checks
 * client URLs, which must be absolute ws or wss URIs with a host and a path that starts with a
 * slash.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketEndpointManager;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.Strings;
import com.wm.util.ValidationsUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.http.pathmap.MappedResource;
import org.eclipse.jetty.http.pathmap.MatchedResource;
import org.eclipse.jetty.http.pathmap.PathMappings;
import org.eclipse.jetty.http.pathmap.UriTemplatePathSpec;

public class WmWebSocketEndpointManagerImpl implements WmWebSocketEndpointManager {

	/**
	 * Characters a server template may not contain: & ; ? @ # | [ ] and space.
	 */
	private static final String URL_TEMPLATE_UNSUPPORTED_CHARSET = "[&;?@#|\\[\\] ]";
	/**
	 * Matches a single {name} group whose name has no '/', '^', '{' or '}';
	 * validateCompiledPattern uses it to swap each variable for a regex group.
	 */
	private static final String URL_TEMPLATE_REGEX = "([{][^/^{^}]+[}])";
	private static WmWebSocketEndpointManager instance;
	private PathMappings<WmWebSocketEndpoint> pathMappings;

	private WmWebSocketEndpointManagerImpl() {
		pathMappings = new PathMappings<>();
	}

	/**
	 * Creates the instance lazily. The synchronized keyword ensures that concurrent first calls
	 * create only one instance.
	 */
	public static synchronized WmWebSocketEndpointManager getInstance() {
		if (instance == null) {
			instance = new WmWebSocketEndpointManagerImpl();
			WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_ENDPOINT_MANAGER_INITIALIZED);
		}
		
		return instance;
	}

	/**
	 * Registers a server web socket endpoint for the given URI with the endpoint manager
	 */
	@Override
	public void registerServerEndPoint(String path, WmWebSocketEndpoint webSocketEndpoint) {
		WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_REGISTER_SERVER_ENDPOINT, path);
		// Validation runs before the duplicate check, so a malformed path never reaches getMatched
		// or the path spec constructor.
		if (!isValidURI(path, NSWebSocketEndpoint.Behaviour.Server)) {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_INVALID_URI, path);
			throw new IllegalArgumentException("Server Endpoint Registration error - Invalid path: " + path);
		}

		// The raw template is matched as if it were a request path, so a new template is rejected
		// whenever its literal text fits an existing spec, not only when it is identical to one.
		if (isDuplicateURI(path)) {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_REGISTRATION_EXISTS, path);
			throw new IllegalArgumentException(
					"Server Endpoint Registration error - Entry already exists for path: " + path);
		}

		UriTemplatePathSpec pathSpec = new UriTemplatePathSpec(path);
		pathMappings.put(pathSpec, webSocketEndpoint);
		WebSocketLogger.logInfo(WebSocketMsgBundle.WEBSOCKET_REGISTER_SERVER_ENDPOINT, path);
	}

	/**
	 * Un-Registers a server web socket endpoint for the given URI from the endpoint
	 * manager
	 */
	@Override
	public void unregisterServerEndPoint(String path) {
		WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_UNREGISTER_SERVER_ENDPOINT, path);

		// convert to pathspec
		UriTemplatePathSpec pathSpec = new UriTemplatePathSpec(path);
		Iterator<MappedResource<WmWebSocketEndpoint>> iter = pathMappings.iterator();

		boolean removed = false;
		// The loop stops after the first equal spec is removed. An unknown path is only logged as
		// an error and does not throw.
		while (iter.hasNext()) {
			if (iter.next().getPathSpec().equals(pathSpec)) {
				iter.remove();
				removed = true;
				break;
			}
		}

		if (removed) {
			WebSocketLogger.logInfo(WebSocketMsgBundle.WEBSOCKET_UNREGISTER_SERVER_ENDPOINT, path);
		} else {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_UNKNOWN_SERVER_ENDPOINT, path);
		}
	}

	
	/**
	 * Returns server web socket endpoint registered for the given path if it
	 * exists. If none exist, returns null
	 */
	@Override
	public WmWebSocketEndpoint getServerEndPoint(String path) {
		// PathMappings chooses the best matching spec for a concrete path, for example
		// "/chat/lobby" against "/chat/{room}"; when nothing matches, the method logs an error and
		// returns null.
		MatchedResource<WmWebSocketEndpoint> match = pathMappings.getMatched(path);
		if (match == null) {
			WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_UNKNOWN_SERVER_ENDPOINT, path);
		}
		return match != null ? match.getResource() : null;
	}

	@Override
	public boolean isValidURI(String path, NSWebSocketEndpoint.Behaviour behaviour) {
		if (NSWebSocketEndpoint.Behaviour.Server == behaviour) // validation for server end points 
		{
			// The checks run in order, and the first one that fails returns false. An empty or
			// null path fails before any parsing.
			if (ValidationsUtil.isNullOREmpty(path)) {
				return false;
			}
			
			if (!isValidURICharacters(path)) {
				return false;
			}
			// Collects the text between braces, which is null when the path has no variables. A
			// blank name such as "{}" makes the template invalid.
			String[] pathParams = Strings.subStringsBetween(path, "{", "}");
			if (pathParams != null && isPathParamEmpty(pathParams)) {
				return false;
			}
			
			// A repeated variable name is invalid; for example "/a/{x}/{x}" yields {x}.
			Set<String> duplicateVarParams = getDuplicateVarParams(pathParams);
			if (!duplicateVarParams.isEmpty()) {
				return false;
			}
			// Catches regex-level errors in the literal parts of the template, for example an
			// unbalanced "(".
			try {
				 validateCompiledPattern(path);
			} catch (PatternSyntaxException ex) {
				return false;
			}
			// Rejects variables placed next to each other, for example "/a/{x}{y}", because no
			// separator would divide their values.
			if (path.contains("}{")) {
				return false;
			}
			// Let UriTemplatePathSpec parse the template
			try
			{
				// Jetty's own parser has the final say; any exception it throws means the template
				// is invalid.
				UriTemplatePathSpec pathSpec= new UriTemplatePathSpec(path);
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_PATHSPEC_INFO,pathSpec.toString());
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else if (NSWebSocketEndpoint.Behaviour.Client == behaviour) // validation for client end points 
		{
			try {

				URI uri = new URI(path);
				String scheme = uri.getScheme();
				if (scheme == null)
				{
					return false;
				}

				if (!(scheme.equalsIgnoreCase("ws") || scheme.equalsIgnoreCase("wss")))
				{
					return false;
				}

				// The authority is null for forms such as "ws:/path". The host is null when the
				// authority cannot be parsed as host and port.
				String authority = uri.getAuthority();
				if (authority == null)
				{
					return false;
				}

				// Get the userInfo
				String userInfo = uri.getUserInfo();

				// Get the host
				String host = uri.getHost();
				if (host == null)
				{
					return false;
				}

				// Get the port
				int port = uri.getPort();
				// getPort returns -1 when no port is given, so the absent-port case passes this
				// check.
				if (port < -1)
				{
					return false;
				}

				// Relative path. Path without host, port or authority
				String relativePath = uri.getPath();
				if (relativePath == null || !relativePath.startsWith("/"))
				{
					return false;
				}

				// Query string is optional.
				String query = uri.getQuery();

				// Get the fragment (optional)
				String fragment = uri.getFragment();

				// Fields are concatenated without separators, and the result is only used for the
				// debug log.
				StringBuilder buffer = new StringBuilder();
				buffer.append("scheme=").append(scheme);
				buffer.append("authority=").append(authority);
				buffer.append("userInfo=").append(userInfo);
				buffer.append("host=").append(host);
				buffer.append("port=").append(port);
				buffer.append("path=").append(relativePath);
				buffer.append("query=").append(query);
				buffer.append("fragment=").append(fragment);
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, buffer.toString());
				return true;
				
			} catch (URISyntaxException e) {
				WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_OPERATIONAL_MESSAGE, e.getMessage());
				return false;
			}
			
		}
		// A null behaviour, or one that is neither Server nor Client, is always invalid.
		return false; // invalid behavior
	}

	//Checks for duplicate entries for same URI. If duplicates are found
	//it is not allowed to register for new end-points.
	@Override
	public boolean isDuplicateURI(String path) {
		
		MatchedResource<WmWebSocketEndpoint> match = pathMappings.getMatched(path);
		// A match alone is not enough; the matched resource must also be non-null for the path to
		// count as a duplicate.
		if (match != null && match.getResource() != null) {
			WebSocketLogger.logDebug(WebSocketMsgBundle.WEBSOCKET_REGISTRATION_EXISTS, path);
			return true;
		}
		return false;
	}
	

	private boolean isValidURICharacters(String urlTemplate) {
		// The pattern is compiled again on every call.
		Pattern regex = Pattern.compile(URL_TEMPLATE_UNSUPPORTED_CHARSET);
		Matcher matcher = regex.matcher(urlTemplate);
		return !matcher.find();
	}
	
	private boolean isPathParamEmpty(String[] pathParams) {
		return Stream.of(pathParams).anyMatch(param -> param == null || param.trim().equals(""));
	}

	private Set<String> getDuplicateVarParams(String[] pathParams) {
		if (pathParams != null) {
			Set<String> allParams = new HashSet<>();
			// HashSet.add returns false for a name it has already seen, so names that repeat are
			// collected; a name appearing three times is still reported once.
			return Arrays.stream(pathParams).filter(n -> !allParams.add(n)).collect(Collectors.toSet());
		}
		return Collections.emptySet();
	}

	private void validateCompiledPattern(String urlTemplate) {
		// Each {name} becomes "([^/]+)". Compiling the result throws PatternSyntaxException if the
		// remaining literal text is not a valid regex.
		String newTemplate = urlTemplate.replaceAll(URL_TEMPLATE_REGEX, "([^/]+)");
		Pattern.compile(newTemplate, Pattern.CASE_INSENSITIVE);
	}

}
