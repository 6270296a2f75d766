/*
 * Exposes employee label operations by forwarding them to one label domain service: initial data
 * for manual labeling, applying label changes, and reading rule and manual tags for one employee
 * or keyed by ID for many.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.LabelDomainService;

/**
 * 标签画像应用层 — 委托 LabelDomainService
 */
public class LabelPortraitAppService {

    private static final Log logger = LogFactory.getLog(LabelPortraitAppService.class);

    private final LabelDomainService domainService = new LabelDomainService();

    public Map<String, Object> getManualLabelingInitData(long employeeId) {
        return domainService.getManualLabelingInitData(employeeId);
    }

    /**
     * Both ID sets and the metadata JSON string pass through untouched; this layer neither
     * compares original with current IDs nor parses the JSON.
     */
    public void applyLabelChanges(long employeeId, Set<String> originalIds, Set<String> currentIds,
                                   String metaMapJson) {
        domainService.applyLabelChanges(employeeId, originalIds, currentIds, metaMapJson);
    }

    public Map<String, Object> queryEmployeeTags(long employeeId) {
        return domainService.queryEmployeeTags(employeeId);
    }

    public Map<Long, Map<String, Object>> queryEmployeeTagsBatch(List<Long> employeeIds) {
        return domainService.queryEmployeeTagsBatch(employeeIds);
    }
}
