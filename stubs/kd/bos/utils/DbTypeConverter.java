/* Stand-in for the platform class kd.bos.utils.DbTypeConverter: converts a value to a java.sql.Types type, null where it can't. */
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {
    public static Object safeConvert(int dbType, Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return Long.valueOf(value.toString());
                case Types.INTEGER:
                    return Integer.valueOf(value.toString());
                case Types.VARCHAR:
                case Types.CHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
