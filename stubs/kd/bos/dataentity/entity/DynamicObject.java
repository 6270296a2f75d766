/*
 * Stand-in of the host platform: an entity record as the module reads and writes it. It holds its
 * fields by name; a reference (base data) is a nested DynamicObject and an entry collection a
 * DynamicObjectCollection. Getters take dotted paths through references, and "x_id" reads the id of
 * reference x.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;
import standin.EntityStore;

/**
 * Holds a record's fields in a plain map under an empty DataEntityType, so any name can be set or
 * read, and a name the record does not hold reads as null through get and its typed getters; the
 * platform's DynamicObject instead checks each name against the entity's metadata and throws for a
 * property the type does not define.
 */
public class DynamicObject {
    private final DataEntityType type;
    private final Map<String, Object> values;

    public DynamicObject(DataEntityType type, Map<String, Object> values) {
        this.type = type;
        this.values = values;
    }

    public DataEntityType getDataEntityType() {
        return type;
    }

    /** The fields as stored, for the stand-in's own store and printing. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection collection = (DynamicObjectCollection) head;
                head = collection.isEmpty() ? null : collection.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object base = values.get(name.substring(0, name.length() - 3));
            return base instanceof DynamicObject ? ((DynamicObject) base).getPkValue() : null;
        }
        return null;
    }

    /** "x_id" points reference x at the given id; any other name sets the field itself. */
    public void set(String name, Object value) {
        String base = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (base != null && !values.containsKey(name)
                && (!values.containsKey(base) || values.get(base) instanceof DynamicObject)) {
            Map<String, Object> ref = new LinkedHashMap<>();
            ref.put("id", value);
            values.put(base, new DynamicObject(new DataEntityType(), ref));
        } else {
            values.put(name, value);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        BigDecimal number = EntityStore.toNumber(get(name));
        return number == null ? 0L : number.longValue();
    }

    public int getInt(String name) {
        BigDecimal number = EntityStore.toNumber(get(name));
        return number == null ? 0 : number.intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value))
                || "true".equalsIgnoreCase(String.valueOf(value));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : EntityStore.parseDate(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? null : EntityStore.toNumber(value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : new DynamicObjectCollection();
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }
}
