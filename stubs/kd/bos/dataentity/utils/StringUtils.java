/* Stand-in for the platform class kd.bos.dataentity.utils.StringUtils. */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
