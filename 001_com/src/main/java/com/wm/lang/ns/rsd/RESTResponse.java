/*
 * Describes one response of a REST operation and converts it to and from IData, where create reads
 * the keys that getIData writes. The status code is fixed at construction, and the headers are an
 * ordered map that is never null after construction or create.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.Map;

/** A response of a REST operation for one status code ("200", "404", "default"). */
public class RESTResponse {

	private final String code;
	private String description;
	private boolean returnOutput;
	private RESTParam responseParam;
	private Map<String, RESTParam> headers = new LinkedHashMap<>();

	public RESTResponse(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/** True for the response that carries the service's output. */
	public boolean isReturnOutput() {
		return returnOutput;
	}

	public void setReturnOutput(boolean returnOutput) {
		this.returnOutput = returnOutput;
	}

	public RESTParam getResponseParam() {
		return responseParam;
	}

	public void setResponseParam(RESTParam responseParam) {
		this.responseParam = responseParam;
	}

	/** The response header fields, by name. */
	public Map<String, RESTParam> getHeaders() {
		return headers;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("code", code);
		RsdUtil.putNonNull(map, "description", description);
		// Stored as the string "true" or "false"; create reads it with a default of false, so a
		// missing key means the response does not carry the output.
		map.put("returnOutput", Boolean.toString(returnOutput));
		if (responseParam != null)
			map.put("responseParam", responseParam.getIData());
		map.put("headers", RESTParam.createIData(headers));
		return map.getIData();
	}

	static RESTResponse create(IData data) {
		IDataMap map = new IDataMap(data);
		RESTResponse r = new RESTResponse(map.getAsString("code"), map.getAsString("description"));
		r.returnOutput = map.getAsBoolean("returnOutput", false);
		IData param = map.getAsIData("responseParam");
		// The response parameter is optional and stays null when its key is absent.
		if (param != null)
			r.responseParam = RESTParam.create(param);
		// A missing headers document gives an empty map rather than null.
		r.headers = RESTParam.createRESTParams(map.getAsIData("headers"));
		return r;
	}
}
