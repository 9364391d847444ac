/*
 * Stand-in for the platform interface kd.bos.algo.DataSet: rows held in memory. select and groupBy hand the
 * expressions as written to an in-memory H2 database in PostgreSQL mode; orderBy sorts by plain fields.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps its rows in a list and answers select and groupBy by copying them into a temporary table T
 * on one static H2 connection, so each query replaces the table the previous one built; orderBy
 * compares the named columns in memory, with nulls first in ascending order and an optional desc.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {
    private static Connection connection;
    private final String[] columns;
    private final List<Object[]> rows;

    /** Stand-in: a data set of the given columns and rows. */
    public DataSet(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public DataSet select(String... fields) {
        return sql(String.join(", ", fields), "");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(fields);
    }

    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            String[] words = field.trim().split("\\s+");
            Comparator<Object[]> byField = Comparator.comparing(r -> (Comparable) new Row(columns, r).get(words[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(columns, sorted);
    }

    public DataSet copy() {
        return new DataSet(columns, new ArrayList<>(rows));
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call walks the held rows anew, so a set can be iterated any number of times, unlike
        // the platform's DataSet, which is used up by one pass and needs copy() for another.
        return rows.stream().map(values -> new Row(columns, values)).iterator();
    }

    @Override
    public void close() {
        rows.clear();
    }

    /** Runs "select ... from (these rows) ..." on H2; values go in as parameters. */
    private DataSet sql(String select, String tail) {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:algo;MODE=PostgreSQL;DB_CLOSE_DELAY=-1");
            }
            StringBuilder ddl = new StringBuilder("CREATE LOCAL TEMPORARY TABLE T (");
            for (int i = 0; i < columns.length; i++) {
                ddl.append(i == 0 ? "" : ", ").append('"').append(columns[i].toUpperCase()).append("\" ").append(sqlType(i));
            }
            try (Statement statement = connection.createStatement()) {
                statement.execute("DROP TABLE IF EXISTS T");
                statement.execute(ddl.append(')').toString());
            }
            String marks = String.join(", ", java.util.Collections.nCopies(columns.length, "?"));
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO T VALUES (" + marks + ")")) {
                for (Object[] row : rows) {
                    for (int i = 0; i < columns.length; i++) {
                        insert.setObject(i + 1, row[i] instanceof Date ? new java.sql.Timestamp(((Date) row[i]).getTime()) : row[i]);
                    }
                    insert.executeUpdate();
                }
            }
            try (Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery("SELECT " + select + " FROM T" + tail)) {
                int count = resultSet.getMetaData().getColumnCount();
                String[] names = new String[count];
                for (int i = 0; i < count; i++) {
                    names[i] = resultSet.getMetaData().getColumnLabel(i + 1);
                }
                List<Object[]> result = new ArrayList<>();
                while (resultSet.next()) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        Object value = resultSet.getObject(i + 1);
                        values[i] = value instanceof Date ? new Date(((Date) value).getTime()) : value;
                    }
                    result.add(values);
                }
                return new DataSet(names, result);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** A column holding any fraction is decimal; else its type follows its first non-null value; a column of nulls is numeric. */
    private String sqlType(int column) {
        if (rows.stream().anyMatch(r -> r[column] instanceof BigDecimal || r[column] instanceof Double || r[column] instanceof Float)) {
            return "NUMERIC(38, 10)";
        }
        Object value = rows.stream().map(r -> r[column]).filter(v -> v != null).findFirst().orElse(0);
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            return "BIGINT";
        }
        if (value instanceof Number) {
            return "NUMERIC(38, 10)";
        }
        if (value instanceof Boolean) {
            return "BOOLEAN";
        }
        return value instanceof Date ? "TIMESTAMP" : "VARCHAR";
    }

    /** Stand-in for kd.bos.algo.GroupbyDataSet: aggregates per group, made into a DataSet by finish(). */
    public class GroupbyDataSet {
        private final String[] groupFields;
        private final List<String> aggregates = new ArrayList<>();

        GroupbyDataSet(String[] groupFields) {
            this.groupFields = groupFields;
        }

        public GroupbyDataSet count(String alias) {
            aggregates.add("COUNT(*) AS " + alias);
            return this;
        }

        public GroupbyDataSet sum(String field, String alias) {
            aggregates.add("SUM(" + field + ") AS " + alias);
            return this;
        }

        public GroupbyDataSet sum(String field) {
            return sum(field, field);
        }

        public DataSet finish() {
            List<String> select = new ArrayList<>(Arrays.asList(groupFields));
            select.addAll(aggregates);
            return sql(String.join(", ", select), " GROUP BY " + String.join(", ", groupFields));
        }
    }
}
