/*
 * Stand-in for the platform class kd.bos.servicehelper.QueryServiceHelper: queries the records that
 * SaveServiceHelper keeps. A record is seen once per entry row of each entry collection that the fields or filters
 * go through, as a database join would see it; a query gives one flat row per such view.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[][] fields = fields(selectFields);
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        for (DynamicObject[] pair : match(entityName, selectFields, filters)) {
            DynamicObject row = rows.addNew();
            for (String[] field : fields) {
                Object value = pair[1].get(field[0]);
                row.set(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        String[] orders = orderBys == null ? new String[0] : orderBys.trim().split("\\s*,\\s*");
        // 稳定排序，从最后一个排序字段排起
        for (int i = orders.length - 1; i >= 0 && !orders[i].isEmpty(); i--) {
            String[] words = orders[i].split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(r -> (Comparable) r.get(words[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? order.reversed() : order);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        String[][] fields = fields(selectFields);
        String[] columns = Arrays.stream(fields).map(f -> f[1]).toArray(String[]::new);
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : query(entityName, selectFields, filters)) {
            values.add(Arrays.stream(columns).map(row::get).toArray());
        }
        DataSet dataSet = new DataSet(columns, values);
        return orderBys == null || orderBys.trim().isEmpty() ? dataSet : dataSet.orderBy(orderBys.split(","));
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter("id", "=", pk).toArray());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !match(entityName, "id", filters).isEmpty();
    }

    /** Pairs of a stored record and the view of it (entry rows bound) that meets every filter. */
    static List<DynamicObject[]> match(String entityName, String selectFields, QFilter[] filters) {
        List<QFilter> conditions = new ArrayList<>();
        Set<String> properties = new LinkedHashSet<>();
        Arrays.stream(fields(selectFields)).forEach(f -> properties.add(f[0]));
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(f -> {
                conditions.add(f);
                f.collectProperties(properties);
            });
        }
        List<DynamicObject[]> result = new ArrayList<>();
        // Records come only from what SaveServiceHelper kept in memory during this run, not from a
        // database as in the platform.
        for (DynamicObject record : SaveServiceHelper.records(entityName)) {
            List<DynamicObject> views = Collections.singletonList(record);
            Set<String> bound = new LinkedHashSet<>();
            for (String property : properties) {
                String head = property.split("\\.")[0];
                Object entries = record.get(head);
                if (!(entries instanceof DynamicObjectCollection) || !bound.add(head)) {
                    continue;
                }
                List<DynamicObject> next = new ArrayList<>();
                for (DynamicObject view : views) {
                    // 无分录行时按左连接保留一行
                    List<DynamicObject> rows = ((DynamicObjectCollection) entries).isEmpty()
                            ? Collections.singletonList(null) : (DynamicObjectCollection) entries;
                    for (DynamicObject row : rows) {
                        DynamicObject bind = view.copy();
                        bind.set(head, row);
                        next.add(bind);
                    }
                }
                views = next;
            }
            for (DynamicObject view : views) {
                if (conditions.stream().allMatch(f -> f.test(view))) {
                    result.add(new DynamicObject[]{record, view});
                }
            }
        }
        return result;
    }

    /** Each selected field as {property, name held}: "a.b alias" is held as "alias". */
    private static String[][] fields(String selectFields) {
        return Arrays.stream(selectFields.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(s -> s.split("\\s+")).map(p -> new String[]{p[0], p[p.length - 1]}).toArray(String[][]::new);
    }
}
