/*
 * Joins the Values and IData codable contracts into one type, adding nothing.
 */
package com.wm.lang.schema;

import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;

public interface CodableSymbol extends ValuesCodable, IDataCodable {};
