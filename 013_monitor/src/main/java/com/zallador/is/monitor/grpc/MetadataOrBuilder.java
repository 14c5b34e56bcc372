/*
 * Marker interface for reading a field-less protobuf message, adding nothing to MessageOrBuilder.
 */
package com.zallador.is.monitor.grpc;

import com.google.protobuf.MessageOrBuilder;

public interface MetadataOrBuilder extends MessageOrBuilder {

}
