package com.wm.util.coder;

import com.wm.data.IData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A coder that writes an IData to a stream and reads it back: the common base of the XML, binary
 * and JSON IData coders. The byte array and file forms are built on encode and decode.
 */
public abstract class IDataCoder {

    public abstract void encode(OutputStream os, IData data) throws IOException;

    public abstract IData decode(InputStream is) throws IOException;

    public byte[] encodeToBytes(IData data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        encode(bos, data);
        return bos.toByteArray();
    }

    public IData decodeFromBytes(byte[] data) throws IOException {
        return decode(new ByteArrayInputStream(data));
    }

    public IData readFromFile(File file) throws IOException {
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            return decode(is);
        }
    }

    public void writeToFile(File file, IData data) throws IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            encode(os, data);
        }
    }
}
