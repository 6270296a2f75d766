/*
 * Builds the column headers for the comparison view: for each requested employee, the name,
 * employee number, avatar URL and a combined department/position line. Card fields are loaded once
 * for all ids. They come from the injected ComparisonDataFacade when that constructor was used,
 * and otherwise from an EmployeeDomainService the class creates itself. Output order follows
 * employeeIds.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

public class HeaderTitleAssembler extends ComparisonAssemblerBase {
    private final EmployeeDomainService employeeDomainService;
    private final ComparisonDataFacade facade;

    public HeaderTitleAssembler(ComparisonDataFacade facade) {
        this.facade = facade;
        this.employeeDomainService = null;
    }

    public HeaderTitleAssembler() {
        this.facade = null;
        this.employeeDomainService = new EmployeeDomainService();
    }

    public Map<String, Object> buildHeaderTitleData(List<Long> employeeIds) {
        Map<Long, Map<String, Object>> cardFieldMap = facade != null
                ? facade.getCtxCardField(employeeIds)
                : employeeDomainService.getCardField(employeeIds);

        List<Map<String, Object>> personList = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            // A null here means there are no card fields for that id; the person still appears,
            // with empty strings.
            Map<String, Object> empInfo = cardFieldMap.get(empId);

            Map<String, Object> person = new HashMap<>(8);
            person.put("employeeId", String.valueOf(empId));

            if (empInfo == null) {
                person.put("name", "");
                person.put("empNo", "");
                person.put("avatarUrl", "");
                person.put("positionDesc", "");
            } else {
                person.put("name", empInfo.get("name") != null ? empInfo.get("name").toString() : "");
                person.put("empNo", empInfo.get("empnumber") != null ? empInfo.get("empnumber").toString() : "");

                Object headSculpture = empInfo.get("headsculpture");
                String headUrl = headSculpture != null ? headSculpture.toString() : "";
                // A missing head sculpture passes an empty string to getImageFullUrl.
                person.put("avatarUrl", HRImageUrlUtil.getImageFullUrl(headUrl));

                String adminOrg = empInfo.get("adminorg") != null ? empInfo.get("adminorg").toString() : "";
                String position = empInfo.get("position") != null ? empInfo.get("position").toString() : "";
                // Example: adminorg "Sales" and position "Manager" give "Sales/Manager"; with no
                // adminorg the result is just "Manager"; with adminorg but no position it is
                // "Sales/".
                person.put("positionDesc", adminOrg.isEmpty() ? position : adminOrg + "/" + position);
            }
            personList.add(person);
        }

        Map<String, Object> result = Maps.newHashMap();
        // Mirrors the input: "empty" appears only for an empty id list, and it replaces the
        // "personList" key.
        if (personList.isEmpty()) {
            result.put("empty", true);
        } else {
            result.put("personList", personList);
        }
        result.put("times", System.currentTimeMillis());
        return result;
    }
}
