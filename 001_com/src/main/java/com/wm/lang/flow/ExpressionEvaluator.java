/*
 * Parses and evaluates a condition in one pass: tokenize splits the text, then recursive descent
 * runs or, and, not and comparison from loosest to tightest, each moving the shared position pos
 * forward. A condition is valid only when parsing uses up every token. syntaxCheck evaluates with
 * a null pipeline, so every variable reads as null and only the syntax is tested.
 */
package com.wm.lang.flow;

import com.wm.data.IData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Conditions of flow steps: comparisons of pipeline variables ("%path%") with literals ('text',
 * "text", numbers, $null) or each other by ==, !=, <, <=, >, >=; a bare variable tests that the
 * variable exists; conditions combine with and/&&, or/||, not/! and parentheses. Values compare as
 * numbers when both are numbers, else as text.
 */
public class ExpressionEvaluator {

    private final List<String> tokens;
    private int pos;
    private final IData pipeline;

    private ExpressionEvaluator(List<String> tokens, IData pipeline) {
        this.tokens = tokens;
        this.pipeline = pipeline;
    }

    /** Throws when the condition cannot be parsed. */
    public static void syntaxCheck(String condition) throws MalformedExpressionException {
        evalToBoolean(condition, null);
    }

    public static boolean evalToBoolean(String condition, IData pipeline) throws MalformedExpressionException {
        ExpressionEvaluator e = new ExpressionEvaluator(tokenize(condition), pipeline);
        boolean r = e.or();
        // Leftover tokens mean a stray token: in "(%a%))" the second ")" is left over and
        // reported.
        if (e.pos != e.tokens.size())
            throw new MalformedExpressionException("Unexpected \"" + e.tokens.get(e.pos) + "\" in " + condition);
        return r;
    }

    private static List<String> tokenize(String s) throws MalformedExpressionException {
        List<String> out = new ArrayList<>();
        if (s == null)
            throw new MalformedExpressionException("No condition");
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '%' || c == '\'' || c == '"') {
                // A quoted literal or %path% runs to the next same character and keeps both
                // delimiters; there is no escape, so a value cannot hold its own delimiter.
                int end = s.indexOf(c, i + 1);
                if (end < 0)
                    throw new MalformedExpressionException("Unclosed " + c + " in " + s);
                out.add(s.substring(i, end + 1));
                i = end + 1;
            } else if ("()".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else if ("=!<>&|".indexOf(c) >= 0) {
                // An operator starts with one of =!<>&| and takes any following =, & or |: "<="
                // and "&&" are single tokens, while "<>" becomes "<" and ">".
                int j = i + 1;
                while (j < s.length() && "=&|".indexOf(s.charAt(j)) >= 0)
                    j++;
                out.add(s.substring(i, j));
                i = j;
            } else {
                // Anything else, up to a space or special character, is one bare token such as a
                // number, and, or, not or $null.
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()=!<>&|%'\"".indexOf(s.charAt(j)) < 0)
                    j++;
                out.add(s.substring(i, j));
                i = j;
            }
        }
        if (out.isEmpty())
            throw new MalformedExpressionException("Empty condition");
        return out;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean or() throws MalformedExpressionException {
        boolean r = and();
        // String.valueOf turns the end of input into "null", which never matches an operator.
        while ("||".equals(peek()) || "or".equalsIgnoreCase(String.valueOf(peek()))) {
            pos++;
            // and() runs before r is used, so the right side is always parsed and pos moves past
            // it even when r is already true.
            r = and() || r;
        }
        return r;
    }

    private boolean and() throws MalformedExpressionException {
        boolean r = not();
        while ("&&".equals(peek()) || "and".equalsIgnoreCase(String.valueOf(peek()))) {
            pos++;
            // not() comes first for the same reason: the right side must be used up even when r is
            // false.
            r = not() && r;
        }
        return r;
    }

    private boolean not() throws MalformedExpressionException {
        if ("!".equals(peek()) || "not".equalsIgnoreCase(String.valueOf(peek()))) {
            pos++;
            return !not();
        }
        return comparison();
    }

    private boolean comparison() throws MalformedExpressionException {
        if ("(".equals(peek())) {
            pos++;
            boolean r = or();
            if (!")".equals(peek()))
                throw new MalformedExpressionException("Missing )");
            pos++;
            return r;
        }
        Object left = operand();
        String op = peek();
        if (op == null || !(op.equals("==") || op.equals("=") || op.equals("!=") || op.equals("<") || op.equals("<=")
                || op.equals(">") || op.equals(">="))) {
            // With no comparison operator the operand is tested alone: true unless it is null or
            // the string "false".
            return left != null && !"false".equals(left);
        }
        pos++;
        Object right = operand();
        int cmp = compare(left, right);
        switch (op) {
            case "==":
            case "=": return cmp == 0;
            case "!=": return cmp != 0;
            // MIN_VALUE marks null against non-null, so every ordering test is false and only !=
            // holds.
            case "<": return cmp != Integer.MIN_VALUE && cmp < 0;
            case "<=": return cmp != Integer.MIN_VALUE && cmp <= 0;
            case ">": return cmp != Integer.MIN_VALUE && cmp > 0;
            default: return cmp != Integer.MIN_VALUE && cmp >= 0;
        }
    }

    private Object operand() throws MalformedExpressionException {
        String t = peek();
        // Rejects a parenthesis or an operator token where a value should stand.
        if (t == null || "()".contains(t) || "==!=<=>=&&||".contains(t) && !t.isEmpty() && "=!<>&|".indexOf(t.charAt(0)) >= 0)
            throw new MalformedExpressionException("Operand expected");
        pos++;
        // The % delimiters are stripped and the rest is read as a path into the pipeline.
        if (t.startsWith("%"))
            return pipeline == null ? null : IDataWmPathProcessor.getNode(pipeline, t.substring(1, t.length() - 1));
        if (t.startsWith("'") || t.startsWith("\""))
            return t.substring(1, t.length() - 1);
        if ("$null".equals(t))
            return null;
        return t;
    }

    /**
     * Optional sign, digits with an optional fraction or a fraction after a leading dot, then an
     * optional exponent: "-1.5e3" and ".5" match, "1e" does not.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == b ? 0 : Integer.MIN_VALUE;
        String x = a.toString();
        String y = b.toString();
        if (NUMBER.matcher(x).matches() && NUMBER.matcher(y).matches())
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        int c = x.compareTo(y);
        // Text compares by char code, so "10" is less than "9"; signum keeps the result within -1
        // to 1, clear of the MIN_VALUE null marker.
        return Integer.signum(c);
    }
}
