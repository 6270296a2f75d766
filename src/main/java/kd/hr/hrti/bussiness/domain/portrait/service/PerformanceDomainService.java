/*
 * Loads annual performance results for many employees in one query, keeps one record per year for
 * each employee, and returns a fixed three-year window of score and grade strings.
 * queryRecentPerformance wraps the batch method for a single id. buildPerformanceFromRecords
 * groups records by the year that parseYearFromAssessPeriod reads from assessperiod, keeps the
 * latest modifytime in each year, then lays out the window. Failures are logged and produce an
 * empty or partial map rather than an exception.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 绩效业务领域服务
 * <p>
 * 包括：
 * - 查询最近3年绩效数据
 */
public class PerformanceDomainService {

    private static final Log logger = LogFactory.getLog(PerformanceDomainService.class);

    // ═══════════════════════════════════════════════════════════
    // 查询最近三年绩效
    // ═══════════════════════════════════════════════════════════

    /**
     * 查询最近三年绩效数据（批量版本）
     */
    public Map<Long, Map<String, Object>> queryRecentPerformanceBatch(List<Long> employeeIds) {
        // Null or empty input returns an empty map before any query runs.
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(employeeIds == null ? 0 : employeeIds.size());
        if (employeeIds == null || employeeIds.isEmpty()) {
            return resultMap;
        }

        try {
            // 计算查询的年度周期（当前年度及之前3年）
            int currentYear = LocalDate.now().getYear();
            // If the current year is N, the four strings (N-3)Y through NY are queried. That is
            // one year more than the window, so the window can fall back to N-3..N-1 when year N
            // has no record.
            int startYear = currentYear - 3;
            List<String> periodValues = new ArrayList<>(currentYear - startYear + 1);
            for (int y = startYear; y <= currentYear; y++) {
                periodValues.add(y + "Y");
            }

            // 构建查询过滤条件
            QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
            // Only records with period "Y" and an assessperiod in that list are loaded.
            QFilter periodFilter = new QFilter("period", QCP.equals, "Y");
            QFilter assessPeriodFilter = new QFilter("assessperiod", QCP.in, periodValues);

            // 查询字段（包含 modifytime 字段用于去重）
            String selectFields = "employee,assessperiod,score,assessleveltext,modifytime";
            DynamicObject[] perfResults = BusinessDataServiceHelper.load(
                    "hrpi_perfresult",
                    selectFields,
                    new QFilter[]{employeeFilter, periodFilter, assessPeriodFilter}
            );

            if (perfResults == null || perfResults.length == 0) {
                return resultMap;
            }

            // 按员工分组，并去重（同一年取 modifytime 较晚的一条）
            Map<Long, List<DynamicObject>> groupByEmp = Arrays.stream(perfResults)
                    .collect(Collectors.groupingBy(r -> r.getLong("employee.id")));

            for (Map.Entry<Long, List<DynamicObject>> entry : groupByEmp.entrySet()) {
                Map<String, Object> data = buildPerformanceFromRecords(entry.getValue(), currentYear);
                if (data != null) {
                    resultMap.put(entry.getKey(), data);
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged, and the map filled so far is returned.
            logger.error("PerformanceDomainService: batch query performance data error", e);
        }

        return resultMap;
    }

    /**
     * 查询最近三年绩效数据（单员工）
     *
     * @param employeeId 员工ID
     * @return 绩效数据 {performanceList: [{year, score, grade}], summary}
     */
    public Map<String, Object> queryRecentPerformance(long employeeId) {
        Map<Long, Map<String, Object>> batchResult = queryRecentPerformanceBatch(Collections.singletonList(employeeId));
        // Returns null when the employee has no annual record in the queried years or when the
        // query failed.
        return batchResult.get(employeeId);
    }

    /**
     * 从 assessperiod 字段中提取年份
     * assessperiod 字段格式为 "2023Y"，需要提取前4位数字
     *
     * @param assessperiod 绩效考核期间字段值
     * @return 年份，如果解析失败返回 0
     */
    private int parseYearFromAssessPeriod(String assessperiod) {
        // Values shorter than four characters, or with a non-numeric prefix, map to 0. Such
        // records collect under key 0, which never falls inside an output window.
        if (assessperiod == null || assessperiod.length() < 4) {
            return 0;
        }
        try {
            return Integer.parseInt(assessperiod.substring(0, 4));
        }
        catch (NumberFormatException e) {
            logger.warn("PerformanceDomainService: invalid assessperiod format: {}", assessperiod);
            return 0;
        }
    }

    /**
     * 从绩效记录列表构建绩效数据
     */
    private Map<String, Object> buildPerformanceFromRecords(List<DynamicObject> records, int currentYear) {
        if (records == null || records.isEmpty()) {
            return null;
        }

        // 相同 assessperiod 中，取 modifytime 较晚的一条
        // 注意：需要从 assessperiod 字段中提取年份（格式为 "2023Y"）
        Map<Integer, DynamicObject> perfMap = records.stream()
                .collect(Collectors.toMap(
                        r -> parseYearFromAssessPeriod(r.getString("assessperiod")),
                        Function.identity(),
                        (v1, v2) -> {
                            // Merges two records of the same year. A record with a null modifytime
                            // loses to the other. Otherwise the later time wins, and on equal
                            // times v2 is kept.
                            if (v1.getDate("modifytime") == null) return v2;
                            if (v2.getDate("modifytime") == null) return v1;
                            return v1.getDate("modifytime").after(v2.getDate("modifytime")) ? v1 : v2;
                        }
                ));

        // 优先用本年度，若缺失则用上一年度
        // 固定输出最近3个年份，缺失的年份填充占位数据
        int maxYear = perfMap.containsKey(currentYear) ? currentYear : currentYear - 1;
        List<Map<String, Object>> performanceList = new ArrayList<>(3);
        for (int year = maxYear - 2; year <= maxYear; year++) {
            DynamicObject dynObj = perfMap.get(year);
            Map<String, Object> item = new HashMap<>(4);
            item.put("year", String.valueOf(year));
            if (dynObj != null) {
                String grade = Optional.ofNullable(dynObj.getString("assessleveltext")).orElse("-");
                // The score is truncated to one decimal, not rounded, so 87.96 becomes "87.9". A
                // null score or grade shows "-".
                String score = dynObj.getBigDecimal("score") != null
                        ? dynObj.getBigDecimal("score").setScale(1, RoundingMode.DOWN).toPlainString()
                        : "-";
                item.put("score", score);
                item.put("grade", grade);
            }
            else {
                // Years without a record still appear with "-", so the list always holds three
                // items in ascending year order.
                item.put("score", "-");
                item.put("grade", "-");
            }
            performanceList.add(item);
        }

        if (performanceList.isEmpty()) {
            return null;
        }

        Map<String, Object> result = new HashMap<>(4);
        result.put("performanceList", performanceList);
        // summary is always an empty string.
        result.put("summary", "");
        return result;
    }
}
