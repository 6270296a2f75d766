/*
 * Converts batch performance history into a per-employee list of yearly results for the comparison
 * view. Data for all ids is fetched in one call, and each requested id then yields one element in
 * "list", in input order. Its "yearList" copies only year, score and grade from each source entry.
 * Employees with no data, a missing list or an empty list all get an empty yearList, so the key is
 * always present.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.PerformancePortraitAppService;

public class PerformanceAssembler extends ComparisonAssemblerBase {
    private final PerformancePortraitAppService performanceService = new PerformancePortraitAppService();

    public Map<String, Object> buildPerformanceData(List<Long> employeeIds) {
        Map<Long, Map<String, Object>> batchData = performanceService.queryPerformanceEvolutionBatch(employeeIds);

        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            Map<String, Object> item = new HashMap<>(4);
            item.put("employeeId", String.valueOf(empId));

            Map<String, Object> perfData = batchData.get(empId);
            if (perfData != null) {
                // Unchecked cast of the nested list; element maps are read as they are, and their
                // values may be null.
                List<Map<String, Object>> performanceList = (List<Map<String, Object>>) perfData.get("performanceList");
                if (performanceList != null && !performanceList.isEmpty()) {
                    List<Map<String, Object>> yearList = new ArrayList<>(performanceList.size());
                    for (Map<String, Object> perf : performanceList) {
                        Map<String, Object> yearItem = new HashMap<>(4);
                        // Values are copied without conversion or defaulting, and any other keys
                        // in the source entry are dropped.
                        yearItem.put("year", perf.get("year"));
                        yearItem.put("score", perf.get("score"));
                        yearItem.put("grade", perf.get("grade"));
                        yearList.add(yearItem);
                    }
                    item.put("yearList", yearList);
                } else {
                    item.put("yearList", Lists.newArrayList());
                }
            } else {
                item.put("yearList", Lists.newArrayList());
            }
            list.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("list", list);
        result.put("times", System.currentTimeMillis());
        return result;
    }
}
