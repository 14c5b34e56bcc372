package com.zallador.is.json.validator;

import com.wm.app.b2b.server.ServiceException;

/** Checks JSON documents against a schema; the report is empty for a valid document. */
public interface JSONValidator {

    ValidationReport validate(JSONPayload payload) throws ServiceException;
}
