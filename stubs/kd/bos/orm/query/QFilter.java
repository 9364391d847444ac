/*
 * Stand-in for the platform class kd.bos.orm.query.QFilter: a condition on a property, tested against records in
 * memory. Values compare as a database would: a reference by its id, numbers by value, a boolean as "1"/"0", a char
 * or string as text.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** Takes the "p = ? or p = ?" form, one parameter per "?". */
    public static QFilter of(String expression, Object... params) {
        QFilter result = null;
        int index = 0;
        // Only " or " splits the parts, and each is read as property, operator and one parameter.
        // The platform's QFilter.of takes whole expressions, while here any words after the
        // operator, such as an "and" clause, are dropped.
        for (String part : expression.trim().split("(?i)\\s+or\\s+")) {
            String[] words = part.trim().split("\\s+");
            QFilter filter = new QFilter(words[0], words[1], params[index++]);
            if (result == null) {
                result = filter;
            } else {
                result.ors.add(filter);
            }
        }
        return result;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in: the properties this filter reads, so the store can bind entry rows. */
    public void collectProperties(Collection<String> into) {
        into.add(property);
        ands.forEach(f -> f.collectProperties(into));
        ors.forEach(f -> f.collectProperties(into));
    }

    /** Stand-in: whether a record (an entry-row view of it) meets this filter. */
    public boolean test(DynamicObject record) {
        boolean result = matches(record.get(property));
        for (QFilter filter : ands) {
            result = result && filter.test(record);
        }
        for (QFilter filter : ors) {
            result = result || filter.test(record);
        }
        return result;
    }

    private boolean matches(Object actual) {
        if (actual == null || value == null) {
            return false;
        }
        if ("in".equals(compare)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList(value instanceof Object[] ? (Object[]) value : new Object[]{value});
            return values.stream().anyMatch(v -> v != null && compare(actual, v) == 0);
        }
        int c = compare(actual, value);
        switch (compare) {
            case "=":
                return c == 0;
            case "!=":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            // Operators such as "like", "not in" or "is null" end here in an exception, though the
            // platform QFilter supports them.
            default:
                throw new IllegalArgumentException("QFilter compare " + compare);
        }
    }

    private static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        BigDecimal nx = number(x);
        BigDecimal ny = number(y);
        if (nx != null && ny != null) {
            return nx.compareTo(ny);
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean || "true".equals(v) || "false".equals(v)) {
            return Boolean.parseBoolean(v.toString()) ? "1" : "0";
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return String.valueOf(v);
    }

    private static BigDecimal number(Object v) {
        try {
            return new BigDecimal(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
