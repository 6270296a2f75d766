/*
 * Forwards the education and degree query for one employee to the qualification domain service and
 * returns its map unchanged.
 */
package kd.hr.hrti.bussiness.application.portrait;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrti.bussiness.domain.portrait.service.QualificationDomainService;

/**
 * 学历学位应用层
 */
public class QualificationPortraitAppService {

    private static final Log logger = LogFactory.getLog(QualificationPortraitAppService.class);

    /**
     * Created with this object and reused for every call.
     */
    private final QualificationDomainService domainService = new QualificationDomainService();

    public Map<String, Object> queryQualificationData(long employeeId) {
        return domainService.queryQualificationData(employeeId);
    }
}
