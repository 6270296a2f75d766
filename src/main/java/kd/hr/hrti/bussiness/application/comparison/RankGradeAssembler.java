/*
 * Builds the job/rank comparison payload. Job-relation records for all employees are loaded in one
 * grouped call. Each requested ID, in input order, then gets an entry whose items list holds one
 * job/grade-level/sequence map per record. IDs with no records still get an entry with an empty
 * items list. buildSingleRankItem formats each record through the shared getBaseDataName helper.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

/**
 * 岗位/职级方法组装器
 * 从EmpJobRel取任职经历
 */
public class RankGradeAssembler extends ComparisonAssemblerBase {

    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();

    public Map<String, Object> buildRankGradeData(List<Long> employeeIds) {
        // 一次性批量加载所有员工的任职经历（EmpJobRel）
        Map<Long, List<DynamicObject>> empJobRelMap = employeeDomainService.getEmpJobRelListGroupByPersonId(employeeIds);

        // Sized to the input because exactly one entry is added per requested ID, duplicates
        // included.
        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            List<DynamicObject> jobRelList = empJobRelMap.get(empId);

            Map<String, Object> item = new HashMap<>(4);
            item.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> items = new ArrayList<>();

            if (jobRelList != null && !jobRelList.isEmpty()) {
                // 组装所有任职经历的岗位/职级信息
                for (DynamicObject jobRelDy : jobRelList) {
                    items.add(buildSingleRankItem(jobRelDy));
                }
            }
            item.put("items", items);
            list.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("list", list);
        result.put("times", System.currentTimeMillis());

        return result;
    }

    /**
     * 构建单条岗位/职级信息
     */
    private Map<String, Object> buildSingleRankItem(DynamicObject jobRelDy) {
        Map<String, Object> rankItem = new HashMap<>(4);

        // 岗位名称
        DynamicObject job = jobRelDy.getDynamicObject("job");
        // A missing reference gives an empty string, and a '-' from getBaseDataName is also turned
        // into an empty string, so each field ends up as either a real name or ''.
        String jobName = job != null ? getBaseDataName(job) : "";
        if ("-".equals(jobName)) {
            jobName = "";
        }
        rankItem.put("job", jobName);

        // 职级
        DynamicObject jobGrade = jobRelDy.getDynamicObject("jobgrade");
        DynamicObject jobLevel = jobRelDy.getDynamicObject("joblevel");
        String gradeName = jobGrade != null ? getBaseDataName(jobGrade) : "";
        String levelName = jobLevel != null ? getBaseDataName(jobLevel) : "";
        if ("-".equals(gradeName)) {
            gradeName = "";
        }
        if ("-".equals(levelName)) {
            levelName = "";
        }
        // Grade and level are joined with '-' only when both exist. For example, grade 'G5' and
        // level 'L2' give 'G5-L2', grade alone gives 'G5', and neither gives ''.
        String gradeLevel = "";
        if (!gradeName.isEmpty() && !levelName.isEmpty()) {
            gradeLevel = gradeName + "-" + levelName;
        } else if (!gradeName.isEmpty()) {
            gradeLevel = gradeName;
        } else if (!levelName.isEmpty()) {
            gradeLevel = levelName;
        }
        rankItem.put("gradeLevel", gradeLevel);

        // 序列
        DynamicObject jobSeq = jobRelDy.getDynamicObject("jobseq");
        // Same handling of null references and '-' as the job field.
        String seqName = jobSeq != null ? getBaseDataName(jobSeq) : "";
        if ("-".equals(seqName)) {
            seqName = "";
        }
        rankItem.put("sequence", seqName);

        return rankItem;
    }
}
