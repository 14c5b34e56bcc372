package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.net.HTTPMethod;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.Config;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * Serves REST v2 requests: the path after the directive names a REST API descriptor and one of
 * its resources; the operation matching the path and method runs its service with the query, the
 * body and the path's parameters as pipeline, and the service's output is answered as JSON (or
 * XML when the client asks for it).
 */
public abstract class RESTHandlerV2 extends HTTPInvokeHandler {

	private static final String HTTP_METHOD = "$httpMethod";

	/** Only the output signature's fields of the pipeline a service leaves are answered. */
	protected boolean removeInputFromResponse = Config.getBooleanProperty(true, "watt.server.rest.removeInputVariablesFromResponse");

	/** XML answers carry the response definition's name as their root element. */
	protected boolean isNewXMLCodderEnabled = Config.getBooleanProperty(false, "watt.server.rest.xml.useResponseRootElement");

	private final boolean addHTTPMethod = Config.getBooleanProperty(false, "watt.server.rest.addHTTPMethodToInputPipeline");

	/** True: REST descriptors may declare Basic and OAuth 2.0 security, which this server checks. */
	public static boolean isSecuritySupportAvailable() {
		return true;
	}

	protected abstract NSRESTV2Descriptor getRAD(ProtocolState state);

	protected abstract NSRESTResource getResourceNode(String requestURLWithDirective, HTTPMethod method);

	public abstract ResourceOperation getMatchingResource(ProtocolState state) throws NotFoundException, MethodNotAllowedException;

	protected abstract NSName getMatchingService(ProtocolState state) throws NotFoundException, MethodNotAllowedException;

	protected abstract Map<String, String> getURLParameters(ProtocolState state) throws NotFoundException, MethodNotAllowedException;

	public abstract Map<ResourceOperation, Matcher> getMatchingResources(ProtocolState state, MutableBoolean invalidMethod) throws NotFoundException;

	public abstract String removeNsNameFromUrl(String reqUrl);

	public abstract String removeDirectiveFromUrl(String requestURL);

	public abstract Values massageOutput(Values out, NSName svcName, ProtocolState state) throws NotFoundException, MethodNotAllowedException, AccessException;

	@Override
	public boolean process(ProtocolState state) throws IOException, AccessException {
		NSName name = getMatchingService(state);
		BaseService svc = Namespace.getService(name);
		if (svc == null)
			throw new NotFoundException(HTTPMessages.getClientMessage(HttpMessageBundle.UNKNOWN_SERVICE) + ": " + name);
		InvokeState is = state.getInvokeState();
		User user = is.getUser() == null ? UserManager.getDefaultUser() : is.getUser();
		if (!ACLManager.allow(ACLManager.getAclGroup(name.getFullName(), null), user))
			throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");

		ContentHandler in = ContentHandlers.forType(state.getContentType());
		Values pipeline = ContentHandlers.parseQuery(state.getUrlQuery(), null);
		if (in != null) {
			try {
				pipeline = HttpInvokeHandlerUtil.getContentForPostAndPut(state, in, pipeline, false);
			} catch (IOException e) {
				state.setResponse(400, HTTPMessages.getClientMessage(HttpMessageBundle.BAD_REQUEST));
				writeOutput(state, error(e));
				return true;
			}
		}
		IData out;
		try {
			pipeline = massageInput(pipeline, name, state, in);
			out = Service.doInvoke(svc, pipeline);
		} catch (AccessException e) {
			throw e;
		} catch (RuntimeException e) {
			state.setResponse(400, HTTPMessages.getClientMessage(HttpMessageBundle.BAD_REQUEST));
			writeOutput(state, error(e));
			return true;
		} catch (Exception e) {
			state.setResponse(500, HTTPMessages.getClientMessage(HttpMessageBundle.SERVICE_ERROR));
			writeOutput(state, error(e));
			return true;
		}
		if (!state.isResponseSetByService())
			writeOutput(state, massageOutput(Values.use(out), name, state));
		return true;
	}

	/** Adds the path's parameters (and the method, when the server is set to) to the pipeline. */
	@Override
	public Values massageInput(Values input, NSName svcName, ProtocolState state, ContentHandler cHandler) throws NotFoundException, MethodNotAllowedException {
		if (input == null)
			input = new Values();
		for (Map.Entry<String, String> e : getURLParameters(state).entrySet())
			input.put(e.getKey(), e.getValue());
		if (addHTTPMethod)
			input.put(HTTP_METHOD, state.getRequestTypeAsString());
		return input;
	}

	private static Values error(Exception e) {
		Values err = new Values();
		err.put("$error", e.getMessage() == null ? e.toString() : e.getMessage());
		return err;
	}

