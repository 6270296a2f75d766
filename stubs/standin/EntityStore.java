/*
 * Stand-in of the host platform's data layer: an in-memory store of entity rows, loaded from a JSON
 * data file (see README, "Data file"). The platform helpers in kd.bos.* and kd.hr.hbp.* hand their
 * queries and writes on to it.
 *
 * A query expands each row like a SQL left join over every collection that its selected, filtered
 * or ordered paths pass through: one combination per element, one with nulls for an empty
 * collection. The object view (load) returns each row once, as a whole DynamicObject, when any of
 * its combinations passes the filters; the flat view (query) returns one row per passing
 * combination, holding exactly the selected paths, where a path that ends on a reference or a
 * collection element yields its id.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static Map<String, Object> tables = new LinkedHashMap<>();
    private static Map<String, Object> combos = new HashMap<>();
    private static Map<String, Object> settings = new HashMap<>();

    private EntityStore() {
    }

    /** Replaces the whole store with the data of a JSON text in the data file's format. */
    @SuppressWarnings("unchecked")
    public static void loadData(String json) {
        Map<String, Object> data = (Map<String, Object>) copy(JSON.parseObject(json, Feature.OrderedField));
        combos = (Map<String, Object>) data.getOrDefault("$combo", new HashMap<>());
        settings = (Map<String, Object>) data.getOrDefault("$settings", new HashMap<>());
        data.keySet().removeIf(key -> key.startsWith("$"));
        tables = data;
    }

    public static void loadDataFile(String path) throws IOException {
        loadData(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static String setting(String key, String defaultValue) {
        Object value = settings.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /** The stored rows of an entity, as plain maps; the list is the store's own. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(String entity) {
        return (List<Map<String, Object>>) tables.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** A deep copy of JSON-like data, with whole numbers as Long and decimals as BigDecimal. */
    public static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), copy(item)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(copy(item)));
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    // ==================== queries ====================

    /** The object view: each row once, whole, when any of its combinations passes. */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        Set<Map<String, Object>> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<DynamicObject> found = new ArrayList<>();
        for (Object[] hit : select(entity, Collections.emptyList(), filters, orderBy)) {
            Map<String, Object> row = row(hit);
            if (seen.add(row)) {
                found.add(toObject(entity, row));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /** The flat view: one row per passing combination, holding exactly the selected paths. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                paths.add(field.trim());
            }
        }
        DataEntityType type = new DataEntityType();
        paths.forEach(path -> type.getProperties().put(path, new DataEntityProperty()));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Object[] hit : select(entity, paths, filters, orderBy)) {
            Map<String, Object> values = new LinkedHashMap<>();
            paths.forEach(path -> values.put(path, value(hit, path)));
            result.add(new DynamicObject(type, values));
        }
        return result;
    }

    public static void delete(String entity, QFilter[] filters) {
        Set<Map<String, Object>> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object[] hit : select(entity, Collections.emptyList(), filters, null)) {
            doomed.add(row(hit));
        }
        rows(entity).removeIf(doomed::contains);
    }

    /** Stores the record in place of the row with its id; a record without an id gets a fresh one. */
    @SuppressWarnings("unchecked")
    public static Object save(String entity, DynamicObject record) {
        BigDecimal id = toNumber(record.getPkValue());
        if (id == null || id.signum() == 0) {
            record.set("id", nextId(entity));
        }
        Map<String, Object> raw = (Map<String, Object>) toRaw(record);
        List<Map<String, Object>> rows = rows(entity);
        for (int i = 0; i < rows.size(); i++) {
            if (compare(rows.get(i).get("id"), record.getPkValue()) == 0) {
                rows.set(i, raw);
                return record.getPkValue();
            }
        }
        rows.add(raw);
        return record.getPkValue();
    }

    private static long nextId(String entity) {
        long max = 0;
        for (Map<String, Object> row : rows(entity)) {
            BigDecimal id = toNumber(row.get("id"));
            max = id == null ? max : Math.max(max, id.longValue());
        }
        return max + 1;
    }

    /** Each hit is {row, bindings}, the bindings giving the chosen element of each collection. */
    private static List<Object[]> select(String entity, Collection<String> paths, QFilter[] filters, String orderBy) {
        Set<String> all = new LinkedHashSet<>(paths);
        List<QFilter> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                filter.collectProperties(all);
                conditions.add(filter);
            }
        }
        List<String[]> orders = new ArrayList<>();
        for (String order : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] parts = order.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                orders.add(parts);
                all.add(parts[0]);
            }
        }
        Map<String, Object> trie = new LinkedHashMap<>();
        for (String path : all) {
            Map<String, Object> node = trie;
            for (String segment : path.split("\\.")) {
                node = child(node, segment);
            }
        }
        List<Object[]> hits = new ArrayList<>();
        for (Map<String, Object> row : rows(entity)) {
            for (Map<String, Object> bindings : expand(trie, row, "")) {
                Object[] hit = {row, bindings};
                if (conditions.stream().allMatch(filter -> filter.test(path -> value(hit, path)))) {
                    hits.add(hit);
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Object[]> byPath = (a, b) -> compare(value(a, order[0]), value(b, order[0]));
            hits.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byPath.reversed() : byPath);
        }
        return hits;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Object> node, String segment) {
        return (Map<String, Object>) node.computeIfAbsent(segment, key -> new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(Object[] hit) {
        return (Map<String, Object>) hit[0];
    }

    /** The combinations of collection elements that the paths of the trie pass through. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> expand(Map<String, Object> trie, Map<String, Object> object, String prefix) {
        List<Map<String, Object>> result = Collections.singletonList(new HashMap<>());
        for (Map.Entry<String, Object> edge : trie.entrySet()) {
            Object value = object == null ? null : object.get(edge.getKey());
            String path = prefix + edge.getKey();
            Map<String, Object> next = (Map<String, Object>) edge.getValue();
            List<Map<String, Object>> options = new ArrayList<>();
            if (value instanceof List) {
                List<Map<String, Object>> elements = (List<Map<String, Object>>) value;
                if (elements.isEmpty()) {
                    options.add(Collections.singletonMap(path, null));
                }
                for (Map<String, Object> element : elements) {
                    for (Map<String, Object> inner : expand(next, element, path + ".")) {
                        Map<String, Object> option = new HashMap<>(inner);
                        option.put(path, element);
                        options.add(option);
                    }
                }
            } else if (value instanceof Map && !next.isEmpty()) {
                options = expand(next, (Map<String, Object>) value, path + ".");
            } else {
                continue;
            }
            List<Map<String, Object>> crossed = new ArrayList<>();
            for (Map<String, Object> left : result) {
                for (Map<String, Object> right : options) {
                    Map<String, Object> both = new HashMap<>(left);
                    both.putAll(right);
                    crossed.add(both);
                }
            }
            result = crossed;
        }
        return result;
    }

    /** The value of a path in one combination; a reference or collection element gives its id. */
    @SuppressWarnings("unchecked")
    private static Object value(Object[] hit, String path) {
        Map<String, Object> bindings = (Map<String, Object>) hit[1];
        Object current = hit[0];
        String prefix = "";
        for (String segment : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            Map<String, Object> map = (Map<String, Object>) current;
            Object value = map.get(segment);
            if (value == null && segment.endsWith("_id") && !map.containsKey(segment)) {
                Object base = map.get(segment.substring(0, segment.length() - 3));
                value = base instanceof Map ? ((Map<?, ?>) base).get("id") : null;
            }
            prefix += segment;
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                value = bindings.containsKey(prefix) ? bindings.get(prefix) : list.isEmpty() ? null : list.get(0);
            }
            current = value;
            prefix += ".";
        }
        return current instanceof Map ? ((Map<?, ?>) current).get("id") : current;
    }

    // ==================== records ====================

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(String entity, Map<String, Object> row) {
        DataEntityType type = new DataEntityType();
        Map<String, Object> values = new LinkedHashMap<>();
        row.forEach((name, value) -> {
            type.getProperties().put(name, new DataEntityProperty());
            values.put(name, toValue(value));
        });
        Object fieldCombos = entity == null ? null : combos.get(entity);
        if (fieldCombos instanceof Map) {
            ((Map<String, Object>) fieldCombos).forEach((name, labels) -> {
                ComboProp combo = new ComboProp();
                ((Map<String, Object>) labels).forEach((value, label) ->
                        combo.getComboItems().add(new ValueMapItem(value, String.valueOf(label))));
                type.getProperties().put(name, combo);
            });
        }
        return new DynamicObject(type, values);
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(Object value) {
        if (value instanceof Map) {
            return toObject(null, (Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Map<String, Object>> elements = (List<Map<String, Object>>) value;
            DynamicObjectCollection collection = elements.isEmpty() || elements.get(0).containsKey("fbasedataid")
                    ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
            elements.forEach(element -> collection.add(toObject(null, element)));
            return collection;
        }
        return value;
    }

    private static Object toRaw(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, item) -> map.put(name, toRaw(item)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(toRaw(item)));
            return list;
        }
        return value instanceof ILocaleString ? value.toString() : value;
    }

    // ==================== loose values ====================

    /**
     * Compares as a database does: two strings as text unless both are dates; else a reference by
     * its id, true as 1 and false as 0, numbers and numeric strings by value, date strings as dates,
     * anything else as text; null comes first.
     */
    public static int compare(Object left, Object right) {
        Object a = canonical(left);
        Object b = canonical(right);
        if (left instanceof String && right instanceof String && !(a instanceof Date && b instanceof Date)) {
            return ((String) left).compareTo((String) right);
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Null, a missing field, an empty collection and id 0 all count as null. */
    public static boolean isNull(Object value) {
        Object canonical = canonical(value);
        return canonical == null || canonical instanceof BigDecimal && ((BigDecimal) canonical).signum() == 0;
    }

    private static Object canonical(Object value) {
        if (value instanceof Date) {
            return value;
        }
        BigDecimal number = toNumber(value);
        if (number != null) {
            return number;
        }
        Date date = parseDate(value);
        if (date != null || value == null) {
            return date;
        }
        if (value instanceof DynamicObject || value instanceof Map) {
            return null;
        }
        if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
            return "true".equalsIgnoreCase(value.toString()) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return value.toString();
    }

    /** The value as a number: a reference's id, true as 1, a numeric string's value; else null. */
    public static BigDecimal toNumber(Object value) {
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Map) {
            return toNumber(((Map<?, ?>) value).get("id"));
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof String || value instanceof Character) {
            String text = value.toString().trim();
            return NUMBER.matcher(text).matches() ? new BigDecimal(text) : null;
        }
        return null;
    }

    /** A "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" string as a date; anything else gives null. */
    public static Date parseDate(Object value) {
        if (!(value instanceof String) || !DATE.matcher((String) value).matches()) {
            return null;
        }
        String text = (String) value;
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
