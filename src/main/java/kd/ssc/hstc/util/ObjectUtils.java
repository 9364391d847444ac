/*
 * Null-safe checks for emptiness and for reading a loose value as a boolean.
 */
package kd.ssc.hstc.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判空与取值工具
 */
public class ObjectUtils {

    /**
     * null、空字符串、空集合、空Map、空数组为空
     */
    public static boolean isEmpty(Object obj) {
        // null counts as empty for any type.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Reflection covers arrays of primitives as well; any other object, such as a number, is
        // never empty.
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Boolean 取其值，"true"/"1" 与非零数字为 true，其余为 false
     */
    public static boolean getBooleanValOfObject(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof Number) {
            // Any non-zero value counts as true, for example 0.5 and NaN; only zero is false.
            return ((Number) obj).doubleValue() != 0;
        }
        if (obj instanceof String) {
            // "true" in any case, or exactly "1"; text such as " 1" or "yes" is false.
            return "true".equalsIgnoreCase((String) obj) || "1".equals(obj);
        }
        // null and all other types are false.
        return false;
    }
}
