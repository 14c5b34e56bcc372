/*
 * Writes the same XML node.ndf into a package named MyPkg and into WmRoot, then runs the converter
 * on both names. Only MyPkg's node must become binary with its values kept, while WmRoot's stays
 * XML. A second run with "all" must leave the converted file byte for byte the same.
 */
package com.wm.app.b2b.server.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.XMLCoder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlToBinConverterTest {

    @TempDir
    Path pkgs;

    @Test
    void convertsNodesOfNamedNonCorePackages() throws Exception {
        Values node = new Values();
        node.put("svc_type", "java");
        // A string array is included to check that arrays survive the conversion as well as plain
        // strings.
        node.put("fields", new String[] { "a", "b" });
        File mine = Files.createDirectories(pkgs.resolve("MyPkg/ns/my/svc")).resolve("node.ndf").toFile();
        File core = Files.createDirectories(pkgs.resolve("WmRoot/ns/wm")).resolve("node.ndf").toFile();
        new XMLCoder(true).writeToFile(mine, node);
        new XMLCoder(true).writeToFile(core, node);

        XmlToBinConverter.main(new String[] { "-pkg", "MyPkg,WmRoot", "-pkgDir", pkgs.toString() });

        // After conversion a node.bin sits next to node.ndf, and node.ndf itself now reads back
        // with the binary coder.
        assertTrue(new File(mine.getParentFile(), "node.bin").exists());
        IData back = new IDataBinCoder().readFromFile(mine);
        assertEquals("java", Values.use(back).getString("svc_type"));
        assertArrayEquals(new String[] { "a", "b" }, Values.use(back).getStringArray("fields"));
        // WmRoot is skipped even though it is named on the command line, and its node still reads
        // as XML.
        assertFalse(new File(core.getParentFile(), "node.bin").exists());
        assertEquals("java", new XMLCoder(true).readFromFile(core).getString("svc_type"));

        // The converted bytes are kept so the second run can be shown to leave an already binary
        // node unchanged.
        byte[] converted = Files.readAllBytes(mine.toPath());
        XmlToBinConverter.main(new String[] { "-pkg", "all", "-pkgDir", pkgs.toString() });
        assertArrayEquals(converted, Files.readAllBytes(mine.toPath()));
    }
}
