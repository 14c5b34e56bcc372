package com.wm.util.coder;

import com.wm.util.Values;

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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A coder that writes Values to a stream and reads them back. Subclasses give the format; the
 * byte array and file forms are built on encode and decode.
 */
public abstract class Coder {

    public abstract void encode(OutputStream os, Values values) throws IOException;

    public abstract Values decode(InputStream is) throws IOException;

    public byte[] encodeToBytes(Values values) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        encode(bos, values);
        return bos.toByteArray();
    }

    public Values decodeFromBytes(byte[] data) throws IOException {
        return decode(new ByteArrayInputStream(data));
    }

    public Values readFromFile(File file) throws IOException {
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            return decode(is);
        }
    }

    public void writeToFile(File file, Values values) throws IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            encode(os, values);
        }
    }

    /** Loads a class by name through the context class loader, then this one; null if neither has it. */
    static Class<?> loadClass(String name) {
        if (name == null) {
            return null;
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, false, cl != null ? cl : Coder.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e2) {
                return null;
            }
        }
    }

    /** A new instance of the named class through its no-argument constructor, or null. */
    static Object newInstance(String className) {
        Class<?> c = loadClass(className);
        try {
            return c == null ? null : c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Makes a number, boolean or other object of the named class from its text. */
    static Object fromString(String className, String s) {
        try {
            switch (className) {
                case "java.lang.String": return s;
                case "java.lang.Integer": return Integer.valueOf(s);
                case "java.lang.Long": return Long.valueOf(s);
                case "java.lang.Short": return Short.valueOf(s);
                case "java.lang.Byte": return Byte.valueOf(s);
                case "java.lang.Double": return Double.valueOf(s);
                case "java.lang.Float": return Float.valueOf(s);
                case "java.lang.Boolean": return Boolean.valueOf(s);
                case "java.math.BigInteger": return new BigInteger(s);
                case "java.math.BigDecimal": return new BigDecimal(s);
                default:
                    Class<?> c = loadClass(className);
                    if (c == null) {
                        throw new InvalidDatatypeException("Unknown class " + className + " for value " + s);
                    }
                    return c.getConstructor(String.class).newInstance(s);
            }
        } catch (NumberFormatException | ReflectiveOperationException e) {
            throw new InvalidDatatypeException("Cannot make " + className + " from \"" + s + "\": " + e);
        }
    }

    /** A message of the core bundle, e.g. 76.7 "XMLCoder decode invalid data type: {0}". */
    static String msg(String key, Object... args) {
        return MessageFormat.format(ResourceBundle.getBundle("com.wm.resources.B2BCoreMsgBundle").getString(key), args);
    }
}
