/*
 * Forwards talent pool and succession plan queries to one succession plan domain service. Each
 * query has a single-employee form that returns one map and a batch form that returns maps keyed
 * by employee ID.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.SuccessionPlanDomainService;

/**
 * 人才梯队和继任计划应用层
 */
public class SuccessionPortraitAppService {

    private static final Log logger = LogFactory.getLog(SuccessionPortraitAppService.class);

    private final SuccessionPlanDomainService domainService = new SuccessionPlanDomainService();

    public Map<String, Object> querySuccessionPlan(long employeeId) {
        return domainService.querySuccessionPlan(employeeId);
    }

    /**
     * The ID list goes through as given, so empty lists and duplicate IDs are left to the domain
     * service.
     */
    public Map<Long, Map<String, Object>> querySuccessionPlanBatch(List<Long> employeeIds) {
        return domainService.querySuccessionPlanBatch(employeeIds);
    }

    public Map<String, Object> queryTalentPool(long employeeId) {
        return domainService.queryTalentPool(employeeId);
    }

    public Map<Long, Map<String, Object>> queryTalentPoolBatch(List<Long> employeeIds) {
        return domainService.queryTalentPoolBatch(employeeIds);
    }
}
