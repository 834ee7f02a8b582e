package org.quademex.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 字符串工具类
 */
public abstract class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean notEmpty(String text) {
        return !isEmpty(text);
    }

    public static String deleteWhitespace(String text) {
        if (isEmpty(text)) {
            return text;
        }
        StringBuilder buffer = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.isWhitespace doesn't count the no-break space, so that character is kept.
            if (!Character.isWhitespace(c)) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * "0x" or "0X" at the index; false when it runs past the end.
     */
    public static boolean isHexPrefix(String text, int index) {
        // Requiring two characters from index keeps charAt in range: "0" at the last index gives
        // false.
        if (text == null || index < 0 || index + 2 > text.length()) {
            return false;
        }
        char x = text.charAt(index + 1);
        return text.charAt(index) == '0' && (x == 'x' || x == 'X');
    }

    /**
     * Comma-separated pieces, each trimmed; "a, b" gives ["a", "b"] and "" an empty array.
     */
    public static String[] toArray(String text) {
        if (isEmpty(text)) {
            return new String[0];
        }
        // The -1 limit keeps trailing empty pieces: "a," gives ["a", ""].
        String[] pieces = text.split(",", -1);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = pieces[i].trim();
        }
        return pieces;
    }

    public static List<String> toList(String text) {
        // A modifiable copy; the array from toArray isn't shared.
        return new ArrayList<String>(Arrays.asList(toArray(text)));
    }

    public static Set<String> toSet(String text) {
        // Duplicates are dropped; the first occurrence fixes the order.
        return new LinkedHashSet<String>(Arrays.asList(toArray(text)));
    }

    /**
     * "a=1, b=2" gives {a=1, b=2} in that order; each piece is split at its first '=', and a
     * piece without one maps to null.
     */
    public static Map<String, String> toMap(String text) {
        // Empty or null text gives an empty map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String piece : toArray(text)) {
            int index = piece.indexOf('=');
            if (index < 0) {
                // A repeated key takes its last value but keeps the position of its first
                // occurrence.
                map.put(piece, null);
            } else {
                map.put(piece.substring(0, index).trim(), piece.substring(index + 1).trim());
            }
        }
        return map;
    }

    public static String toString(Object value) {
        // Null stays null instead of becoming "null".
        return value == null ? null : value.toString();
    }
}
