/*
 * Stand-in of the host platform's HR base layer: reads and writes the records of one entity in the
 * in-memory store. query, loadOne and loadDynamicObjectArray give whole records (the object view);
 * queryOriginalArray and queryOriginalOne give rows of the selected paths (the flat view).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;
import standin.EntityStore;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return EntityStore.load(entityName, filters, orderBy);
    }

    public DynamicObject loadOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] found = query(selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return EntityStore.query(entityName, selectProperties, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = EntityStore.query(entityName, selectProperties, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A new record of this entity, without an id until it is saved. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DataEntityType(), new LinkedHashMap<>());
    }

    /** Stores the record, giving it a fresh id when it has none, and returns its id. */
    public Object saveOne(DynamicObject record) {
        return EntityStore.save(entityName, record);
    }

    public void deleteByFilter(QFilter[] filters) {
        EntityStore.delete(entityName, filters);
    }

    public void delete(Object[] ids) {
        EntityStore.delete(entityName, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
