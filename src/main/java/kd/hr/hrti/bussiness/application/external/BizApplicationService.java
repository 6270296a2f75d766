/*
 * Wraps platform queries and remote business-service calls: reading form metadata rows, finding
 * the newest portal_scheme id for a view number on form hrti_workbench, and asking the remote
 * ITLMGPortraitService to match a scheme or report configured scheme ids. The class keeps no state
 * beyond its logger, so methods can be called in any order. The remote-call methods catch
 * exceptions and fall back to a failed result or to the unfiltered input instead of throwing.
 */
package kd.hr.hrti.bussiness.application.external;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * @DESCRIPTION: 业务服务调用类
 */
public class BizApplicationService {

    private static final Log LOG = LogFactory.getLog(BizApplicationService.class);

    /**
     * Fetches id, number, inheritpath and type for every id in formIds in one query. Ids with no
     * row are simply absent, so the array need not line up with formIds.
     */
    public DynamicObject[] queryFormInfoByFormIds(List<String> formIds) {
        HRBaseServiceHelper formMeta = new HRBaseServiceHelper("bos_formmeta");
        QFilter qFilter = new QFilter("id", "in", formIds);
        return formMeta.query("id,number,inheritpath,type", new QFilter[]{qFilter});
    }

    public String queryNewestSchemeIdByNumber(String number) {
        LOG.info("queryNewestSchemeIdByNumber###number:{}", number);
        HRBaseServiceHelper portraitHelper = new HRBaseServiceHelper("portal_scheme");
        QFilter formNumberQFilter = new QFilter("formnum", "=", "hrti_workbench");
        QFilter viewNumberQFilter = new QFilter("number", "=", String.valueOf(number));
        // Both filters must hold, and ordering by createtime descending makes queryOriginalOne
        // pick the most recently created scheme when several share a number. No match gives an
        // empty string rather than null.
        DynamicObject saveResultDy = portraitHelper.queryOriginalOne("id", new QFilter[]{formNumberQFilter, viewNumberQFilter}, "createtime desc");
        if (Objects.isNull(saveResultDy)) {
            return "";
        }
        return String.valueOf(saveResultDy.get("id"));
    }

    public HRMServiceResult matchSchemeId(Map<String, Object> paramMap) {
        // 调用画像方案匹配服务，前后记录日志
        LOG.info("matchSchemeId###paramMap:{}", paramMap);
        try{
            // The whole map goes to the remote service as its single argument, and the reply is
            // cast to HRMServiceResult.
            HRMServiceResult returnResult = (HRMServiceResult) HRMServiceHelper.invokeBizService("tdc", "tlmg", "ITLMGPortraitService", "matchPortraitSchemeId", new Object[]{paramMap});
            LOG.info("matchSchemeId###returnResult:{}", returnResult);
            return returnResult;
        } catch (Exception exception) {
            LOG.error("matchSchemeId##exception:", exception);
            return HRMServiceResult.fail(ResManager.loadKDString("匹配画像视图异常，请联系管理员。","BizApplicationService_0","hrmp-hrti-business",new Object[0]));
        }
    }

    /**
     * Keeps the ids the portrait service does not report back. For example, input [1,2,3] with a
     * reply of ["2"] gives [1,3]. Matching uses the string forms. If the call fails, every input
     * id is returned, and each id must parse as a Long.
     */
    public List<Long> getDeleteSchemeIds(Object[] schemeIds) {
        List<String> schemeIdsStr = Arrays.stream(schemeIds).map(String::valueOf).collect(Collectors.toList());
        LOG.info("validateSchemeIds###schemeIdsStr:{},{}", schemeIdsStr);
        try {
            List<String> ids = (List<String>) HRMServiceHelper.invokeBizService("tdc","tlmg",  "ITLMGPortraitService", "getPortraitConfigSchemeId",   new Object[]{schemeIdsStr});
            if(!CollectionUtils.isEmpty(ids)){
                schemeIdsStr.removeAll(ids);
            }
        } catch (Exception e) {
            LOG.error("querySchemeIds##error:", e);
        }
        return schemeIdsStr.stream().map(Long::valueOf).collect(Collectors.toList());
    }

    // 根据人员ID查询薪资信息
    public Map<String,Object> querySalaryData(Long empId) {
        return Maps.newHashMap();
    }

    // 根据人员ID查询年度考勤信息
    public Map<String,Object> queryYearAttendanceSta(Long empId) {
        return Maps.newHashMap();
    }

    // 根据人员ID查询绩效信息
    public Map<String,Object> queryPerformanceSta(Long empId) {
        return Maps.newHashMap();
    }
}
