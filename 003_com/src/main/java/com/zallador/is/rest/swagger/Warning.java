package com.zallador.is.rest.swagger;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

/** Something of a Swagger document that was made differently than it is described, by its message id. */
public class Warning {

	private final int code;
	private final String message;

	public Warning(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public IData getIData() {
		return new IDataMap("code", Integer.toString(code), "message", message).getIData();
	}
}
