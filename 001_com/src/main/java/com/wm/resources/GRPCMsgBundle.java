/*
 * Supplies the gRPC component's log messages as a ListResourceBundle. Each message is keyed by the
 * text "177." followed by one of the numeric message constants below. getContents hands the shared
 * static table to ListResourceBundle, which looks a message up by that key. Messages carry
 * placeholders in the {0}, {1}, {2} form for values supplied when the message is logged.
 * getFacility and getProdComponent report the facility number and component code that go with
 * these keys.
 */
package com.wm.resources;

import java.util.ListResourceBundle;

public class GRPCMsgBundle extends ListResourceBundle {

    /**
     * Facility number; its value matches the "177." prefix written into every key of contents.
     */
    public static final int FAC = 177;

    protected static final int EXCEPTION_BASE_NUM = 9000;
    public static final int DEBUG_LEVEL = 1;
    public static final int TRACE_LEVEL = 5;

    /**
     * Message numbers; each one becomes a key by appending it to "177.", so CREATE_CHANNEL (4)
     * looks up "177.4" and its message "gRPC Channel: {0} created on port: {1}."
     */
    public static final int START_CHANNELS             = 1;
    public static final int START_FAIL                 = 2;
    public static final int STOP_CHANNELS              = 3;
    public static final int CREATE_CHANNEL             = 4;
    public static final int START_CHANNEL              = 5;
    public static final int START_SERVICE              = 6;
    public static final int START_SERVICE_ERROR        = 7;
    public static final int START_CHANNEL_ERROR        = 8;
    public static final int STOP_CHANNEL               = 9;
    public static final int STOP_CHANNEL_ERROR         = 10;
    public static final int STARTED_SERVICE            = 11;
    public static final int EXECUTOR_FAILURE           = 12;
    public static final int GRPC_INIT                  = 13;
    public static final int GRPC_STARTUP_SVC           = 14;
    public static final int GRPC_SHUTDOWN_SVC          = 15;
    public static final int REGISTER_DESCRIPTOR        = 16;
    public static final int REGISTER_DESCRIPTOR_FAILED = 17;
    public static final int UNREGISTER_DESCRIPTOR      = 18;
    public static final int STOP_SERVICE               = 19;
    public static final int GRPC_PROTC_COMMAND         = 20;
    public static final int PROTO_PARSER_RESULT        = 21;
    /**
     * LOG_MSG (998) maps to "177.998", whose message is only "{0}", so the first argument becomes
     * the whole message text.
     */
    public static final int LOG_MSG                    = 998;
    public static final int LOG_UNEXPECTED_ERROR       = 999;

    public String getProdComponent() {
        return "S";
    }

    public int getFacility() {
        return FAC;
    }

    /**
     * ListResourceBundle calls this to build its lookup table; it returns the static array itself,
     * so every instance shares the same entries.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a key/value pair; keys must stay unique, because a repeated key would leave only
     * one of its messages reachable.
     */
    static final Object[][] contents = {
    		{"177." + START_CHANNELS,             "gRPC ChannelManager starting all gRPC channels."},
            {"177." + START_FAIL,                "gRPC ChannelManager failed to start all channels and services."},
            {"177." + STOP_CHANNELS,              "gRPC ChannelManager stopping all gRPC channels."},
            {"177." + CREATE_CHANNEL,             "gRPC Channel: {0} created on port: {1}."},
            {"177." + START_CHANNEL,              "gRPC Channel: {0} starting on port: {1} TLS: {2}."},
            {"177." + START_SERVICE,              "gRPC Channel: {0} starting service: {1} from package: {2}."},
            {"177." + START_SERVICE_ERROR,        "gRPC Channel: {0} failed to start service: {1} Error: {2}."},
            {"177." + START_CHANNEL_ERROR,        "gRPC Channel: {0} failed to start Error: {1}."},
            {"177." + STOP_CHANNEL,               "gRPC Channel: {0} stopping."},
            {"177." + STOP_CHANNEL_ERROR,         "gRPC Channel: {0} failed to stop Error: {1}."},
            {"177." + STARTED_SERVICE,            "gRPC Service started: {0}."},
            {"177." + EXECUTOR_FAILURE,           "gRPC Executor Failure - Service: {0} Error: {1}."},
            {"177." + GRPC_INIT,                  "gRPC init called. Already started: {0}"},
            {"177." + GRPC_STARTUP_SVC,           "WmGRPC startup service invoked."},
            {"177." + GRPC_SHUTDOWN_SVC,          "WmGRPC shutdown service invoked."},
            {"177." + REGISTER_DESCRIPTOR,        "Registering gRPC Descriptor: {0}."},
            {"177." + REGISTER_DESCRIPTOR_FAILED, "Error while registering gRPC Descriptor: {0}. Disabling Descriptor."},
            {"177." + UNREGISTER_DESCRIPTOR,      "UnRegistering gRPC Descriptor: {0}."},
            {"177." + STOP_SERVICE,               "gRPC Channel: {0} stopped service: {1}."},
            {"177." + GRPC_PROTC_COMMAND,         "gRPC Descriptor: ProtoC command: {0}."},
            {"177." + PROTO_PARSER_RESULT,        "gRPC Descriptor: Proto parser result: {0}."},
            {"177." + LOG_MSG,                    "{0}"}
    };
}
