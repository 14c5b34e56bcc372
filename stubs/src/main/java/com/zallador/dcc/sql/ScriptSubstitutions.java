// Stand-in for the database component configurator (the maker's other product, com.zallador.dcc): values put into a component's scripts in place of their {name} markers.
package com.zallador.dcc.sql;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScriptSubstitutions {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String apply(String script) {
        for (Map.Entry<String, String> e : values.entrySet())
            script = script.replace("{" + e.getKey() + "}", e.getValue());
        return script;
    }
}
