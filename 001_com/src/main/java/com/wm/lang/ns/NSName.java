package com.wm.lang.ns;

import com.wm.lang.ns.resources.ValidationBundle;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The name of a namespace node. A service or document is named "folder.sub:node": the part before
 * the colon is its interface (folder) and the part after it the node name. A folder is named
 * "folder.sub": its interface is "folder" and its node name "sub".
 */
public final class NSName implements Serializable, Comparable<NSName> {

    private static final long serialVersionUID = 1L;

    /** Words that may not be used as a node name. */
    private static final String[] RESERVED = { "boolean", "break", "byte", "case", "catch", "char",
        "class", "const", "continue", "default", "do", "double", "else", "extends", "final",
        "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
        "interface", "long", "native", "new", "package", "private", "protected", "public",
        "return", "short", "static", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "try", "void", "volatile", "while", "null", "true", "false" };

    final String fullName;
    private final String ifcName;
    private final String nodeName;

    private NSName(String ifcName, String nodeName, String fullName) {
        this.ifcName = ifcName;
        this.nodeName = nodeName;
        this.fullName = fullName;
    }

    /** Parses a full name; null gives null. */
    public static NSName create(String fullName) {
        if (fullName == null)
            return null;
        String name = fullName.trim();
        int idx = name.lastIndexOf(':');
        if (idx < 0)
            idx = name.lastIndexOf('.');
        if (idx < 0)
            return new NSName(null, name, name);
        return new NSName(name.substring(0, idx), name.substring(idx + 1), name);
    }

    /** The node "node" inside the folder "ifcName": "ifcName:node". */
    public static NSName create(String ifcName, String node) {
        if (ifcName == null || ifcName.length() == 0)
            return create(node);
        return new NSName(ifcName, node, ifcName + ":" + node);
    }

    public String getFullName() {
        return fullName;
    }

    /** Same as {@link #getFullName()}. */
    public String getValue() {
        return fullName;
    }

    /** The folder that holds this node, or null for a top-level folder. */
    public NSName getInterfaceName() {
        return ifcName == null ? null : create(ifcName);
    }

    /** Same as {@link #getInterfaceName()}. */
    public NSName getInterfaceNSName() {
        return getInterfaceName();
    }

    /** Same as {@link #getInterfaceName()}. */
    public NSName getParent() {
        return getInterfaceName();
    }

    /** The folder names that lead to this node, outermost first ("a.b:c" gives [a, b]). */
    public com.wm.util.Name[] getInterfacePath() {
        if (ifcName == null || ifcName.length() == 0)
            return new com.wm.util.Name[0];
        String[] parts = ifcName.split("\\.");
        com.wm.util.Name[] path = new com.wm.util.Name[parts.length];
        for (int i = 0; i < parts.length; i++)
            path[i] = com.wm.util.Name.create(parts[i]);
        return path;
    }

    public NSName getNodeName() {
        return new NSName(null, nodeName, nodeName);
    }

    /** True for a name with a node part after a colon, such as a service or a document type. */
    public boolean isNode() {
        return fullName.indexOf(':') >= 0;
    }

    /** True when this is the root folder, named by the empty string. */
    public boolean isRoot() {
        return fullName.length() == 0;
    }

    public String toString() {
        return fullName;
    }

    public boolean equals(Object o) {
        return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
    }

    public int hashCode() {
        return fullName.hashCode();
    }

    public int compareTo(NSName o) {
        return fullName.compareTo(o.fullName);
    }

    /**
     * Checks a full name: each folder word and the node word must be valid.
     * @return null for a valid name, else the reason
     */
    public static String validateName(String name) {
        if (name == null || name.trim().length() == 0)
            return getValidationMessage(ValidationBundle.EMPTY_NAME_MSG, null, new Object[0]);
        int colon = name.indexOf(':');
        if (colon != name.lastIndexOf(':'))
            return getValidationMessage(ValidationBundle.INVALID_CHAR_MSG, null, new Object[] { name, ":" });
        String folders = colon < 0 ? name : name.substring(0, colon);
        for (String word : folders.split("\\.", -1)) {
            String msg = validateWord(word);
            if (msg != null)
                return msg;
        }
        return colon < 0 ? null : validateWord(name.substring(colon + 1));
    }

    /**
     * Checks one word of a name: it must start with a letter or '_' and hold only letters, digits,
     * '_' and '-', and not be a reserved word.
     * @return null for a valid word, else the reason
     */
    public static String validateWord(String word) {
        return validateWord(word, null);
    }

    /** As validateWord(word), with the reason in the given locale (the default one when null). */
    public static String validateWord(String word, Locale locale) {
        if (word == null || word.length() == 0)
            return getValidationMessage(ValidationBundle.EMPTY_NAME_MSG, locale, new Object[0]);
        if (!Character.isLetter(word.charAt(0)) && word.charAt(0) != '_')
            return getValidationMessage(ValidationBundle.INVALID_START_MSG, locale, new Object[] { word });
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-')
                return getValidationMessage(ValidationBundle.INVALID_CHAR_MSG, locale, new Object[] { word, String.valueOf(c) });
        }
        for (String r : RESERVED) {
            if (r.equals(word))
                return getValidationMessage(ValidationBundle.RESERVED_WORD_MSG, locale, new Object[] { word });
        }
        return null;
    }

    /** Formats a message of {@link ValidationBundle} in the given locale (null for the default). */
    public static String getValidationMessage(String key, Locale locale, Object[] args) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(ValidationBundle.class.getName(),
                locale == null ? Locale.getDefault() : locale);
            return MessageFormat.format(bundle.getString(key), args);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
