/*
 * Reads and writes the capability rank results of employees (hrti_caprankresult), laid out like the
 * expected ranks, and finds an employee's rank record of one item in either entity.
 */
package kd.hr.hrti.bussiness.domain.caprankresult.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CapRankResultDomainService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrti_caprankresult");

    /**
     * The records of the named entity that belong to the employee and the capacity item.
     */
    public DynamicObject[] queryPersonCapRankData(String entityName, Long employee, Long capItem) {
        return new HRBaseServiceHelper(entityName).query("id,employee,capitem,capitemrank,busiscen",
                new QFilter[]{new QFilter("employee", "=", employee), new QFilter("capitem", "=", capItem)});
    }

    /**
     * Creates a new record for the employee, item, rank and business scenario.
     */
    public void saveOne(Long employee, Long capItem, Long capItemRank, Long businessScenario) {
        DynamicObject record = HELPER.generateEmptyDynamicObject();
        record.set("employee_id", employee);
        record.set("capitem_id", capItem);
        record.set("capitemrank_id", capItemRank);
        record.set("busiscen_id", businessScenario);
        HELPER.saveOne(record);
    }

    /**
     * Saves a loaded record again, with whatever was changed on it.
     */
    public void saveOne(DynamicObject record) {
        HELPER.saveOne(record);
    }

    public DynamicObject[] getOneByEmployee(Long employee) {
        return HELPER.query("id,employee,capitem,capitemrank,busiscen", new QFilter[]{new QFilter("employee", "=", employee)});
    }
}
