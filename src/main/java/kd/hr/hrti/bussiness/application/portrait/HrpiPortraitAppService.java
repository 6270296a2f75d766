/*
 * Forwards employee record queries built on hrpi entity data to a single domain service and
 * returns each result unchanged, with no filtering, shaping or caching here. Single-employee
 * queries return one map, and the patent query also has a batch form keyed by employee ID.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.HrpiPortraitDomainService;

/**
 * hrpi 实体数据应用层
 */
public class HrpiPortraitAppService {

    private static final Log logger = LogFactory.getLog(HrpiPortraitAppService.class);

    /**
     * Created with this object and shared by every query method.
     */
    private final HrpiPortraitDomainService domainService = new HrpiPortraitDomainService();

    public Map<String, Object> queryEduExperience(long employeeId) {
        return domainService.queryEduExperience(employeeId);
    }

    public Map<String, Object> queryWorkExperience(long employeeId) {
        return domainService.queryWorkExperience(employeeId);
    }

    public Map<String, Object> queryTrainingRecords(long employeeId) {
        return domainService.queryTrainingRecords(employeeId);
    }

    public Map<String, Object> queryLangAndSkill(long employeeId) {
        return domainService.queryLangAndSkill(employeeId);
    }

    public Map<String, Object> queryPatents(long employeeId) {
        return domainService.queryPatents(employeeId);
    }

    /**
     * Batch form of the patent query, returning maps keyed by employee ID; the ID list goes
     * through as given, so empty lists and duplicate IDs are left to the domain service.
     */
    public Map<Long, Map<String, Object>> queryPatentsBatch(List<Long> employeeIds) {
        return domainService.queryPatentsBatch(employeeIds);
    }

    public Map<String, Object> queryProjectExperience(long employeeId) {
        return domainService.queryProjectExperience(employeeId);
    }

    public Map<String, Object> queryProfessionalQual(long employeeId) {
        return domainService.queryProfessionalQual(employeeId);
    }

    public Map<String, Object> queryRewardPunishment(long employeeId) {
        return domainService.queryRewardPunishment(employeeId);
    }
}
