/*
 * Builds the employee strip for a comparison view, with one entry per requested id holding name,
 * employee number and full avatar URL. Card fields come either from a supplied
 * ComparisonDataFacade or from a newly created EmployeeDomainService, depending on which
 * constructor was used. Exactly one of the two fields is non-null.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

public class EmployeeEditAssembler extends ComparisonAssemblerBase {
    private final EmployeeDomainService employeeDomainService;
    private final ComparisonDataFacade facade;

    public EmployeeEditAssembler(ComparisonDataFacade facade) {
        this.facade = facade;
        this.employeeDomainService = null;
    }

    public EmployeeEditAssembler() {
        this.facade = null;
        this.employeeDomainService = new EmployeeDomainService();
    }

    public Map<String, Object> buildEmployeeEditData(List<Long> employeeIds) {
        // The facade takes priority; the no-argument constructor leaves it null, so the domain
        // service answers instead.
        Map<Long, Map<String, Object>> cardFieldMap = facade != null
                ? facade.getCtxCardField(employeeIds)
                : employeeDomainService.getCardField(employeeIds);

        List<Map<String, Object>> employeeList = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            Map<String, Object> empInfo = cardFieldMap.get(empId);
            Map<String, Object> employee = new HashMap<>(4);
            employee.put("employeeId", String.valueOf(empId));
            // An id with no card data still gets a placeholder entry of empty strings, which keeps
            // the output aligned with the input order.
            if (empInfo == null) {
                employee.put("name", "");
                employee.put("empNo", "");
                employee.put("avatarUrl", "");
            } else {
                employee.put("name", empInfo.get("name") != null ? empInfo.get("name").toString() : "");
                employee.put("empNo", empInfo.get("empnumber") != null ? empInfo.get("empnumber").toString() : "");
                Object headSculpture = empInfo.get("headsculpture");
                String headUrl = headSculpture != null ? headSculpture.toString() : "";
                // A missing head sculpture passes an empty string to getImageFullUrl.
                employee.put("avatarUrl", HRImageUrlUtil.getImageFullUrl(headUrl));
            }
            employeeList.add(employee);
        }

        Map<String, Object> result = Maps.newHashMap();
        // The list has one entry per input id, so "empty" is set only when employeeIds itself was
        // empty, and in that case the "employeeList" key is absent.
        if (employeeList.isEmpty()) {
            result.put("empty", true);
        } else {
            result.put("employeeList", employeeList);
        }
        result.put("times", System.currentTimeMillis());
        return result;
    }
}
