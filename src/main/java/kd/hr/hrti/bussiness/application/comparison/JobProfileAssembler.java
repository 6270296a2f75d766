/*
 * Builds a job or position profile card plus one page of incumbent employee cards. The caller
 * passes the profile object it has already loaded and the full list of incumbent ids. Fields are
 * only read from the profile. For incumbents, the id list is paged first, and card fields and job
 * relations are queried only for the ids on the requested page. The type string selects which duty
 * field is read and is echoed back. If the profile object is null, the result holds only "times"
 * and "type".
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

public class JobProfileAssembler extends ComparisonAssemblerBase {
    /**
     * Gender reference ids recognised by mapGender; any other id yields an empty gender.
     */
    private static final long GENDER_ID_MALE   = 1010L;
    private static final long GENDER_ID_FEMALE = 1020L;

    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();

    public Map<String, Object> buildJobProfileData(DynamicObject dy, String type,
                                                   List<Long> allEmpIds, int page, int pageSize) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("times", System.currentTimeMillis());
        result.put("type", type);

        if (dy == null) {
            return result;
        }

        result.put("name", dy.getString("name"));

        // Any type other than "job", including null, reads posduty.
        String dutyKey = "job".equals(type) ? "jobduty" : "posduty";
        String duty = dy.getString(dutyKey);
        result.put("duty", HRStringUtils.isEmpty(duty) ? "-" : duty);

        // There are always six requirement rows in a fixed order, each pairing an icon key with a
        // localized label.
        List<Map<String, Object>> requirements = new ArrayList<>(6);
        DynamicObject diplomareq = dy.getDynamicObject("diplomareq");
        addRequirement(requirements, "education", ResManager.loadKDString("学历", "JobProfileAssembler_0", "hrmp-hrti-business"),
                diplomareq != null ? diplomareq.getString("name") : null);
        addRequirement(requirements, "permission", ResManager.loadKDString("年龄", "JobProfileAssembler_1", "hrmp-hrti-business"),
                dy.getString("agereq"));
        addRequirement(requirements, "book", ResManager.loadKDString("知识", "JobProfileAssembler_2", "hrmp-hrti-business"),
                dy.getString("knowledgereq"));
        addRequirement(requirements, "application", ResManager.loadKDString("技能", "JobProfileAssembler_3", "hrmp-hrti-business"),
                dy.getString("skillreq"));
        addRequirement(requirements, "check", ResManager.loadKDString("能力", "JobProfileAssembler_4", "hrmp-hrti-business"),
                dy.getString("abilityreq"));
        addRequirement(requirements, "layers", ResManager.loadKDString("经验", "JobProfileAssembler_5", "hrmp-hrti-business"),
                dy.getString("experiencereq"));
        result.put("requirements", requirements);

        fillIncumbentPage(result, allEmpIds, page, pageSize);
        return result;
    }

    /**
     * Clamps the page and slices the id list. Example: 23 ids with pageSize 10 give totalPage
     * (23-1)/10+1 = 3. A requested page of 5 is clamped to 3, and a page of 0 or less becomes 1.
     * Page 3 covers indices 20 to 23, which is three ids. pageSize must be positive whenever ids
     * exist, because it is used as a divisor.
     */
    private void fillIncumbentPage(Map<String, Object> result, List<Long> allEmpIds, int page, int pageSize) {
        int total = allEmpIds == null ? 0 : allEmpIds.size();
        int totalPage = total == 0 ? 0 : (total - 1) / pageSize + 1;
        int curPage = Math.max(page, 1);
        // The upper clamp applies only when there is at least one page; with no ids, curPage stays
        // at max(page, 1).
        if (totalPage > 0 && curPage > totalPage) {
            curPage = totalPage;
        }
        result.put("incumbentTotal", total);
        result.put("incumbentTotalPage", totalPage);
        result.put("incumbentPage", curPage);
        result.put("incumbentPageSize", pageSize);

        if (total == 0) {
            result.put("incumbents", new ArrayList<>());
            return;
        }

        int fromIndex = (curPage - 1) * pageSize;
        int toIndex = Math.min(curPage * pageSize, total);
        // subList returns a view over the caller's list, not a copy.
        List<Long> pageIds = allEmpIds.subList(fromIndex, toIndex);

        // Both lookups cover only the current page's ids, and an employee may be absent from
        // either map.
        Map<Long, Map<String, Object>> cardFieldMap = employeeDomainService.getCardField(pageIds);
        Map<Long, DynamicObject> empJobRelMap = employeeDomainService.getEmpJobRelGroupByPersonId(pageIds);

        List<Map<String, Object>> incumbents = new ArrayList<>(pageIds.size());
        for (Long empId : pageIds) {
            Map<String, Object> empInfo = cardFieldMap.get(empId);
            Map<String, Object> card = new HashMap<>(12);
            card.put("employeeId", String.valueOf(empId));
            // An employee without card fields gets placeholder values, including the localized
            // no-level label, and skips the job-relation lookup.
            if (empInfo == null) {
                card.put("name", "");
                card.put("empNo", "");
                card.put("avatarUrl", "");
                card.put("gender", "");
                card.put("age", 0);
                card.put("workAge", "0");
                card.put("comAge", "0");
                card.put("jobLevel", ResManager.loadKDString("无职级", "JobProfileAssembler_6", "hrmp-hrti-business"));
                incumbents.add(card);
                continue;
            }
            card.put("name", getStr(empInfo.get("name")));
            card.put("empNo", getStr(empInfo.get("empnumber")));
            Object headSculpture = empInfo.get("headsculpture");
            String headUrl = headSculpture != null ? headSculpture.toString() : "";
            card.put("avatarUrl", HRImageUrlUtil.getImageFullUrl(headUrl));

            Object genderId = empInfo.get("gender_id");
            card.put("gender", mapGender(genderId));
            Object age = empInfo.get("age");
            // age is passed through as whatever type the card field holds and defaults to 0;
            // workAge and comAge go through the inherited formatYear.
            card.put("age", age == null ? 0 : age);
            card.put("workAge", formatYear(empInfo.get("workyear")));
            card.put("comAge", formatYear(empInfo.get("comserviceyear")));

            DynamicObject jobRel = empJobRelMap.get(empId);
            card.put("jobLevel", buildJobLevelLabel(jobRel));

            incumbents.add(card);
        }
        result.put("incumbents", incumbents);
    }

    /**
     * Accepts the gender id either as a Number or as text. Unparsable text, null and unknown ids
     * all return an empty string.
     */
    private String mapGender(Object genderId) {
        if (genderId == null) {
            return "";
        }
        long id;
        if (genderId instanceof Number) {
            id = ((Number) genderId).longValue();
        } else {
            try {
                id = Long.parseLong(genderId.toString());
            } catch (NumberFormatException e) {
                return "";
            }
        }
        if (id == GENDER_ID_MALE) {
            return "M";
        }
        if (id == GENDER_ID_FEMALE) {
            return "F";
        }
        return "";
    }

    /**
     * Combines the level and grade names, treating a "-" name as blank. Example: level "P5" and
     * grade "2" give "P5.2"; if only one is present, that one is returned. If neither is present,
     * or the relation is missing, the localized no-level text is returned.
     */
    private String buildJobLevelLabel(DynamicObject jobRel) {
        if (jobRel == null) {
            return ResManager.loadKDString("无职级", "JobProfileAssembler_6", "hrmp-hrti-business");
        }
        DynamicObject jobLevel = jobRel.getDynamicObject("joblevel");
        DynamicObject jobGrade = jobRel.getDynamicObject("jobgrade");
        String levelName = jobLevel == null ? "" : getBaseDataName(jobLevel);
        String gradeName = jobGrade == null ? "" : getBaseDataName(jobGrade);
        if ("-".equals(levelName)) {
            levelName = "";
        }
        if ("-".equals(gradeName)) {
            gradeName = "";
        }
        if (HRStringUtils.isEmpty(levelName) && HRStringUtils.isEmpty(gradeName)) {
            return ResManager.loadKDString("无职级", "JobProfileAssembler_6", "hrmp-hrti-business");
        }
        if (HRStringUtils.isNotEmpty(levelName) && HRStringUtils.isNotEmpty(gradeName)) {
            return levelName + "." + gradeName;
        }
        return HRStringUtils.isNotEmpty(levelName) ? levelName : gradeName;
    }

    /**
     * Appends one requirement row, replacing an empty or null value with "-".
     */
    private void addRequirement(List<Map<String, Object>> list, String icon, String label, String value) {
        Map<String, Object> item = new HashMap<>(4);
        item.put("icon", icon);
        item.put("label", label);
        item.put("value", HRStringUtils.isEmpty(value) ? "-" : value);
        list.add(item);
    }
}
