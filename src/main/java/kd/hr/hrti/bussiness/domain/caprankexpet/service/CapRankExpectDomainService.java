/*
 * Reads and writes the expected capability ranks of employees (hrti_caprankexpect): one record per
 * employee and capacity item, pointing at the item's rank and the business scenario it came from.
 */
package kd.hr.hrti.bussiness.domain.caprankexpet.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CapRankExpectDomainService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrti_caprankexpect");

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
