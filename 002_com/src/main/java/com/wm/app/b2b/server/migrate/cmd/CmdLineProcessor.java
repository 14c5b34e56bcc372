package com.wm.app.b2b.server.migrate.cmd;

import java.util.LinkedHashMap;
import java.util.Map;

/** The switches of the migration command line: each "-name value" pair, a lone "-name" as "true". */
public class CmdLineProcessor {

    private final Map<String, Object> argsKeyValue = new LinkedHashMap<>();

    public CmdLineProcessor(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-"))
                continue;
            boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
            argsKeyValue.put(args[i], hasValue ? args[++i] : "true");
        }
    }

    public Map<String, Object> getArgsKeyValue() {
        return argsKeyValue;
    }
}
