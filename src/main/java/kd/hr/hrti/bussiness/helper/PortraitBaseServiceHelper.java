/*
 * Builds open parameters for the hrti_workbench form and deletes portal_scheme views saved for
 * that form. showTalentPortrait asks BizApplicationService for a scheme id matched from the
 * caller's parameters and hands it to the workbench, while configTalentPortrait forwards the
 * caller's map unchanged. Each delete method first removes the bos_mainpagecardconfig rows whose
 * mainpagelayout is in its id list, then deletes the views with the same ids.
 */
package kd.hr.hrti.bussiness.helper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.external.BizApplicationService;

public class PortraitBaseServiceHelper {

    private static final Log LOG = LogFactory.getLog(PortraitBaseServiceHelper.class);
    /**
     * deleteViewBeforeClose and deleteViewByIds exclude these ids, and deleteViewSaveOne does
     * nothing when the view to keep is one of them.
     */
    private static final List<Long> DEFAULT_IDS = Lists.newArrayList(1585418459888582656L);

    /**
     * 【统一入口】展示画像
     *
     * @param paramMap map
     * @return HRMServiceResult
     */
    public static HRMServiceResult showTalentPortrait(Map<String, Object> paramMap) {
        BizApplicationService bizService = new BizApplicationService();
        LOG.info("paramMap:{}", paramMap);
        // A null or empty map fails before any lookup, with a localized message.
        if (CollectionUtils.isEmpty(paramMap)) {
            return HRMServiceResult.fail(ResManager.loadKDString("参数不能为空。", "PortraitServiceHelper_0", "hrmp-hrti-business"));
        }
        // The "employee" value must be a Long or absent, or this cast throws ClassCastException.
        Long employeeId = (Long) paramMap.get("employee");
        // 匹配视图，返回schemeId
        HRMServiceResult returnResult = bizService.matchSchemeId(paramMap);
        // A failed match becomes a new failure that carries only its message.
        if (!returnResult.isSuccess()) {
            return HRMServiceResult.fail(returnResult.getMessage());
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page status is ADDNEW, while VIEW travels separately in the custom "status"
        // parameter.
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setFormId("hrti_workbench");
        // The matched scheme id from the result's return data is passed under "strSchemeId", the
        // same name deleteViewSaveOne uses for the view to keep.
        showParameter.setCustomParam("strSchemeId", returnResult.getReturnData());
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("status", OperationStatus.VIEW);
        return HRMServiceResult.success(showParameter);
    }


    /**
     * 【统一入口】单独配置人员画像
     *
     * @param paramMap map
     * @return HRMServiceResult
     */
    public static HRMServiceResult configTalentPortrait(Map<String, Object> paramMap) {
        LOG.info("paramMap:{}", paramMap);
        // 打开画像工作台，并为其添加参数
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setFormId("hrti_workbench");
        // Entries are not checked here, and the result is always success.
        showParameter.setCustomParams(paramMap);
        HRMServiceResult serviceResult = HRMServiceResult.success();
        serviceResult.setReturnData(showParameter);
        return serviceResult;


    }

    /**
     * 页面关闭时，删除所有viewNumber相同的视图（默认视图除外）
     *
     * @param viewNumber 视图编码
     */
    public static void deleteViewBeforeClose(String viewNumber) {
        LOG.info("deleteViewBeforeClose###viewNumber:{}", viewNumber);
        HRBaseServiceHelper portraitHelper = new HRBaseServiceHelper("portal_scheme");
        QFilter formNumberQFilter = new QFilter("formnum", "=", "hrti_workbench");
        QFilter viewNumberQFilter = new QFilter("number", "=", viewNumber);
        // Selects this form's views with the given number, skipping default ids; e.g. views 10 and
        // 11 plus a default id with that number give deleteIds [10, 11].
        QFilter idQFilter = new QFilter("id", "not in", DEFAULT_IDS);
        DynamicObject[] portraits = portraitHelper.queryOriginalArray("id",
                new QFilter[]{formNumberQFilter, viewNumberQFilter, idQFilter});
        // Ids are read as Long, boxed into Object[] and parsed back from their string form into
        // the List<Long> used by both deletes.
        Object[] ids = Arrays.stream(portraits).map(value -> value.getLong("id")).toArray();
        List<Long> deleteIds = Arrays.stream(ids).map(item -> Long.parseLong(String.valueOf(item)))
                .collect(Collectors.toList());
        HRBaseServiceHelper cardHelper = new HRBaseServiceHelper("bos_mainpagecardconfig");
        cardHelper.deleteByFilter(new QFilter[]{new QFilter("mainpagelayout", "in", deleteIds)});
        portraitHelper.delete(deleteIds.toArray());
    }

    /**
     * 删除除编码为viewNumber，视图id为strSchemeId的其他视图
     *
     * @param viewNumber   视图编码
     * @param strSchemeId 当前代码创建的视图id
     */
    public static void deleteViewSaveOne(String viewNumber, String strSchemeId) {
        BizApplicationService bizService = new BizApplicationService();
        LOG.info("deleteViewSaveOne###strSchemeId:{}", strSchemeId);
        // Default ids are matched by their string form.
        if (DEFAULT_IDS.stream().noneMatch(item -> item.toString().equals(strSchemeId))) {
            QFilter formNumberQFilter = new QFilter("formnum", "=", "hrti_workbench");
            QFilter viewNumberQFilter = new QFilter("number", "=", viewNumber);
            HRBaseServiceHelper portraitHelper = new HRBaseServiceHelper("portal_scheme");
            DynamicObject[] portraits = portraitHelper.queryOriginalArray("id,number",
                    new QFilter[]{formNumberQFilter, viewNumberQFilter});
            // Every other view with this number is a candidate, compared as strings because
            // strSchemeId is a String; e.g. keeping "10" among 10, 11 and 12 leaves 11 and 12.
            Object[] ids = Arrays.stream(portraits)
                    .filter(value -> !HRStringUtils.equals(String.valueOf(value.get("id")), strSchemeId))
                    .map(value -> value.get("id")).toArray();
            if (HRArrayUtils.isNotEmpty(ids)) {
                // BizApplicationService decides which candidates are deleted, and only the ids it
                // returns reach the card and view deletes.
                List<Long> deleteSchemeIds = bizService.getDeleteSchemeIds(ids);
                if (!CollectionUtils.isEmpty(deleteSchemeIds)) {
                    HRBaseServiceHelper cardHelper = new HRBaseServiceHelper("bos_mainpagecardconfig");
                    cardHelper.deleteByFilter(new QFilter[]{new QFilter("mainpagelayout", "in", deleteSchemeIds)});
                    portraitHelper.delete(deleteSchemeIds.toArray());
                }
            }
        }
    }

    /**
     * 删除视图id在strSchemeIds中的视图（默认视图除外）
     *
     * @param strSchemeIds 待删除的视图id
     */
    public static void deleteViewByIds(List<String> strSchemeIds) {
        BizApplicationService bizService = new BizApplicationService();
        LOG.info("deleteViewByIds###strSchemeIds:{}", strSchemeIds);
        if (!CollectionUtils.isEmpty(strSchemeIds)) {
            // 防止误删默认视图
            DEFAULT_IDS.forEach(item -> strSchemeIds.remove(item.toString()));
            HRBaseServiceHelper portraitHelper = new HRBaseServiceHelper("portal_scheme");

            // The remaining ids go to getDeleteSchemeIds, and an empty answer deletes nothing.
            List<Long> deleteSchemeIds = bizService.getDeleteSchemeIds(strSchemeIds.toArray());
            if (!CollectionUtils.isEmpty(deleteSchemeIds)) {
                HRBaseServiceHelper cardHelper = new HRBaseServiceHelper("bos_mainpagecardconfig");
                cardHelper.deleteByFilter(new QFilter[]{new QFilter("mainpagelayout", "in", deleteSchemeIds)});
                portraitHelper.delete(deleteSchemeIds.toArray());
            }

        }
    }





}
