/*
 * Treats a null list the same as a list with no elements.
 */
package me.renrofen.libutil;

import java.util.List;

public class ListUtils {
    public static boolean isNullOrEmpty(List list) {
        if (list == null) return true;
        return list.size() == 0;
    }
}
