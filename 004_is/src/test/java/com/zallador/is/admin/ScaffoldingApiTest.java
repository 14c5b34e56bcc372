/*
 * Exercises, against one server started over a temporary home directory, the Administrator
 * endpoints that write agent manifests and project scaffoldings as YAML, edit their assets,
 * packages and git servers, and run git operations on a package kept as a working copy. The static
 * setup writes five project packages and their manifests, with Shop and Cart requiring Orders and
 * each holding one Java service node. It then makes Shop a git repository whose master branch
 * tracks a bare clone, and only after that starts the server. Every test shares the home, the
 * server and the remote, so files one test writes stay visible to the others, and shutdown happens
 * once after all of them.
 */
package com.zallador.is.admin;

import static com.zallador.is.admin.AdminServer.call;
import static com.zallador.is.admin.AdminServer.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Agent manifests, scaffolding and manifest assets, and project packages kept as git working
 * copies, through the Administrator API of a server started from its main class.
 */
class ScaffoldingApiTest {

    /**
     * One directory for the whole class, because the field is static; JUnit creates it before
     * start() runs and it serves as the server's home.
     */
    @TempDir
    static Path home;

    /**
     * Both are set in start() and read by the git test: the working copy of Shop and the bare
     * repository its branch pushes to and pulls from.
     */
    static Path shop, remote;

