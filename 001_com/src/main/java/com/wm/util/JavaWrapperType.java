package com.wm.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The Java classes an object field may be constrained to, by the number a field stores: the
 * position in {@link #getNames()}.
 */
public class JavaWrapperType {

    private static final String[] NAMES = { "UNKNOWN", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
        "java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.util.Date",
        "byte []", "java.math.BigDecimal", "java.math.BigInteger", "com.wm.util.XOPObject" };

    private static final Class<?>[] CLASSES = { Object.class, Boolean.class, Byte.class, Character.class, Double.class,
        Float.class, Integer.class, Long.class, Short.class, java.util.Date.class, byte[].class, BigDecimal.class,
        BigInteger.class, Object.class };

    private JavaWrapperType() {
    }

    public static String[] getNames() {
        return NAMES.clone();
    }

    /** The class of the type number; Object for an unknown one. */
    public static Class<?> getClazz(int type) {
        return type >= 0 && type < CLASSES.length ? CLASSES[type] : Object.class;
    }

    /** The value's text parsed as the type; a Date is read as yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss. */
    public static Object valueOf(int type, Object value) {
        String s = value.toString().trim();
        switch (type) {
            case 1: return Boolean.valueOf(s);
            case 2: return Byte.valueOf(s);
            case 3: return s.isEmpty() ? null : Character.valueOf(s.charAt(0));
            case 4: return Double.valueOf(s);
            case 5: return Float.valueOf(s);
            case 6: return Integer.valueOf(s);
            case 7: return Long.valueOf(s);
            case 8: return Short.valueOf(s);
            case 9:
                try {
                    return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").parse(s);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            case 10: return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            case 11: return new BigDecimal(s);
            case 12: return new BigInteger(s);
            default: return value;
        }
    }
}
