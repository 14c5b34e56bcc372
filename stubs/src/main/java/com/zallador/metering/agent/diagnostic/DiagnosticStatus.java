// Stand-in for a diagnosis of the maker's metering agent (another product): its kind, whether it
// passed, and the trace lines that tell why.
package com.zallador.metering.agent.diagnostic;

import java.util.List;

public final class DiagnosticStatus {

    /** What was diagnosed. */
    public enum DiagnosticType {
        AGENT_VERSION("Agent version"), AGENT_CONFIGURATION("Agent configuration"),
        MEASUREMENT_LOG_FILES("Measurement log files"), DRY_RUN("Dry run");

        private final String name;

        DiagnosticType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final DiagnosticType type;
    private final boolean status;
    private final List<String> trace;

    public DiagnosticStatus(DiagnosticType type, boolean status, List<String> trace) {
        this.type = type;
        this.status = status;
        this.trace = trace;
    }

    public DiagnosticType getDiagnosticType() {
        return type;
    }

    public boolean getStatus() {
        return status;
    }

    public List<String> getTraceMessages() {
        return trace;
    }
}
