// Stand-in for the diagnoser of the maker's metering agent (another product). The agent here is the
// in-process stand-in of com.zallador.metering.agent: it is present and needs no configuration and
// no log files; a dry run needs an accepted licence key, which no key file is here (it always fails).
package com.zallador.metering.agent.diagnostic;

import com.zallador.metering.agent.diagnostic.DiagnosticStatus.DiagnosticType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public final class Diagnoser {

    private Diagnoser() {
    }

    public static DiagnosticStatus checkAgentVersion() {
        return new DiagnosticStatus(DiagnosticType.AGENT_VERSION, true, Collections.singletonList("In-process metering agent"));
    }

    public static DiagnosticStatus checkAgentConfiguration() {
        return new DiagnosticStatus(DiagnosticType.AGENT_CONFIGURATION, true, Collections.singletonList("No configuration needed"));
    }

    public static DiagnosticStatus checkMeasurementLogFiles() {
        return new DiagnosticStatus(DiagnosticType.MEASUREMENT_LOG_FILES, true, Collections.singletonList("Measurements are kept in memory"));
    }

    public static DiagnosticStatus dryRunCheck(String licenseKeyPath) {
        return new DiagnosticStatus(DiagnosticType.DRY_RUN, false, Arrays.asList("Licence key " + new File(licenseKeyPath).getName()
            + " is not accepted", "No usage can be reported"));
    }
}
