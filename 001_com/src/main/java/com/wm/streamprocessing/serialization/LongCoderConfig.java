/*
 * Numeric coder config that reports LONG and takes decodeAsString handling from
 * PrimitiveCoderConfig.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

public class LongCoderConfig extends PrimitiveCoderConfig {

    public LongCoderConfig() {

    }

    public LongCoderConfig(IData typeData) {
        super(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.LONG;
    }
}
