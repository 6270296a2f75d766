/*
 * Stand-in of the host platform: loads whole records (the object view) from the in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.EntityStore;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    /**
     * Ignores selectFields and returns whole records, where the platform loads only the selected
     * fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return EntityStore.load(entity, filters, orderBy);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] found = EntityStore.load(entity, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return found.length == 0 ? null : found[0];
    }
}
