/*
 * Reads the registered business scenarios (hrti_businessscenario) that capability ranks are
 * recorded for.
 */
package kd.hr.hrti.bussiness.domain.businessscenario.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessScenarioDomainService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrti_businessscenario");

    /**
     * The business scenario with this id, or null when there is none.
     */
    public DynamicObject queryOneByPkValue(Long pkValue) {
        return HELPER.loadOne("id,number,name", new QFilter[]{new QFilter("id", "=", pkValue)});
    }
}
