/*
 * Numeric coder config that reports FLOAT and takes its decodeAsString handling from
 * PrimitiveCoderConfig.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

public class FloatCoderConfig extends PrimitiveCoderConfig {

    public FloatCoderConfig() {
    }

    public FloatCoderConfig(IData typeData) {
        super(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.FLOAT;
    }
}
