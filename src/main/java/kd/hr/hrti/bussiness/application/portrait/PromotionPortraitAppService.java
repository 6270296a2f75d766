/*
 * Forwards promotion and transfer record queries for one employee to the promotion domain service.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.PromotionDomainService;

/**
 * 调升记录应用层
 */
public class PromotionPortraitAppService {

    private static final Log logger = LogFactory.getLog(PromotionPortraitAppService.class);

    private final PromotionDomainService domainService = new PromotionDomainService();

    /**
     * levelMode is passed through unchanged; this layer gives it no meaning of its own.
     */
    public Map<String, Object> queryPromotionEvolution(long employeeId, boolean levelMode) {
        return domainService.queryPromotionData(employeeId, levelMode);
    }
}
