/*
 * Gateway from this module to other HR services. It makes remote calls to the hrpi person and
 * employee services, the tsc/tspr candidate service and the tdc/tdcs service, and queries
 * qualification records, job level and grade schemes and employee rows directly. Some remote
 * wrappers catch every exception, log it and return null, while others let exceptions propagate,
 * so callers must handle both. Static HRBaseServiceHelper instances are created once and shared by
 * every instance. The single and batch qualification lookups share one grouped query, so the
 * default ordering is defined in one place.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人才领域服务外调方案类
 *
 */
public class HrtiExternalService {

    /**
     * 日志管理
     */
    private static final Log logger = LogFactory.getLog(HrtiExternalService.class);

    /**
     * 人员信息服务标识
     */
    private static final String HRPI = "hrpi";

    /**
     * 根据人员基本信息ID获取相关附件信息
     */
    private static final String LIST_PERSON_ATTACHS = "listPersonAttachs";

    /**
     * 人员信息服务接口
     */
    private static final String IHRPI_PERSON_SERVICE = "IHRPIPersonService";
    /**
     * Interface name for employee-level remote calls (getEmployee, getEmpentrel,
     * listEmployeeAttachs), always paired with HRPI.
     */
    private static final String IHRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";
    /**
     * Shared helper over qualification records, used by the grouped query in
     * queryByEmpIdsOrderByMs.
     */
    private static final HRBaseServiceHelper QUALIFICATION_RECORD_HELPER = new HRBaseServiceHelper("hrti_cerprocessrecord");
    private static final HRBaseServiceHelper HRPI_PERNONTSPROP_INIT_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop_init");
    // 查询员工信息
    private static final HRBaseServiceHelper HRPI_EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");


