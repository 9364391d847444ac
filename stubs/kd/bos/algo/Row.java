/* Stand-in for the platform interface kd.bos.algo.Row: one row of a DataSet, read by column name (any case) or index. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {
    private final String[] columns;
    private final Object[] values;

    Row(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("DataSet has no field " + name);
    }

    public Long getLong(int index) {
        return toLong(get(index));
    }

    public Long getLong(String name) {
        return toLong(get(name));
    }

    public Integer getInteger(String name) {
        Object value = get(name);
        return value == null ? null : ((Number) value).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }
}
