// Stand-in for the host platform: a query condition, tested against records in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String compareType;
    private final Object value;
    /** Conditions joined after this one, read left to right: {"and"|"or", QFilter}. */
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        joined.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String compareType, Object value) {
        return and(new QFilter(property, compareType, value));
    }

    public QFilter or(QFilter other) {
        joined.add(new Object[]{"or", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a record meets this condition and the ones joined to it. */
    public boolean test(DynamicObject record) {
        boolean result = testOwn(record);
        for (Object[] join : joined) {
            boolean next = ((QFilter) join[1]).test(record);
            result = "and".equals(join[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property.split("\\."), 0, found);
        for (Object v : found) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    /** The values at the end of a path; a path through an entry gives one value per row. */
    private static void collect(Object current, String[] path, int i, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (i == path.length || rows.isEmpty()) {
                found.add(rows.isEmpty() ? null : rows);
                return;
            }
            rows.forEach(row -> collect(row, path, i, found));
        } else if (i == path.length) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else if (current instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) current;
            String rest = String.join(".", Arrays.asList(path).subList(i, path.length));
            if (rest.contains(".") && record.containsProperty(rest)) {
                collect(record.get(rest), path, path.length, found);
            } else {
                collect(record.get(path[i]), path, i + 1, found);
            }
        } else {
            // a reference held by its key: "x.id" is the key itself
            found.add("id".equals(path[i]) && i == path.length - 1 ? current : null);
        }
    }

    private boolean matches(Object v) {
        switch (compareType) {
            case "=":
                return same(v, value);
            case "!=":
                return !same(v, value);
            case "in":
                return values().stream().anyMatch(x -> same(v, x));
            case "not in":
                return values().stream().noneMatch(x -> same(v, x));
            case "like":
                return like(v);
            case "not like":
                return !like(v);
            case "is null":
                return v == null || "".equals(v);
            // Ordering comparisons such as ">", "<", ">=" or "<=" reach this branch and throw in
            // this stub, while the platform's QFilter accepts them.
            default:
                throw new IllegalArgumentException("compare type " + compareType);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Arrays.asList(value);
    }

    private boolean like(Object v) {
        // Only % becomes a wildcard here, so an underscore matches itself alone, whereas in a SQL
        // LIKE, which the platform's filters run as, _ matches any one character.
        String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return v != null && v.toString().matches(regex);
    }

    private static boolean same(Object a, Object b) {
        a = normal(a);
        b = normal(b);
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    private static Object normal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }
}
