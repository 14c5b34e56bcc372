/*
 * Numeric coder config that reports INTEGER and takes its decodeAsString handling from
 * PrimitiveCoderConfig.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

public class IntegerCoderConfig extends PrimitiveCoderConfig {

    public IntegerCoderConfig() {
    }

    public IntegerCoderConfig(IData typeData) {
        super(typeData);
    }
    

    @Override
    public CoderType getCoderType() {
        return CoderType.INTEGER;
    }
}
