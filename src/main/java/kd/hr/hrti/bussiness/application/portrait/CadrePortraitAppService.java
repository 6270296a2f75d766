/*
 * Forwards cadre tenure and examine-record queries for one employee to a domain service and
 * returns its maps unchanged, so no shaping of that data happens at this layer.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.CadrePortraitDomainService;

/**
 * 干部画像应用层
 */
public class CadrePortraitAppService {

    private static final Log logger = LogFactory.getLog(CadrePortraitAppService.class);

    /**
     * Created with this object and reused for every call.
     */
    private final CadrePortraitDomainService domainService = new CadrePortraitDomainService();

    public Map<String, Object> queryCadreTenure(long employeeId) {
        return domainService.queryCadreTenure(employeeId);
    }

    public Map<String, Object> queryExamineRecords(long employeeId) {
        return domainService.queryExamineRecords(employeeId);
    }
}
