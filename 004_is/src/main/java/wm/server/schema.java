package wm.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The server's built-in services of the folder wm.server.schema. */
public final class schema {

    private schema() {
    }

    /**
     * The schema nodes of the namespace as a client's SchemaRegistry takes them: under registry
     * those without a domain (target namespace -> names), under domain the others (domain -> target
     * namespace -> names).
     */
    public static void getRegistry(IData pipeline) {
        Map<String, Map<String, List<String>>> byDomain = new TreeMap<>();
        for (NSPackage pkg : Namespace.current().getAllPackages()) {
            for (NSNode n : Namespace.current().getNodes(pkg)) {
                NSSchema s = n instanceof NSSchema ? (NSSchema) n : null;
                if (s != null && s.getTargetNamespace() != null)
                    byDomain.computeIfAbsent(s.getSchemaDomain() == null ? "" : s.getSchemaDomain(), k -> new TreeMap<>())
                        .computeIfAbsent(s.getTargetNamespace(), k -> new ArrayList<>()).add(s.getNSName().getFullName());
            }
        }
        Values domains = new Values();
        byDomain.forEach((d, m) -> {
            if (!d.isEmpty())
                domains.put(d, names(m));
        });
        IDataCursor c = pipeline.getCursor();
        IDataUtil.put(c, "registry", names(byDomain.getOrDefault("", new TreeMap<>())));
        IDataUtil.put(c, "domain", domains);
        c.destroy();
    }

    private static Values names(Map<String, List<String>> byNamespace) {
        Values v = new Values();
        byNamespace.forEach((ns, names) -> v.put(ns, names.toArray(new String[0])));
        return v;
    }
}
