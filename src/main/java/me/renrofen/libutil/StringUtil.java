package me.renrofen.libutil;

public class StringUtil {
    /**
     * A null string and a string of length zero both count as empty.
     */
    public static boolean isEmpty(String text) {
        // Whitespace-only strings such as " " count as non-empty.
        return text == null || text.length() == 0;
    }
}