    /**
     * 获取候选人面试信息
     *
     * @param candidateIdList
     */
    public List<Map<String, Object>> getCandidateInterviewList(List<Long> candidateIdList) {
        // Passes the whole id list as one argument. A null or empty reply becomes a fresh empty
        // list, and only non-empty results are logged.
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) DispatchServiceHelper
                .invokeBizService("tsc", "tspr",
                        "appFileService", "getCandidateIntInfo", new Object[]{candidateIdList});
        if (CollectionUtils.isEmpty(resultList)) {
            return new ArrayList<>();
        }
        logger.info("TSCApplicationService-->getCandidateInterviewList-->param:{},return resultList:{}", candidateIdList, resultList);
        return resultList;
    }

    /**
     * 根据人员基本信息ID获取某个具体信息子集中附件索引
     *
     * @param personId
     * @param metaString
     */
    public List<Map<String, Object>> listPersonAttachs(long personId, String metaString) {
        logger.info("ExternalService-->listPersonAttachs->personId:{0},metaString:{1}", personId, metaString);
        // Has no catch block, so remote failures propagate and a null reply is returned as is.
        // metaString selects the info subset, and getPersonContact, for example, passes
        // hrpi_percontact.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, LIST_PERSON_ATTACHS, new Object[]{personId, metaString});
    }

    /**
     * 根据人员id查询人员基本信息
     */
    public Map<String, Object> queryPersonalInfo(Long personId) {
        // Raw remote result behind an unchecked cast; exceptions propagate to the caller.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE,
                "getPersonBaseInfo", new Object[]{personId});
    }


    /**
     * 根据雇员ID查询雇员信息
     *
     * @param employeeId
     * @return
     */
    public Map<String, Object> getEmployeeInfo(Long employeeId) {
        // Same pattern on the employee service: unchecked cast, with no catch block.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE,
                "getEmployee", new Object[]{employeeId});
    }

    /**
     * 根据员工Id查询其资格认证记录，按生效日期升序排序
     * @param employeeId
     * @return
     */
    public DynamicObject[] queryByEmpIdOrderByMs(final long employeeId) {
        // Reuses the batch path with a one-element list. An employee with no records is absent
        // from the map, so the null check turns that into an empty array.
        Map<Long, DynamicObject[]> batchResult = queryByEmpIdsOrderByMs(Collections.singletonList(employeeId));
        DynamicObject[] result = batchResult.get(employeeId);
        return result != null ? result : new DynamicObject[]{};
    }

    /**
     * 批量根据员工Id查询其资格认证记录，按生效日期升序排序
     * @param employeeIds
     * @return
     */
    public Map<Long, DynamicObject[]> queryByEmpIdsOrderByMs(List<Long> employeeIds) {
        // Passing null for the order makes the three-argument version apply its default of
        // enabledate asc.
        return queryByEmpIdsOrderByMs(employeeIds, null);
    }

    /**
     * 批量根据员工Id查询其资格认证记录，按员工分组；未指定排序时按生效日期升序排序
     * @param employeeIds
     * @return
     */
    public Map<Long, DynamicObject[]> queryByEmpIdsOrderByMs(List<Long> employeeIds, String orderBy) {
        // A null or empty list returns an empty map before any query, so no empty in filter is
        // ever sent.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return  new HashMap<>();
        }
        // A null or empty orderBy falls back to enabledate asc; any other value is passed
        // unchanged as the sort clause.
        String orderByClause = (orderBy == null || orderBy.isEmpty()) ? "enabledate asc" : orderBy;
        // One query covers all employees. The sort applies to the whole result and survives
        // grouping, because each employee's list is appended in row order. For example, sorted
        // rows for employees 7, 9, 7 give 7→[first, third] and 9→[second].
        DynamicObject[] allResults = QUALIFICATION_RECORD_HELPER.query("employee,id,person,employee,cerresult,enabledate,disenabledate,cerstandtxt,cerleveltxt,createtime,ceropinion,isappeal,appealresult,submittime"
                , new QFilter[]{new QFilter("employee", "in",employeeIds)}, orderByClause);
        if (allResults == null || allResults.length == 0) {
            return new HashMap<>(0);
        }
        Map<Long, List<DynamicObject>> grouped = new HashMap<>();

        for (DynamicObject dy : allResults) {
            // Groups by the id of the employee reference, read through the employee.id path.
            long empId = dy.getLong("employee.id");
            grouped.computeIfAbsent(empId, k -> new ArrayList<>()).add(dy);
        }
        Map<Long, DynamicObject[]> result = new HashMap<>(grouped.size());
        // Only employees with at least one record become keys.
        grouped.forEach((empId, list) -> result.put(empId, list.toArray(new DynamicObject[]{})));
        return result;
    }

    /**
     * 根据人员ID查询人员联系信息
     *
     * @param personId
     * @return
     */
    public Map<String, Object> getPersonContact(long personId) {
        logger.info("HRApplicationService-->getPersonContact-->personId:{}", personId);
        List<Map<String, Object>> personContactMapList = null;
        try {
            // Any exception is logged and then treated like an empty reply.
            personContactMapList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, LIST_PERSON_ATTACHS, new Object[]{personId, "hrpi_percontact"});
        } catch (Exception exception) {
            logger.error("HRApplicationService-->getPersonContact-->return personInfoMap:exception", exception);
        }
        if (Objects.isNull(personContactMapList) || CollectionUtils.isEmpty(personContactMapList)) {
            return new HashMap<>();
        }
        // Only the first contact map is returned; any further entries are dropped.
        return personContactMapList.get(0);
    }

    /**
     * 根据个人ID 查询个人信息
     *
     * @param personId
     */
    public Map<String, Object> getPersonInfo(Long personId) {
        logger.info("IHRPIPersonService-->getPersonInfo-->personId:{}", personId);
        Map<String, Object> personInfoMap = null;
        try {
            // On failure personInfoMap stays null, so unlike getPersonContact this method can
            // return null.
            personInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getPersonInfo", new Object[]{personId});
        } catch (Exception exception) {
            logger.error("IHRPIPersonService-->getPersonInfo-->responseData:exception", exception);
        }
        return personInfoMap;
    }

    /**
     * 根据员工ID查询员工与企业的关系信息
     *
     * @param employeeId
     * @return
     */
    public Map<String, Object> getEmpentrel(long employeeId) {
        logger.info("IHRPIEmployeeService-->getEmpentrel-->employeeId:{}", employeeId);
        Map<String, Object> empentrelMap = null;
        try {
            // A failed call leaves empentrelMap null, and null is returned.
            empentrelMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE, "getEmpentrel", new Object[]{employeeId});
        } catch (Exception exception) {
            logger.info("IHRPIEmployeeService-->getEmpentrel-->responseData:exception}", exception);
        }
        return empentrelMap;
    }

    /**
     * 根据员工ID获取员工某个子集
     *
     * @param employeeId
     * @param entityName
     * @return
     */
    public List<Map<String, Object>> listEmployeeAttachs(long employeeId, String entityName) {
        logger.info("IHRPIEmployeeService-->listEmployeeAttachs-->employeeId:{0}-->entityName:{1}", employeeId, entityName);
        List<Map<String, Object>> employeeAttachInfo = null;
        try {
            // Null on failure; otherwise the service's list is returned unchanged.
            employeeAttachInfo = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_EMPLOYEE_SERVICE, "listEmployeeAttachs", new Object[]{employeeId, entityName});
        } catch (Exception exception) {
            logger.error("IHRPIEmployeeService-->listEmployeeAttachs-->responseData:exception", exception);
        }
        return employeeAttachInfo;
    }




    /**
     * 返回人员做某岗位工作的记录，包含工作开始时间和工作结束时间。
     *
     * @param employeeId
     * @return
     */
    public List<Map<String, Object>> getPersonCommWorkRecord(long employeeId) {
        logger.info("ITDCSService-->getPersonCommWorkRecord-->employeeId:{0}", employeeId);
        List<Map<String, Object>> personCommWorkRecords = null;
        try {
            // Calls getPersonCommWorkRecord on the tdc/tdcs ITDCSService; a failure is logged and
            // null is returned.
            personCommWorkRecords = (List<Map<String, Object>>) HRMServiceHelper.invokeBizService("tdc", "tdcs", "ITDCSService", "getPersonCommWorkRecord", new Object[]{employeeId});
        } catch (Exception exception) {
            logger.error("ITDCSService-->getPersonCommWorkRecord-->responseData:exception", exception);
        }
        return personCommWorkRecords;
    }

    /**
     * 根据人员ID查询主任职经历
     */
    public Map<String, Object> getPrimaryEmpposorgrel(long personId) {
        logger.info("IHRPIPersonService-->getPrimaryEmpposorgrel-->personId:{0}", personId);
        // Has no catch block, so exceptions propagate; the reply is logged before it is returned.
        Map<String, Object> primaryEmpExpInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(HRPI, IHRPI_PERSON_SERVICE, "getPrimaryEmpposorgrel", new Object[]{personId});
        logger.info("IHRPIPersonService-->getPrimaryEmpposorgrel-->responseData:{}", primaryEmpExpInfo);
        return primaryEmpExpInfo;
    }


    /**
     * 获取职级方案分录
     * @param jobLevelScmId 职级方案id
     * @return
     */
    public DynamicObject[] queryJobLevelScm(Long jobLevelScmId) {
        HRBaseServiceHelper jobLevelScmService = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        // Matches the level scheme by id and reads the listed entryentity fields (name, seq,
        // entryboid, enable) of its entries.
        return jobLevelScmService.queryOriginalArray("entryentity,entryentity.joblevel_name,entryentity.joblevel_seq,entryentity.entryboid,entryentity.joblevel_enable",
                new QFilter[]{new QFilter("id", "=", jobLevelScmId)});
    }

    /**
     * 获取职等方案分录
     * @param jobGradeScmId 职等方案id
     * @return
     */
    public DynamicObject[] queryJobGradeScm(Long jobGradeScmId) {
        HRBaseServiceHelper jobGradeScmService = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        // Same shape as queryJobLevelScm, but for grade entries of the hbjm_jobgradescmhr scheme.
        return jobGradeScmService.queryOriginalArray("entryentity,entryentity.jobgrade_name,entryentity.jobgrade_seq,entryentity.entryboid,entryentity.jobgrade_enable",
                new QFilter[]{new QFilter("id", "=", jobGradeScmId)});
    }

    public DynamicObject queryTalaLabelMainObjId(long employeeId) {
        // Chains the conditions with and into one QFilter. The employee must be the current
        // version with datastatus 1, and only id is selected.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("id", "=", employeeId));
        DynamicObject[] data = HRPI_EMPLOYEE_HELPER.query("id", new QFilter[]{qFilter});
        // No matching row gives null, not an empty object.
        return data.length == 0 ? null : data[0];
    }

    public Map<Long, DynamicObject> queryTalaLabelMainObjIdBatch(List<Long> employeeIds) {
        if (employeeIds == null || employeeIds.isEmpty()) {
            // Empty or null input returns an empty map without querying.
            return new HashMap<>(0);
        }

        QFilter qFilter = new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("id", "in", employeeIds));

        DynamicObject[] data = HRPI_EMPLOYEE_HELPER.query("id", new QFilter[]{qFilter});

        // Rows are keyed by the id read back from each row. Requested ids with no current row are
        // absent, and a repeated id keeps the last row.
        Map<Long, DynamicObject> result = new HashMap<>(data.length);
        for (DynamicObject dy : data) {
            result.put(dy.getLong("id"), dy);
        }
        return result;
    }

}
