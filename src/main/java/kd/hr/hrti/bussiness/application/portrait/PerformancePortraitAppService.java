/*
 * Forwards performance portrait queries to the performance domain service, for one employee or for
 * a list of employees keyed by ID.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.PerformanceDomainService;

/**
 * 绩效画像应用层
 */
public class PerformancePortraitAppService {

    private static final Log logger = LogFactory.getLog(PerformancePortraitAppService.class);

    private final PerformanceDomainService domainService = new PerformanceDomainService();

    /**
     * The evolution query is served by the domain service's recent-performance query, so it
     * returns whatever data that query selects.
     */
    public Map<String, Object> queryPerformanceEvolution(long employeeId) {
        return domainService.queryRecentPerformance(employeeId);
    }

    public Map<Long, Map<String, Object>> queryPerformanceEvolutionBatch(List<Long> employeeIds) {
        return domainService.queryRecentPerformanceBatch(employeeIds);
    }
}
