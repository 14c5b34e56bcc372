package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The server's built-in services of the folder wm.server.replicator: package archives written to
 * the server home's replicate/outbound, for wm.server.packages:packageInstall on another server.
 */
public final class replicator {

    private replicator() {
    }

    /**
     * Zips the package (package) as name.zip into replicate/outbound: its files as filter selects
     * them (includeall, all; include, those under fileList; exclude, all but those; excludeall,
     * none), and its manifest.v3 with the version, build, description, jvm_version, patch_nums and
     * target_server_version given; a target_pkg_name goes into a manifest.rel.
     */
    public static void packageRelease(IData pipeline) throws IOException {
        IDataMap p = new IDataMap(pipeline);
        String pkgName = p.getAsString("package");
        Package pkg = PackageManager.getPackage(pkgName);
        if (pkg == null) {
            packages.answer(p, false, "Package " + pkgName + " does not exist.");
            return;
        }
        String filter = p.getAsString("filter");
        String[] files = p.getAsStringArray("fileList");
        List<String> list = Arrays.asList(files == null ? new String[0] : files);
        Predicate<String> listed = f -> list.stream().anyMatch(l -> f.equals(l) || f.startsWith(l.endsWith("/") ? l : l + "/"));
        Predicate<String> keep = "include".equals(filter) ? listed : "exclude".equals(filter) ? listed.negate()
            : "excludeall".equals(filter) ? f -> false : f -> true;
        Values mf = Values.use(IDataUtil.deepClone(pkg.getManifest().getValues()));
        for (String key : new String[] { "version", "build", "description", "jvm_version", "patch_nums", "target_server_version" }) {
            if (p.getAsString(key) != null)
                mf.put(key, p.getAsString(key));
        }
        File out = new File(packages.replicate("outbound"), p.getAsString("name") + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
            zip(pkg.getStore().getPackageDir(), zip, keep.and(f -> !f.equals(Package.MANIFEST_FILE) && !f.equals("manifest.rel")));
            entry(zip, Package.MANIFEST_FILE, coded(mf));
            if (p.getAsString("target_pkg_name") != null)
                entry(zip, "manifest.rel", coded(Values.use(new IDataMap("target_pkg_name", p.getAsString("target_pkg_name")).getIData())));
        }
        packages.answer(p, true, "Package " + pkgName + " archived to " + out.getName() + ".");
    }

    /** Zips all the files of dir into out. */
    static void zip(File dir, File out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
            zip(dir, zip, f -> true);
        }
    }

    /** Zips the files of dir whose path below dir keep accepts, named by that path. */
    static void zip(File dir, ZipOutputStream zip, Predicate<String> keep) throws IOException {
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                String rel = dir.toPath().relativize(f).toString().replace(File.separatorChar, '/');
                if (keep.test(rel))
                    entry(zip, rel, Files.readAllBytes(f));
            }
        }
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static byte[] coded(Values v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new XMLCoder(true).encode(bytes, v);
        return bytes.toByteArray();
    }

    /** Writes the entries of the zip file into dir. */
    static void unzip(File file, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
                ZipEntry e = en.nextElement();
                File f = new File(dir, e.getName());
                if (!f.toPath().toAbsolutePath().normalize().startsWith(dir.toPath().toAbsolutePath().normalize()))
                    throw new IOException("Entry " + e.getName() + " lies outside " + dir + ".");
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e); OutputStream o = Files.newOutputStream(f.toPath())) {
                    in.transferTo(o);
                }
            }
        }
    }
}
