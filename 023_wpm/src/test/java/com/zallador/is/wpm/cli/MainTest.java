/*
 * Tests the wpm command-line client by running it in a separate java process, the way its users
 * run it. The process uses a jar of the cli Main classes placed in a temporary wpm home next to a
 * wpm.yml. setUp runs once and creates that home, the target installation folder and the config,
 * whose git alias "local" points at a folder that the tests fill with repositories through commit.
 * Each test makes a package repository, runs commands through wpm, which asserts the exit code,
 * and checks the installation's packages folder. Tests share the installation, the repositories
 * and the working folder, so each test uses its own package name.
 */
package com.zallador.is.wpm.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.util.CommandUtils;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the wpm client as its users do: a java process whose lib/wpm.jar sits in a wpm home with a
 * wpm.yml, against git repositories made with git init and the package registry stand-in.
 */
class MainTest {

    /**
     * Smallest manifest a package repository gets; installFromGitWithAutoInstallDeps adds a
     * requires record by replacing the closing tag.
     */
    private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">\n"
            + "  <value name=\"enabled\">yes</value>\n  <value name=\"version\">1.0</value>\n</Values>\n";

    @TempDir
    static Path tmp;
    static Path home;
    static Path is;

    @BeforeAll
    static void setUp() throws Exception {
        // getParent turns the created wpm/lib folder into the wpm home, the folder that holds lib
        // and wpm.yml.
        home = Files.createDirectories(tmp.resolve("wpm/lib")).getParent();
        // Resolves and lists this path as a folder, so Main must have been loaded from a class
        // folder.
        Path cli = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/zallador/is/wpm/cli");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // helpVersionAndConfig expects "WPM version: 1.0.12" printed from this
        // Implementation-Version "1.0-0012".
        mf.getMainAttributes().putValue("Implementation-Version", "1.0-0012");
        mf.getMainAttributes().putValue("WPM-Implementation-Version", "1.0");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(home.resolve("lib/wpm.jar")), mf)) {
            // Takes every class file whose name starts with Main, Main's nested classes included;
            // all other classes come from the test class path given after the jar.
            for (File f : cli.toFile().listFiles((d, n) -> n.startsWith("Main"))) {
                jar.putNextEntry(new ZipEntry("com/zallador/is/wpm/cli/" + f.getName()));
                jar.write(Files.readAllBytes(f.toPath()));
            }
        }
        is = Files.createDirectories(tmp.resolve("IntegrationServer/packages")).getParent();
        // The alias "local" is a git alias over the repos folder, with working_dir set to the work
        // folder that cleanDeletesTheKeptWorkingDir checks.
        Files.writeString(home.resolve("wpm.yml"), "switches:\n  target_installation: " + is + "\n"
                + "repositories:\n  local:\n    type: git\n    location: " + tmp.resolve("repos") + "\n"
                + "    working_dir: " + tmp.resolve("work") + "\n");
    }

    /** Commits the file to the repository, made with git init if new. */
    static void commit(Path repo, String file, String content) throws Exception {
        // Parent folders are made first, so nested files such as ns/a.txt can be committed.
        Files.createDirectories(repo.resolve(file).getParent());
        try (Git git = Files.exists(repo.resolve(".git")) ? Git.open(repo.toFile()) : Git.init().setDirectory(repo.toFile()).call()) {
            Files.writeString(repo.resolve(file), content);
            // Stages every file in the repository, not only the one just written, and uses the
            // file name as the commit message.
            git.add().addFilepattern(".").call();
            git.commit().setMessage(file).setAuthor("t", "t@t").setCommitter("t", "t@t").call();
        }
    }

    /**
     * Makes repos/name a git repository whose first commit holds the manifest, and returns its
     * path.
     */
    static Path gitPackage(String name) throws Exception {
        commit(tmp.resolve("repos").resolve(name), "manifest.v3", MANIFEST);
        return tmp.resolve("repos").resolve(name);
    }

    /**
     * Runs the JVM of the current tests, with lib/wpm.jar first on the class path; the class path
     * sits at index 2 of the command, which configIsFoundInAWpmHomeWithASpace replaces.
     */
    static ProcessBuilder java(String main, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", home.resolve("lib/wpm.jar") + File.pathSeparator + System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        // Errors are merged into standard output, so one read gets both.
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    static String wpm(int exitCode, String... args) throws Exception {
        Process p = java(Main.class.getName(), args).start();
        // Reads all output before waitFor, so a child that writes a lot cannot stall on a full
        // pipe; the output becomes the assertion message.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(exitCode, p.waitFor(), out);
        return out;
    }

    @Test
    void installCopiesThePackageFromGit() throws Exception {
        commit(gitPackage("PkgA"), "ns/a.txt", "a");
        wpm(0, "install", "-r", "local", "PkgA");
        assertEquals("a", Files.readString(is.resolve("packages/PkgA/ns/a.txt")));
        assertTrue(Files.exists(is.resolve("packages/PkgA/manifest.v3")));
        assertFalse(Files.exists(is.resolve("packages/PkgA/.git")));
        // Installing a package that is already installed exits with 1.
        wpm(1, "install", "-r", "local", "PkgA");
    }

    @Test
    void updateBringsTheNewCommit() throws Exception {
        Path repo = gitPackage("PkgB");
        wpm(0, "install", "-r", "local", "PkgB");
        commit(repo, "b.txt", "new");
        wpm(0, "update", "-r", "local", "PkgB");
        assertEquals("new", Files.readString(is.resolve("packages/PkgB/b.txt")));
    }

    @Test
    void installPicksTheRequestedTag() throws Exception {
        Path repo = gitPackage("PkgE");
        try (Git git = Git.open(repo.toFile())) {
            // Tag 1.0 marks the first commit and 0.1.0 marks a later one that adds e.txt.
            // Installing 2.0, which no tag names, exits with 1, and installing 1.0 must not bring
            // e.txt.
            git.tag().setName("1.0").call();
            commit(repo, "e.txt", "0.1.0");
            git.tag().setName("0.1.0").call();
        }
        wpm(1, "install", "-r", "local", "PkgE:2.0");
        wpm(0, "install", "-r", "local", "PkgE:1.0");
        assertFalse(Files.exists(is.resolve("packages/PkgE/e.txt")));
    }

    @Test
    void installWithoutVersionTakesTheMainBranch() throws Exception {
        Path repo = gitPackage("PkgF");
        try (Git git = Git.open(repo.toFile())) {
            // Keeps whatever name git init gave the current branch, commits f.txt on a new topic
            // branch, then switches back, so only topic holds f.txt.
            String main = git.getRepository().getBranch();
            git.checkout().setCreateBranch(true).setName("topic").call();
            commit(repo, "f.txt", "topic");
            git.checkout().setName(main).call();
        }
        wpm(0, "install", "-r", "local", "PkgF");
        assertFalse(Files.exists(is.resolve("packages/PkgF/f.txt")));
    }

    @Test
    void trustByDefaultLeavesTheOtherHttpsConnectionsOfTheJvmChecked() throws Exception {
        // The default SSL socket factory is shared by the whole JVM; the test checks that the same
        // object is still set after a repository is opened and closed with trustByDefault on.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty("watt.security.ilive.trustByDefault", "true");
        try {
            GitRepository repo = new GitRemoteRepository("PkgT");
            repo.setWorkingDir(tmp.resolve("workT").toFile());
            repo.open(gitPackage("PkgT").toString());
            repo.close();
        } finally {
            // Cleared in finally so the property cannot reach later tests in this JVM.
            System.clearProperty("watt.security.ilive.trustByDefault");
        }
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    void removeDeletesThePackage() throws Exception {
        gitPackage("PkgC");
        wpm(0, "install", "-r", "local", "PkgC");
        wpm(0, "remove", "PkgC");
        assertFalse(Files.exists(is.resolve("packages/PkgC")));
    }

    @Test
    void cleanDeletesTheKeptWorkingDir() throws Exception {
        gitPackage("PkgD");
        // -kr true keeps the working folder after install, which gives clean something to delete.
        wpm(0, "install", "-r", "local", "-kr", "true", "PkgD");
        assertTrue(Files.exists(tmp.resolve("work")));
        wpm(0, "clean", "-r", "local");
        assertFalse(Files.exists(tmp.resolve("work")));
    }

    @Test
    void installFromTheRegistry() throws Exception {
        commit(tmp.resolve("registry/default/RegPkg"), "manifest.v3", MANIFEST);
        // Starts the registry server class on port 0 over the registry folder, where
        // default/RegPkg is a git repository; its URL is read from its output.
        Process registry = java("standin.wpr.PackageRegistryServer", "0", tmp.resolve("registry").toString()).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(registry.getInputStream()));
            String line = out.readLine();
            while (!line.contains("http://")) {
                line = out.readLine();
            }
            String url = line.substring(line.indexOf("http://"), line.indexOf(','));
            wpm(0, "install", "-ws", url, "RegPkg");
            assertTrue(Files.exists(is.resolve("packages/RegPkg/manifest.v3")));
            wpm(1, "install", "-ws", url, "NoSuchPkg");
        } finally {
            // Ends the registry process even when an assertion fails.
            registry.destroy();
        }
    }

    @Test
    void helpVersionAndConfig() throws Exception {
        assertTrue(wpm(0, "-h").contains("Usage: wpm"));
        assertTrue(wpm(0, "-v").contains("WPM version: 1.0.12"));
        assertTrue(wpm(0, "-c").contains("working_dir: " + tmp.resolve("work")));
    }

    @Test
    void configIsFoundInAWpmHomeWithASpace() throws Exception {
        // The space in "wpm home" checks that the client finds wpm.yml beside its jar when the
        // path holds a space.
        Path spaced = Files.createDirectories(tmp.resolve("wpm home/lib")).getParent();
        Files.copy(home.resolve("lib/wpm.jar"), spaced.resolve("lib/wpm.jar"));
        Files.copy(home.resolve("wpm.yml"), spaced.resolve("wpm.yml"));
        ProcessBuilder pb = java(Main.class.getName(), "-c");
        // Swaps the class path at index 2 for the copied jar; only the output is checked here, not
        // the exit code.
        pb.command().set(2, spaced.resolve("lib/wpm.jar") + File.pathSeparator + System.getProperty("java.class.path"));
        String out = new String(pb.start().getInputStream().readAllBytes());
        assertTrue(out.contains("working_dir: " + tmp.resolve("work")), out);
    }

    @Test
    void installFromGitWithAutoInstallDeps() throws Exception {
        // The added requires record names a package that no repository holds; with -ad true the
        // install still exits 0 and installs PkgG.
        commit(gitPackage("PkgG"), "manifest.v3", MANIFEST.replace("</Values>",
                "  <record name=\"requires\">\n    <value name=\"PkgMissing\">1.0</value>\n  </record>\n</Values>"));
        wpm(0, "install", "-r", "local", "-ad", "true", "PkgG");
        assertTrue(Files.exists(is.resolve("packages/PkgG/manifest.v3")));
    }

    @Test
    void operationsWithoutImplementationThrowAtOnce() {
        GitRepository repo = new GitRemoteRepository("PkgU");
        // The repository is never opened; each of these calls must throw
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> API.get().validate(repo, Set.of()));
        assertThrows(UnsupportedOperationException.class, () -> API.get().list(repo));
        assertThrows(UnsupportedOperationException.class, () -> API.get().search(repo, "PkgU"));
        assertThrows(UnsupportedOperationException.class, () -> API.get().status(repo));
    }

    @Test
    void gitRepositoryWithoutYamlOrLocalRepoUsesTheDefaultFolder() throws Exception {
        // With no yaml alias and false as the third argument, the expected working folder is
        // DEFAULT_REPO_NAME under java.io.tmpdir.
        GitRepository repo = CommandUtils.getGitRepoConfig(new CoreConfig(),
                Map.of("git_repo", tmp.resolve("repos").toString(), "username", "u", "password", "p"), false, "install");
        assertEquals(new File(System.getProperty("java.io.tmpdir"), Main.DEFAULT_REPO_NAME), repo.getWorkingDir());
    }

    @Test
    void unknownCommandExitsWithOne() throws Exception {
        wpm(1, "frobnicate");
    }
}
