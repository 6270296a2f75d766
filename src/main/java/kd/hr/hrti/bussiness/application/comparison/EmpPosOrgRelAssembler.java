/*
 * Produces two per-employee comparison payloads: tenure records listing department, position and
 * job, and project experience. Both methods batch-load records for all ids, then iterate
 * employeeIds in order, so every requested employee appears once in "list", with an empty
 * collection when nothing was found. Each result carries a "times" timestamp from
 * System.currentTimeMillis. Only the tenure payload carries a localized "title".
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

public class EmpPosOrgRelAssembler extends ComparisonAssemblerBase {
    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();

    public Map<String, Object> buildEmpPosOrgRelData(List<Long> employeeIds) {
        // Records are grouped by employee id; an absent id yields null and falls through to an
        // empty records list.
        Map<Long, List<DynamicObject>> allPosOrgRel = employeeDomainService.queryAllEmpPosOrgRelByEmpIds(employeeIds);

        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            List<DynamicObject> posList = allPosOrgRel.get(empId);
            Map<String, Object> personData = new HashMap<>(4);
            personData.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> records = new ArrayList<>();
            if (!CollectionUtils.isEmpty(posList)) {
                for (DynamicObject posDy : posList) {
                    Map<String, Object> record = new HashMap<>(8);
                    // Tenure periods use formatPosDateRange, while project entries below use
                    // formatProjectDateRange; both are inherited helpers.
                    record.put("dateRange", formatPosDateRange(posDy.getDate("startdate"), posDy.getDate("enddate")));
                    DynamicObject adminOrg = posDy.getDynamicObject("adminorg");
                    // Each missing reference (org, position or job) becomes "-" independently of
                    // the others.
                    record.put("department", adminOrg != null ? getBaseDataName(adminOrg) : "-");
                    DynamicObject position = posDy.getDynamicObject("position");
                    record.put("position", position != null ? getBaseDataName(position) : "-");
                    DynamicObject job = posDy.getDynamicObject("job");
                    record.put("job", job != null ? getBaseDataName(job) : "-");
                    records.add(record);
                }
            }
            personData.put("records", records);
            list.add(personData);
        }

        Map<String, Object> result = Maps.newHashMap();
        // The title is resolved through ResManager with key EmpPosOrgRelAssembler_0 in the
        // hrmp-hrti-business resource group, and the Chinese text is the fallback.
        result.put("title", ResManager.loadKDString("任职经历", "EmpPosOrgRelAssembler_0", "hrmp-hrti-business"));
        result.put("list", list);
        result.put("times", System.currentTimeMillis());
        return result;
    }

    /**
     * Reuses the tenure field names for project rows: the project name is emitted as "department",
     * the role as "jobCategory", and "jobTitle" is always an empty string.
     */
    public Map<String, Object> buildProjectExperienceData(List<Long> employeeIds) {
        Map<Long, List<DynamicObject>> allProExp = employeeDomainService.queryAllEmpProExp(employeeIds);

        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            List<DynamicObject> proList = allProExp.get(empId);
            Map<String, Object> personData = new HashMap<>(4);
            personData.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> entries = new ArrayList<>();
            if (!CollectionUtils.isEmpty(proList)) {
                for (DynamicObject proDy : proList) {
                    Map<String, Object> entry = new HashMap<>(8);
                    entry.put("dateRange", formatProjectDateRange(proDy.getDate("startdate"), proDy.getDate("enddate")));
                    String name = proDy.getString("name");
                    entry.put("department", name != null && !name.isEmpty() ? name : "-");
                    String role = proDy.getString("role");
                    // Unlike the project name, a missing role becomes an empty string rather than
                    // "-".
                    entry.put("jobCategory", role != null && !role.isEmpty() ? role : "");
                    entry.put("jobTitle", "");
                    entries.add(entry);
                }
            }
            personData.put("entries", entries);
            list.add(personData);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("list", list);
        result.put("times", System.currentTimeMillis());
        return result;
    }
}
