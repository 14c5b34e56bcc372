package wm.server;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.zallador.util.IDataMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The server's built-in services of the folder wm.server.ui: the administrator's main menu. */
public final class ui {

    /** The fixed sections of the menu: section, then each item's id, text and admin API path. */
    static final String[][][] SECTIONS = {
        { { "Server" }, { "1", "Statistics", "/admin/server/statistics" }, { "2", "Settings", "/admin/server/settings" },
            { "3", "Logs", "/admin/log" }, { "4", "Scheduler", "/admin/scheduler" } },
        { { "Security" }, { "41", "Users and Groups", "/admin/user" }, { "42", "Access Control Lists", "/admin/acl" },
            { "43", "Ports", "/admin/port" }, { "44", "Keystores", "/admin/keystore" }, { "49", "Enterprise Gateway Rules", "/admin/eg/rule" },
            { "51", "OAuth", "/admin/oauth" } },
        { { "Packages" }, { "61", "Management", "/admin/package" } },
    };

    private ui() {
    }

    /**
     * The main menu (buttonUrls/sections, each with name and submenu items of name, text, url and
     * target): the fixed sections, then Solutions (the enabled packages with a home page
     * pub/index.html) and Adapters (the enabled packages named ...Adapter), by package name.
     */
    public static void mainMenu(IData pipeline) {
        List<IData> sections = new ArrayList<>();
        for (String[][] s : SECTIONS) {
            List<IData> items = new ArrayList<>();
            for (String[] i : Arrays.asList(s).subList(1, s.length))
                items.add(new IDataMap("name", i[0], "text", i[1], "url", i[2], "target", "body").getIData());
            sections.add(section(s[0][0], items));
        }
        List<IData> solutions = new ArrayList<>(), adapters = new ArrayList<>();
        Package[] pkgs = PackageManager.getAllPackages();
        Arrays.sort(pkgs, Comparator.comparing(Package::getName));
        for (Package p : pkgs) {
            String n = p.getName();
            if (!p.isEnabled())
                continue;
            if (n.endsWith("Adapter"))
                adapters.add(new IDataMap("name", n, "text", n, "url", "/" + n + "/", "target", "body", "noarrow", "true").getIData());
            else if (new File(Server.getResources().getPackageDir(n), "pub/index.html").isFile())
                solutions.add(new IDataMap("name", n, "text", n, "url", "/" + n + "/index.html", "target", "_blank").getIData());
        }
        sections.add(section("Solutions", solutions));
        sections.add(section("Adapters", adapters));
        new IDataMap(pipeline).put("buttonUrls", new IDataMap("sections", sections.toArray(new IData[0])).getIData());
    }

    private static IData section(String name, List<IData> items) {
        return new IDataMap("name", name, "submenu", items.toArray(new IData[0])).getIData();
    }
}
