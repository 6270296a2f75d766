/*
 * Builds the education-history payload used to compare several employees side by side. It fetches
 * the education records of every requested employee in one batch call, then walks employeeIds in
 * the given order, so each person gets one element in "list" even when they have no records. Each
 * record becomes a flat map of display strings, and "-" fills in blanks. The inherited
 * formatDateRange and getBaseDataName helpers produce the date and name text.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

public class EducationAssembler extends ComparisonAssemblerBase {
    /**
     * When a record's graduate-school reference has this id, the displayed name comes from the
     * record's free-text schoolrecord field instead of the referenced school's name.
     */
    private static final long OTHER_SCHOOL_ID = 1386848073895945216L;
    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();

    public Map<String, Object> buildEducationData(List<Long> employeeIds) {
        // One batch query keyed by employee id; an id with no records maps to null, which the
        // isEmpty check below turns into an empty entries list.
        Map<Long, List<DynamicObject>> allEduExp = employeeDomainService.queryAllEduExp(employeeIds);

        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        for (Long empId : employeeIds) {
            List<DynamicObject> eduList = allEduExp.get(empId);
            Map<String, Object> personData = new HashMap<>(4);
            // Ids are emitted as strings; a duplicate id in employeeIds produces a duplicate
            // person element.
            personData.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> entries = new ArrayList<>();
            if (!CollectionUtils.isEmpty(eduList)) {
                for (DynamicObject eduDy : eduList) {
                    Map<String, Object> entry = new HashMap<>(8);
                    entry.put("dateRange", formatDateRange(eduDy.getDate("admissiondate"), eduDy.getDate("gradutiondate")));
                    entry.put("schoolName", getSchoolName(eduDy));
                    // tags is always an empty list here.
                    entry.put("tags", Lists.newArrayList());
                    entry.put("major", HRStringUtils.isEmpty(eduDy.getString("major")) ? "-" : eduDy.getString("major"));
                    DynamicObject education = eduDy.getDynamicObject("education");
                    entry.put("degree", education != null ? getBaseDataName(education) : "-");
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

    /**
     * Returns "-" when no school is referenced, returns the free-text field (or "-" if it is
     * blank) for the special id, and otherwise returns the referenced school's base-data name.
     */
    private String getSchoolName(DynamicObject eduDy) {
        DynamicObject school = eduDy.getDynamicObject("graduateschool");
        if (school == null) {
            return "-";
        }
        if (school.getLong("id") == OTHER_SCHOOL_ID) {
            String otherSchool = eduDy.getString("schoolrecord");
            return HRStringUtils.isEmpty(otherSchool) ? "-" : otherSchool;
        }
        return getBaseDataName(school);
    }
}
