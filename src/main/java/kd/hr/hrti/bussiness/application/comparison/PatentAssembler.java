/*
 * Reduces batch patent data to a list of patent names per employee for the comparison view. One
 * batched query returns a map per employee id, and the "patents" list inside it is read. Only
 * non-blank names are kept. The output has one element per requested id, in input order, with an
 * empty list when nothing was found.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.HrpiPortraitAppService;

public class PatentAssembler extends ComparisonAssemblerBase {
    private final HrpiPortraitAppService hrpiService = new HrpiPortraitAppService();

    public Map<String, Object> buildPatentData(List<Long> employeeIds) {
        Map<Long, Map<String, Object>> batchData = hrpiService.queryPatentsBatch(employeeIds);

        List<Map<String, Object>> personPatentList = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            Map<String, Object> personData = new HashMap<>(4);
            personData.put("employeeId", String.valueOf(empId));

            List<String> patents = new ArrayList<>();
            Map<String, Object> patentData = batchData.get(empId);
            if (patentData != null) {
                // Only the raw List type is checked at this cast; element types are checked when
                // the loop reads them.
                List<Map<String, Object>> patentList = (List<Map<String, Object>>) patentData.get("patents");
                if (patentList != null) {
                    for (Map<String, Object> patent : patentList) {
                        // Null names become empty strings and are then skipped, so the result can
                        // be shorter than the source list.
                        String name = patent.get("name") != null ? patent.get("name").toString() : "";
                        if (!name.isEmpty()) {
                            patents.add(name);
                        }
                    }
                }
            }
            personData.put("patents", patents);
            personPatentList.add(personData);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("personPatentList", personPatentList);
        result.put("times", System.currentTimeMillis());
        return result;
    }
}
