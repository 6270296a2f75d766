/*
 * Builds the qualification-comparison payload for a list of employees. One batch query fetches
 * certificate records for all IDs. Each ID is then walked in input order, keeping only passed
 * certificates and shaping them into name/level/levelType maps. Every requested ID gets an entry
 * even when it has no records, and duplicate IDs produce duplicate entries. The result also
 * carries the time the payload was built.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * 任职资格评估方法组装器
 * 从外部数据服务获取员工资格证书（已通过）
 */
public class QualificationAssembler extends ComparisonAssemblerBase {

    private final HrtiExternalService externalService = new HrtiExternalService();

    public Map<String, Object> buildQualificationData(List<Long> employeeIds) {
        // 一次性批量加载所有员工的资格认证记录
        Map<Long, DynamicObject[]> batchData = externalService.queryByEmpIdsOrderByMs(employeeIds, "enabledate desc");

        List<Map<String, Object>> personQualificationList = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            Map<String, Object> personData = new HashMap<>(4);
            personData.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> qualifications = new ArrayList<>();

            DynamicObject[] qualificationDys = batchData.get(empId);
            if (qualificationDys != null && qualificationDys.length > 0) {
                for (DynamicObject dy : qualificationDys) {
                    // 根据是否申诉中取不同的结果字段
                    boolean isAppeal = "1".equals(dy.getString("isappeal"));
                    // When a record is under appeal, its outcome lives in appealresult instead of
                    // cerresult, so the filter below judges the appeal outcome.
                    String cerResult = isAppeal ? dy.getString("appealresult") : dy.getString("cerresult");

                    // 仅保留"已通过"(10)的资格证书
                    if ("10".equals(cerResult)) {
                        Map<String, Object> qual = new HashMap<>(4);
                        String stdName = dy.getString("cerstandtxt");
                        String cerLevel = dy.getString("cerleveltxt");
                        qual.put("name", HRStringUtils.isEmpty(stdName) ? "-" : stdName);
                        qual.put("level", HRStringUtils.isEmpty(cerLevel) ? "-" : cerLevel);
                        // levelType is derived from the raw level text, so an empty level reaches
                        // mapLevelType as it is, not as the '-' placeholder.
                        qual.put("levelType", mapLevelType(cerLevel));
                        qualifications.add(qual);
                    }
                }
            }
            personData.put("qualifications", qualifications);
            personQualificationList.add(personData);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("personQualificationList", personQualificationList);
        result.put("times", System.currentTimeMillis());

        return result;
    }
}
