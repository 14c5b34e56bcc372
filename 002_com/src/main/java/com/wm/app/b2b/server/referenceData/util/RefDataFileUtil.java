/*
 * Reads a reference data node's data file and turns ranges of its lines into records keyed by the
 * node's column names. Each call looks the node up in the current namespace and rereads the whole
 * file in the node's encoding; split cuts lines at the delimiter, honouring a release character
 * that quotes fields.
 */
package com.wm.app.b2b.server.referenceData.util;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.referenceData.NSReferenceDataDescriptor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.referencedata.ReferenceData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data file of a reference data node. Its first line is the header; lines are counted
 * from 0, so line 1 is the first record.
 */
public final class RefDataFileUtil {

    private RefDataFileUtil() {
    }

    /**
     * Counts the header too, so a header plus three records gives 4.
     */
    public static int getNumOfLinesInFile(ReferenceData referenceData) throws IOException {
        return lines(referenceData).size();
    }

    /** The lines from startIndex to endIndex, both included. */
    public static List<String> readReferenceDataFileLinesWithStartEndIndex(ReferenceData referenceData, int startIndex, int endIndex)
            throws IOException {
        List<String> all = lines(referenceData);
        return new ArrayList<>(all.subList(Math.min(startIndex, all.size()), Math.min(endIndex + 1, all.size())));
    }

    /** The records of the lines from startIndex to endIndex, each keyed by the column names. */
    public static IData[] getReferenceDataRowsWithStartEndIndex(ReferenceData referenceData, int startIndex, int endIndex)
            throws IOException {
        List<String> lines = readReferenceDataFileLinesWithStartEndIndex(referenceData, startIndex, endIndex);
        // A start of 0 makes the header line a record.
        String[] columns = referenceData.getColumnNames();
        IData[] rows = new IData[lines.size()];
        for (int i = 0; i < rows.length; i++) {
            List<String> values = split(lines.get(i), referenceData.getColumnDelimiter(), referenceData.getReleaseCharacter());
            rows[i] = IDataFactory.create();
            IDataCursor c = rows[i].getCursor();
            // Missing fields become null and extra fields are dropped: columns a, b, c and fields
            // x, y give a=x, b=y, c=null.
            for (int j = 0; j < columns.length; j++)
                IDataUtil.put(c, columns[j], j < values.size() ? values.get(j) : null);
            c.destroy();
        }
        return rows;
    }

    /** The fields of a line; a field that starts with the release character runs to its closing one. */
    public static List<String> split(String line, String delimiter, String releaseChar) {
        List<String> out = new ArrayList<>();
        // A null or empty release character turns quoting off, so every delimiter splits.
        boolean quoting = releaseChar != null && !releaseChar.isEmpty();
        StringBuilder field = new StringBuilder();
        int i = 0;
        boolean quoted = false;
        while (i < line.length()) {
            if (quoting && line.startsWith(releaseChar, i)) {
                // Inside quotes a doubled release character stands for one literal one: with " as
                // release and , as delimiter, the line "a""b",c gives a"b and c.
                if (quoted && line.startsWith(releaseChar, i + releaseChar.length())) {
                    field.append(releaseChar);
                    i += 2 * releaseChar.length();
                    continue;
                }
                quoted = !quoted;
                i += releaseChar.length();
            } else if (!quoted && line.startsWith(delimiter, i)) {
                out.add(field.toString());
                field.setLength(0);
                i += delimiter.length();
            } else {
                field.append(line.charAt(i++));
            }
        }
        // The last field is always added, so an empty line gives one empty field.
        out.add(field.toString());
        return out;
    }

    private static List<String> lines(ReferenceData referenceData) throws IOException {
        // A missing node, or one that is not reference data, is reported as an IOException.
        NSNode node = Namespace.current().getNode(referenceData.getDescriptorName());
        if (!(node instanceof NSReferenceDataDescriptor))
            throw new IOException("No reference data node " + referenceData.getDescriptorName());
        File file = ((NSReferenceDataDescriptor) node).getDataFile();
        return Files.readAllLines(file.toPath(), Charset.forName(referenceData.getEncodingType()));
    }
}
