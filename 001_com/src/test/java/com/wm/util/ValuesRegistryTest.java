/*
 * Checks that a ValuesRegistry built on a notifiers.cnf it cannot decode rejects putWithWrite with
 * IllegalStateException and leaves the file's bytes exactly as they were.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.data.IDataFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValuesRegistryTest {

    @TempDir
    Path dir;

    @Test
    void aFileThatCannotBeReadIsNotWrittenOver() throws Exception {
        // The XML stops in the middle of a record tag, so decoding it cannot succeed.
        String cut = "<IDataXMLCoder version=\"1.0\"><record javaclass=\"com.wm.util.ValuesRegistry\"><record name=\"svc\"";
        Path cnf = Files.writeString(dir.resolve("notifiers.cnf"), cut);
        ValuesRegistry reg = new ValuesRegistry(cnf.toFile());
        assertThrows(IllegalStateException.class, () -> reg.putWithWrite("other", IDataFactory.create()));
        assertEquals(cut, Files.readString(cnf));
    }
}
