/*
 * Numeric coder config that reports DOUBLE and takes its decodeAsString handling from
 * PrimitiveCoderConfig.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

public class DoubleCoderConfig extends PrimitiveCoderConfig {

    public DoubleCoderConfig() {

    }

    public DoubleCoderConfig(IData typeData) {
        super(typeData);
    }

    @Override
    public CoderType getCoderType() {
        return CoderType.DOUBLE;
    }
}
