/*
 * Stand-in for the platform's QFilter: conditions joined by and. A reference field (a row) is
 * compared by its id; numbers by their long value.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        and(field, cp, value);
    }

    public QFilter and(String field, String cp, Object value) {
        conditions.add(new Object[]{field, cp, value});
        return this;
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }

    private static boolean contains(Object values, Object value) {
        Collection<?> collection = values instanceof Object[] ? Arrays.asList((Object[]) values) : (Collection<?>) values;
        for (Object candidate : collection) {
            if (Objects.equals(normalize(candidate), value)) {
                return true;
            }
        }
        return false;
    }

    public boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            Object value = normalize(row.get((String) condition[0]));
            String cp = (String) condition[1];
            // Any operator other than = and in is tested here as not in, unlike the platform's
            // QFilter, which also compares with operators such as >.
            boolean matches = QCP.equals.equals(cp) ? Objects.equals(value, normalize(condition[2]))
                    : QCP.in.equals(cp) == contains(condition[2], value);
            if (!matches) {
                return false;
            }
        }
        return true;
    }
}
