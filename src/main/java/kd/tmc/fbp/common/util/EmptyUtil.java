/*
 * Emptiness checks treating null, whitespace-only strings, and empty collections, maps and object
 * arrays as empty.
 */
package kd.tmc.fbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class EmptyUtil {

    /** null, a blank string, or an empty collection, map or array. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof String) {
            return ((String) o).trim().isEmpty();
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        // A primitive array such as int[] is not an Object[], so it counts as non-empty, as does
        // every other type.
        return o instanceof Object[] && ((Object[]) o).length == 0;
    }

    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean equals(String a, String b) {
        // Null-safe: two nulls are equal.
        return Objects.equals(a, b);
    }
}
