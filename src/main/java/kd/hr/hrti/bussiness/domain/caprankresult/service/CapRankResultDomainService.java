/*
 * Reads and writes the capability rank results of employees (hrti_caprankresult): one record per
 * employee and capacity item, pointing at the item's rank and the business scenario it came from.
 * It also finds an employee's rank record of one item in any rank entity.
 */
package kd.hr.hrti.bussiness.domain.caprankresult.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CapRankResultDomainService {
    private static final String FIELDS = "id,employee,capitem,capitemrank,busiscen";
    private final HRBaseServiceHelper helper;

    public CapRankResultDomainService() {
        this("hrti_caprankresult");
    }

    /**
     * For a service over another rank entity laid out the same way.
     */
    protected CapRankResultDomainService(String entityName) {
        this.helper = new HRBaseServiceHelper(entityName);
    }

    /**
     * The records of the named entity that belong to the employee and the capacity item.
     */
    public DynamicObject[] queryPersonCapRankData(String entityName, Long employee, Long capItem) {
        return new HRBaseServiceHelper(entityName).query(FIELDS,
                new QFilter[]{new QFilter("employee", "=", employee), new QFilter("capitem", "=", capItem)});
    }

    /**
     * Creates a new record for the employee, item, rank and business scenario.
     */
    public void saveOne(Long employee, Long capItem, Long capItemRank, Long businessScenario) {
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("employee_id", employee);
        record.set("capitem_id", capItem);
        record.set("capitemrank_id", capItemRank);
        record.set("busiscen_id", businessScenario);
        helper.saveOne(record);
    }

    /**
     * Saves a loaded record again, with whatever was changed on it.
     */
    public void saveOne(DynamicObject record) {
        helper.saveOne(record);
    }

    public DynamicObject[] getOneByEmployee(Long employee) {
        return helper.query(FIELDS, new QFilter[]{new QFilter("employee", "=", employee)});
    }
}