	/** Writes the answer as XML when the client asks for XML, else as JSON. */
	private void writeOutput(ProtocolState state, Values out) throws IOException {
		ContentHandler h = ContentHandlers.forType(isXMLResponseType(state) ? ContentHandlers.XML : ContentHandlers.JSON);
		if (state.getResponseHeader().getFieldValue("Content-Type") == null)
			state.setContentInfo(new ContentInfo(h.getContentType() + "; charset=UTF-8"));
		h.putOutputValues(((HTTPState) state).getResponse().getOutputStream(), out, state.getInvokeState());
	}

	/** True unless the client's Accept field names XML before JSON. */
	protected boolean isJSONResponseType(ProtocolState state) {
		return !isXMLResponseType(state);
	}

	/** True when the first of JSON or XML that the Accept field names is XML. */
	protected boolean isXMLResponseType(ProtocolState state) {
		String accept = state.getRequestFieldValue("Accept");
		if (accept == null)
			return false;
		for (String t : new HTTPAcceptParser().getAcceptableTypes(accept)) {
			t = t.toLowerCase(Locale.ROOT);
			if (t.contains("json"))
				return false;
			if (t.equals("application/xml") || t.equals("text/xml"))
				return true;
		}
		return false;
	}

	/** True when the request or the answer it accepts is a JSON:API document. */
	protected boolean isJSONAPIRequestType(ProtocolState state) {
		String type = state.getContentType();
		String accept = state.getRequestFieldValue("Accept");
		return (type != null && type.startsWith("application/vnd.api+json"))
			|| (accept != null && accept.startsWith("application/vnd.api+json"));
	}

	/** The output as a JSON:API document: its fields as the attributes of the primary data. */
	protected Values buildJSONAPIResponse(ProtocolState state, Values out) {
		Values data = new Values();
		data.put("attributes", out);
		Values doc = new Values();
		doc.put("data", data);
		state.setContentInfo(new ContentInfo("application/vnd.api+json"));
		return doc;
	}

	/** Only the fields of the service's output signature; the whole pipeline when it has none. */
	protected Values extractOutputSigFromIpieline(NSName svcName, Values out) {
		NSField[] fields = outputFields(svcName);
		if (fields == null || fields.length == 0)
			return out;
		Values result = new Values();
		IDataCursor c = out.getCursor();
		for (NSField f : fields) {
			if (c.first(f.getName()))
				result.put(f.getName(), c.getValue());
		}
		c.destroy();
		return result;
	}

	/**
	 * True unless the service's output is one document field, the root element of the answer:
	 * without it, the server makes the root element itself.
	 */
	protected boolean isRootElementAutoGenerated(NSName svcName) {
		NSField[] fields = outputFields(svcName);
		return fields == null || fields.length != 1 || !(fields[0] instanceof NSRecord);
	}

	private static NSField[] outputFields(NSName svcName) {
		NSService svc = Namespace.getService(svcName);
		if (svc == null || svc.getSignature() == null || svc.getSignature().getOutput() == null)
			return null;
		return svc.getSignature().getOutput().getFields();
	}

	/**
	 * Of several operations matching a path, the one with the fewest path parameters, the first
	 * of those found; null when none matched.
	 */
	protected ResourceOperation getMatchingOperation(Map<ResourceOperation, Matcher> matchedOprs) {
		ResourceOperation best = null;
		int fewest = Integer.MAX_VALUE;
		for (Map.Entry<ResourceOperation, Matcher> e : matchedOprs.entrySet()) {
			int groups = e.getValue().groupCount();
			if (groups < fewest) {
				fewest = groups;
				best = e.getKey();
			}
		}
		return best;
	}

	/** The path without its trailing slashes ("/" stays). */
	protected String removeEndSlash(String url) {
		while (url.length() > 1 && url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	/** Decodes the %xx escapes (as UTF-8) left in a path segment. */
	protected String percentDecodeAsNeeded(String value) {
		return value == null ? null : HTTPState.decode(value);
	}

	/**
	 * Puts a value at the cursor: the fields of a document at the root, an array of documents or
	 * values as $rootArray, any other value as $rootValue.
	 */
	protected void putData(Object obj, IDataCursor cursor) {
		if (obj instanceof IData) {
			IDataCursor c = ((IData) obj).getCursor();
			while (c.next())
				IDataUtil.put(cursor, c.getKey(), c.getValue());
			c.destroy();
		} else if (obj instanceof Object[] || obj instanceof byte[]) {
			IDataUtil.put(cursor, "$rootArray", obj);
		} else if (obj != null) {
			IDataUtil.put(cursor, "$rootValue", obj);
		}
	}
}
