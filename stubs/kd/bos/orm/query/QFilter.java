/*
 * Stand-in of the host platform: a query condition on a dotted property path, with the operators
 * =, <=, in, not in and is null. and(...) and or(...) join another filter to this one and return
 * it; the joined filters are applied from left to right. Values compare loosely, as a database
 * compares them (see EntityStore.compare).
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import standin.EntityStore;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Adds the paths this filter and the joined ones read. */
    public void collectProperties(Set<String> paths) {
        paths.add(property);
        for (Object[] join : joined) {
            ((QFilter) join[1]).collectProperties(paths);
        }
    }

    /** Whether the record whose path values the function gives passes this filter. */
    public boolean test(Function<String, Object> pathValue) {
        boolean result = testOwn(pathValue.apply(property));
        for (Object[] join : joined) {
            boolean other = ((QFilter) join[1]).test(pathValue);
            result = (Boolean) join[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(Object actual) {
        switch (cp) {
            case "=":
                return EntityStore.compare(actual, value) == 0;
            case "<=":
                return actual != null && value != null && EntityStore.compare(actual, value) <= 0;
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "is null":
                return EntityStore.isNull(actual);
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private boolean contains(Object actual) {
        for (Object candidate : values()) {
            if (EntityStore.compare(actual, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }
}