    /**
     * Builds every package, service and repository on disk first, and starts the server as the
     * last step, so the server begins over a complete home.
     */
    @BeforeAll
    static void start() throws Exception {
        // the projects Shop and Cart require Orders and hold the Java services shop:order and cart:add; Old and Gone stand alone
        String requires = "<record name=\"requires\" javaclass=\"com.wm.util.Values\"><value name=\"Orders\">1.0</value></record>";
        // Each row holds a package name, its version and extra manifest XML; the third entry is
        // empty for packages with no requirement and holds the requires record for Shop and Cart.
        for (String[] p : new String[][] { { "Orders", "1.0", "" }, { "Old", "1.0", "" }, { "Gone", "1.0", "" }, { "Shop", "2.1", requires }, { "Cart", "1.2", requires } }) {
            Files.createDirectories(home.resolve("packages/" + p[0] + "/ns"));
            // The manifest marks each package enabled, gives its version and flags it as a project
            // package, with the row's requires record placed just before the closing tag.
            Files.writeString(home.resolve("packages/" + p[0] + "/manifest.v3"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">"
                + "<value name=\"enabled\">yes</value><value name=\"version\">" + p[1] + "</value><value name=\"isProjectPackage\">true</value>" + p[2] + "</Values>\n");
        }
        // Each entry is a path of the form package/ns/folder/service, and the node.ndf written in
        // it declares a service of type java.
        for (String svc : new String[] { "Shop/ns/shop/order", "Cart/ns/cart/add" }) {
            Files.createDirectories(home.resolve("packages/" + svc));
            Files.writeString(home.resolve("packages/" + svc + "/node.ndf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Values version=\"2.0\"><value name=\"node_type\">service</value><value name=\"svc_type\">java</value></Values>\n");
        }
        // Shop is a git working copy whose branch tracks a bare repository
        shop = home.resolve("packages/Shop");
        // The bare repository lives outside packages, so the server does not list it as a package.
        remote = home.resolve("remote.git");
        // The initial branch is named master so that the branch section written below matches the
        // branch that actually exists.
        try (Git g = Git.init().setDirectory(shop.toFile()).setInitialBranch("master").call()) {
            // Adding "." stages the manifest, the ns tree and the service node, so the first
            // commit is not empty.
            g.add().addFilepattern(".").call();
            g.commit().setMessage("initial").setAuthor("dev", "dev@example.org").setCommitter("dev", "dev@example.org").call();
            // The bare clone starts at the same commit as Shop, so the first push from Shop is a
            // fast-forward.
            Git.cloneRepository().setBare(true).setURI(shop.toUri().toString()).setDirectory(remote.toFile()).call().close();
            // Sets origin's URL, its fetch refspec and master's upstream by hand, which gives push
            // and pull a remote and a branch to use.
            StoredConfig c = g.getRepository().getConfig();
            c.setString("remote", "origin", "url", remote.toUri().toString());
            c.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
            c.setString("branch", "master", "remote", "origin");
            c.setString("branch", "master", "merge", "refs/heads/master");
            // Saving writes the settings to the repository's config file, where the server reads
            // them once it opens Shop.
            c.save();
        }
        // Started only once the packages and the repository are complete on disk.
        AdminServer.start(home);
    }

    @AfterAll
    static void stop() {
        // Stops the server started in start(); it runs once, after the last test.
        Server.shutdown();
    }

    @Test
    void agentManifestsAreGeneratedRefreshedListedAndReported() throws Exception {
        // One requested service, shop:order, is enough to pull its package Shop into edge1's
        // manifest.
        expect(200, "Agent manifest for agent edge1 generated.", call("POST", "/admin/scaffolding/agentManifest", "{\"agentId\":\"edge1\",\"services\":[{\"serviceName\":\"shop:order\"}]}"));
        String yaml = Files.readString(home.resolve("config/integrationlive/scaffolding/edge1.yml"));
        // The YAML lists Shop first and then Orders, which Shop requires, with each version quoted
        // as a string.
        assertTrue(yaml.contains("- name: Shop\n  version: '2.1'\n- name: Orders\n  version: '1.0'"), yaml);
        // This endpoint takes packages directly; Old requires nothing, so only Shop adds Orders.
        expect(200, "\"agentId\":\"edge2\"", call("POST", "/admin/projectScaffolding/agentManifest", "{\"agentId\":\"edge2\",\"projects\":[{\"packageName\":\"Shop\"},{\"packageName\":\"Old\"}]}"));
        expect(400, "Package Nope does not exist.", call("POST", "/admin/projectScaffolding/agentManifest", "{\"agentId\":\"edge2\",\"projects\":[{\"packageName\":\"Nope\"}]}"));
        expect(200, "{\"result\":\"SUCCESS\",\"configurations\":[]}", call("GET", "/admin/agentmanifest/configuration?agentId=edge2"));
        expect(200, "Agent edge2 (", call("GET", "/admin/agentmanifest/report"));
        // The report names the requested packages first, in request order (Shop, Old), and then
        // Orders, the one they require.
        expect(200, "packages Shop 2.1, Old 1.0, Orders 1.0; configurations .", call("GET", "/admin/agentmanifest/report"));
        expect(200, "Agent manifest of agent edge3 refreshed.", call("POST", "/admin/agentmanifest/sync", "{\"agentId\":\"edge3\",\"projects\":[{\"packageName\":\"Old\"}]}"));
        // Refreshing through the scaffolding sync path is refused with 403, even though the
        // agentmanifest sync above succeeded.
        expect(403, "[ISS.0030.0951]", call("POST", "/admin/scaffolding/sync", "{\"agentId\":\"edge3\"}"));
        // a project sync runs requestRefresh on a thread of its own
        expect(200, "\"result\":\"SUCCESS\"", call("POST", "/admin/project/Old/sync", "{\"agentIds\":[\"edge4\"]}"));
        // The file is written by another thread, so the test polls it up to 50 times at 100 ms
        // intervals, about 5 seconds in all, and treats a missing file as empty text.
        Path edge4 = home.resolve("config/integrationlive/scaffolding/edge4.yml");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("- name: Old"); i++) {
            Thread.sleep(100);
            text = Files.exists(edge4) ? Files.readString(edge4) : "";
        }
        // The text read last is passed as the failure message, so a timeout shows whatever the
        // file held at that point.
        assertTrue(text.contains("- name: Old"), text);
    }

    @Test
    void assetsAreAddedChangedAndRemovedInManifestsAndScaffoldings() throws Exception {
        // A manifest with no services or projects still gives edge5 a file that the asset calls
        // below can edit.
        expect(200, "edge5", call("POST", "/admin/scaffolding/agentManifest", "{\"agentId\":\"edge5\"}"));
        // Reused below with the name or agent swapped out, so each error case changes exactly one
        // field.
        String asset = "{\"agentId\":\"edge5\",\"agentGroup\":\"g1\",\"assetType\":\"jdbcfunc\",\"name\":\"ISInternal\"}";
        expect(200, "Assets [ISInternal] of type jdbcfunc updated in the agent manifest of agent edge5.", call("POST", "/admin/scaffolding/agentManifest/asset", asset));
        // The assetType filter returns only matching configurations, so the jdbc query on the next
        // line comes back as an empty list.
        expect(200, "jdbcfunc.ISInternal.function.pool", call("GET", "/admin/agentmanifest/configuration?agentId=edge5&assetType=jdbcfunc"));
        expect(200, "{\"result\":\"SUCCESS\",\"configurations\":[]}", call("GET", "/admin/agentmanifest/configuration?agentId=edge5&assetType=jdbc"));
        // With updateAsset false the change is checked only in the manifest YAML; the asset's own
        // XML file is checked only after the explicit sync.
        expect(200, "\"status\":\"SUCCESS\"", call("PATCH", "/admin/asset/jdbcfunc/ISInternal",
            "{\"agentId\":\"edge5\",\"updateAsset\":false,\"properties\":[{\"propertyKey\":\"function.description\",\"value\":\"Edge data\"}]}"));
        assertTrue(Files.readString(home.resolve("config/integrationlive/scaffolding/edge5.yml")).contains("value: Edge data"));
        // The sync copies the manifest values into config/jdbc/function/ISInternal.xml, which the
        // next line reads back.
        expect(200, "synchronized with the agent manifest edge5.yml", call("POST", "/admin/asset/jdbcfunc/ISInternal/sync"));
        assertTrue(Files.readString(home.resolve("config/jdbc/function/ISInternal.xml")).contains(">Edge data<"));
        expect(200, "{\"value\":\"Embedded Database Pool\"", call("POST", "/admin/asset/jdbcfunc/ISInternal/lookup/function.pool", "{}"));
        expect(200, "has no state to disable.", call("POST", "/admin/asset/jdbcfunc/ISInternal", "{\"agentId\":\"edge5\",\"action\":\"disable\",\"updateAsset\":false}"));
        // a property left without a value stays empty when the manifest is generated again
        call("PATCH", "/admin/asset/jdbcfunc/ISInternal", "{\"agentId\":\"edge5\",\"updateAsset\":false,\"properties\":[{\"propertyKey\":\"function.description\"}]}");
        // Regenerating reads the stored property, which now has no value, and the YAML must not
        // contain the word null for it.
        expect(200, "edge5", call("POST", "/admin/scaffolding/agentManifest", "{\"agentId\":\"edge5\"}"));
        assertFalse(Files.readString(home.resolve("config/integrationlive/scaffolding/edge5.yml")).contains("null"));
        expect(200, "deleted from the agent manifest of agent edge5.", call("DELETE", "/admin/scaffolding/agentManifest/asset", asset));
        // Deleting twice proves that the first delete really removed the asset, because the second
        // one finds nothing and fails with 400.
        expect(400, "Asset ISInternal of type jdbcfunc is not in the agent manifest of agent edge5.", call("DELETE", "/admin/scaffolding/agentManifest/asset", asset));
        expect(400, "Asset Nope of type jdbcfunc does not exist.", call("POST", "/admin/scaffolding/agentManifest/asset", asset.replace("ISInternal", "Nope")));
        expect(400, "No agent manifest for agent edge9 exists.", call("POST", "/admin/scaffolding/agentManifest/asset", asset.replace("edge5", "edge9")));
        // An unknown asset gives 500 on the asset sync path, while the manifest endpoints above
        // report the same kind of error with 400.
        expect(500, "Asset Nope of type jdbc does not exist.", call("POST", "/admin/asset/jdbc/Nope/sync"));
        // packages and repositories of a scaffolding
        expect(200, "generated", call("POST", "/admin/projectScaffolding", "{\"projectPackageName\":\"Cart\"}"));
        Path yaml = home.resolve("packages/Cart/config/scaffolding/Cart.yml");
        // Adding Orders with a git server name records a repo entry that points at that server.
        expect(200, "Packages [Orders] updated in the scaffolding of package Cart.", call("POST", "/admin/scaffolding/package",
            "{\"projectPackageName\":\"Cart\",\"packages\":[{\"name\":\"Orders\",\"version\":\"1.5\",\"gitServerName\":\"hub\",\"gitUrl\":\"https://hub.example.org/a.git\"}]}"));
        assertTrue(Files.readString(yaml).contains("- name: Orders\n    version: '1.5'\n    repo: hub"), Files.readString(yaml));
        // Changing the URL of server hub rewrites each file that names it; the count is 1, the
        // Cart scaffolding.
        expect(200, "Git server hub updated in 1 scaffoldings and agent manifests.", call("POST", "/admin/scaffolding/git", "{\"gitServerName\":\"hub\",\"gitUrl\":\"https://hub.example.org/b.git\"}"));
        assertTrue(Files.readString(yaml).contains("url: https://hub.example.org/b.git"));
        expect(200, "removed from the scaffolding of package Cart.", call("DELETE", "/admin/scaffolding/package", "{\"projectPackageName\":\"Cart\",\"packages\":[{\"name\":\"Orders\"}]}"));
        assertFalse(Files.readString(yaml).contains("name: Orders"));
        // Old has no generated scaffolding, so its package list cannot be edited even when it is
        // empty.
        expect(400, "No scaffolding for package Old exists.", call("POST", "/admin/scaffolding/package", "{\"projectPackageName\":\"Old\",\"packages\":[]}"));
        expect(400, "Asset c1 of type artConnection does not exist.", call("POST", "/admin/scaffolding/asset",
            "{\"projectPackageName\":\"Cart\",\"assetType\":\"artConnection\",\"assetName\":\"c1\"}"));
    }

    @Test
    void projectIsSavedListedResetPulledAndDeleted() throws Exception {
        // The new file is not yet committed, and only the files listed in the save request are
        // committed and pushed.
        Path notes = Files.writeString(shop.resolve("notes.txt"), "v1");
        expect(200, "{\"message\":\"Push of refs/heads/master: OK.\"}", call("POST", "/admin/project/Shop/save", "{\"message\":\"notes\",\"files\":[{\"relativePath\":\"notes.txt\"}]}"));
        // The newest commit in the bare remote carries the save message, which shows the push
        // reached it.
        try (Git r = Git.open(remote.toFile())) {
            assertEquals("notes", r.log().call().iterator().next().getFullMessage());
        }
        // The count is 2, the initial commit from setup plus the notes commit.
        expect(200, "\"commitCount\":2,\"commits\":[{\"commitMessage\":\"notes\",\"commiter\":\"Administrator\"", call("POST", "/admin/project/Shop/listcommits", "{}"));
        Files.writeString(notes, "v2");
        // A hard reset to HEAD throws away the uncommitted v2 and restores the committed v1.
        expect(200, "Project Shop reset (HARD) to HEAD.", call("POST", "/admin/project/Shop/reset", "{}"));
        assertEquals("v1", Files.readString(notes));
        // a commit made in the remote is pulled
        Path other = home.resolve("other");
        // A second clone pushes a commit to the remote that Shop lacks, so the next pull has
        // something to fetch.
        try (Git o = Git.cloneRepository().setURI(remote.toUri().toString()).setDirectory(other.toFile()).call()) {
            Files.writeString(other.resolve("remote.txt"), "from elsewhere");
            o.add().addFilepattern("remote.txt").call();
            o.commit().setMessage("remote change").setAuthor("other", "o@example.org").setCommitter("other", "o@example.org").call();
            o.push().call();
        }
        // Shop has no commits of its own beyond the remote, so the merge is a fast-forward and
        // brings in remote.txt.
        expect(200, "Merge: Fast-forward.", call("POST", "/admin/project/Shop/pull", "{}"));
        assertTrue(Files.exists(shop.resolve("remote.txt")));
        // Orders has no git repository, so save fails; pull on the next line reports the same
        // condition in plain text.
        expect(400, "[ISS.0030.0960]", call("POST", "/admin/project/Orders/save", "{}"));
        expect(400, "Package Orders is not a git working directory.", call("POST", "/admin/project/Orders/pull", "{}"));
        expect(400, "Package Nope does not exist.", call("POST", "/admin/project/Nope/listcommits", "{}"));
        // a project is deleted with the packages that only it requires
        expect(200, "\"messages\":[{\"message\":\"Package Gone deleted.\"}]", call("DELETE", "/admin/project/Gone", "{\"agentIds\":[\"edge8\"]}"));
        assertFalse(Files.exists(home.resolve("packages/Gone")));
        // A second delete finds no package and fails with 400.
        expect(400, "Package Gone does not exist.", call("DELETE", "/admin/project/Gone", "{}"));
    }
}
