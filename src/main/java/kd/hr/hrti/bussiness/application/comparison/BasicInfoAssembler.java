/*
 * Builds one basic-information row per input employee id, in input order, with display strings
 * that fall back to "-". Each row draws on three per-employee maps: card fields, the per-region
 * record, and highest degree split by full-time flag. The maps come either through a
 * ComparisonDataFacade, which may return its batch cache, or directly from EmployeeDomainService.
 * The constructor makes exactly one of facade and employeeDomainService non-null, and
 * buildBasicInfoData branches on facade to pick the source. Value formatting comes from
 * ComparisonAssemblerBase.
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
 * 基本信息组装器
 *
 * 数据来源：
 * - 公共字段（ctxCardField）：age、gender、nationality、folk、laborrelstatus、laborreltype、comserviceyear、workyear
 * - 公共字段（ctxHighestDegreeMap）：education（全日制/在职教育背景）
 * - 行政信息作用域（ctxPerRegion）：politicalstatus（政治面貌）
 */
public class BasicInfoAssembler extends ComparisonAssemblerBase {

    private final EmployeeDomainService employeeDomainService;
    private final ComparisonDataFacade facade;

    /**
     * 带 Facade 的构造函数（供 Facade 内部使用）
     */
    public BasicInfoAssembler(ComparisonDataFacade facade) {
        // The facade-backed instance leaves the domain service null, so every read must take the
        // facade branch.
        this.facade = facade;
        this.employeeDomainService = null;
    }

    /**
     * 公共构造函数
     */
    public BasicInfoAssembler() {
        // The standalone instance queries the domain service on every call, with no caching.
        this.facade = null;
        this.employeeDomainService = new EmployeeDomainService();
    }

    /**
     * 查询基本信息数据
     *
     * 数据来源：
     * - 公共字段（ctxCardField）：age/gender/nationality/ethnicity/employmentType/status/companyAge/workAge
     * - 公共字段（ctxHighestDegreeMap）：fullTimeEducation/partTimeEducation
     * - 行政信息作用域（ctxPerRegion）：politicalStatus
     *
     * @param employeeIds 员工ID列表
     * @return 包含基本信息数据的 Map，结构为 {"list": [...列表...], "times": ...}
     */
    public Map<String, Object> buildBasicInfoData(List<Long> employeeIds) {
        // 1. 获取数据
        Map<Long, Map<String, Object>> cardFieldMap = facade != null
            ? facade.getCtxCardField(employeeIds)
            : employeeDomainService.getCardField(employeeIds);
        // When the facade cache is populated it is returned as-is regardless of employeeIds, so
        // ids outside the prepared batch find no card fields and get placeholder rows.
        Map<Long, DynamicObject> perRegionMap = facade != null
            ? facade.getCtxPerRegion(employeeIds) : employeeDomainService.queryPerRegionMap(employeeIds);
        Map<Long, Map<Boolean, DynamicObject>> highestDegreeMap = facade != null
            ? facade.getCtxHighestDegreeMap(employeeIds)
            : employeeDomainService.queryHighestDegreeMapSplitByFullTime(employeeIds);

        // 2. 组装列表
        List<Map<String, Object>> list = new ArrayList<>(employeeIds.size());
        // Rows follow employeeIds order, and a duplicate id produces a duplicate row.
        for (Long empId : employeeIds) {
            Map<String, Object> empInfo = cardFieldMap.get(empId);
            Map<String, Object> item;

            // employeeId 在两种路径下统一于循环末尾写入
            if (empInfo == null) {
                // Without card fields the row is all placeholders, even when region or degree data
                // exist.
                item = buildEmptyBasicInfo();
            } else {
                item = new HashMap<>(16);

                // 公共字段（ctxCardField）
                item.put("gender", getStrValue(empInfo, "gender"));
                item.put("nationality", getStrValue(empInfo, "nationality"));
                // Ethnicity is read from the card field key folk.
                item.put("ethnicity", getStrValue(empInfo, "folk"));
                item.put("age", formatAge(empInfo.get("age")));
                // 政治面貌：基础资料字段，从 ctxPerRegion.politicalstatus 取 name
                DynamicObject regionDy = perRegionMap.get(empId);
                // A missing region record or an unset politicalstatus reference shows "-".
                if (regionDy != null && regionDy.getDynamicObject("politicalstatus") != null) {
                    item.put("politicalStatus", getBaseDataName(regionDy.getDynamicObject("politicalstatus")));
                } else {
                    item.put("politicalStatus", SHOW_EMPTY);
                }
                item.put("employmentType", getStrValue(empInfo, "laborreltype"));   // 任职信息(laborreltype) - 雇佣类型
                item.put("status", getStrValue(empInfo, "laborrelstatus"));
                // Only positive BigDecimal values are shown, with one decimal at most; any other
                // type, or zero, shows "-".
                item.put("companyAge", formatServiceYear(empInfo.get("comserviceyear")));  // 司龄单位为年
                item.put("workAge", formatServiceYear(empInfo.get("workyear")));          // 公共字段(workyear) - 工作年限

                // 学历：全日制 / 在职（从 ctxHighestDegreeMap 提取）
                Map<Boolean, DynamicObject> degreeByFullTime = highestDegreeMap.get(empId);
                // The degree map is keyed by Boolean: true selects the full-time record and false
                // the part-time one.
                item.put("fullTimeEducation", extractEducationName(degreeByFullTime, true));
                item.put("partTimeEducation", extractEducationName(degreeByFullTime, false));
            }
            // Written after either branch, so placeholder rows also carry the id as a string.
            item.put("employeeId", String.valueOf(empId));

            list.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("list", list);
        // times is the epoch milliseconds at assembly.
        result.put("times", System.currentTimeMillis());
        return result;
    }

    /**
     * 从 splitByFullTime 结果中提取教育背景名称（education 字段，基础资料）
     * @param degreeByFullTime splitByFullTime Map，key=isfulltime boolean
     * @param isFullTime true=全日制，false=在职
     * @return 学历名称，无数据返回 "-"
     */
    private String extractEducationName(Map<Boolean, DynamicObject> degreeByFullTime, boolean isFullTime) {
        // A missing employee entry, a missing full-time or part-time record, or a null education
        // reference all resolve to "-", the last through getBaseDataName.
        if (degreeByFullTime == null) {
            return SHOW_EMPTY;
        }
        DynamicObject dy = degreeByFullTime.get(isFullTime);
        if (dy == null) {
            return SHOW_EMPTY;
        }
        // education 是基础资料字段，取 .name
        DynamicObject education = dy.getDynamicObject("education");
        return getBaseDataName(education);
    }

    /**
     * 构建空基本信息
     * @return 空基本信息 Map（包含所有字段，值为 "-"）
     */
    private Map<String, Object> buildEmptyBasicInfo() {
        // Uses the same keys as the populated branch except employeeId, which the caller adds; the
        // two key sets must be kept in step.
        Map<String, Object> item = new HashMap<>(16);
        item.put("gender", SHOW_EMPTY);
        item.put("nationality", SHOW_EMPTY);
        item.put("ethnicity", SHOW_EMPTY);
        item.put("age", SHOW_EMPTY);
        item.put("politicalStatus", SHOW_EMPTY);
        item.put("employmentType", SHOW_EMPTY);
        item.put("status", SHOW_EMPTY);
        item.put("companyAge", SHOW_EMPTY);
        item.put("workAge", SHOW_EMPTY);
        item.put("fullTimeEducation", SHOW_EMPTY);
        item.put("partTimeEducation", SHOW_EMPTY);
        return item;
    }
}
