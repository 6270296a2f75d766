/*
 * Builds a succession-plan and talent-pool portrait for a batch of employees from several platform
 * queries. The succession path runs in a fixed order. It reads each employee's own successor
 * bills, then their primary position or job. It maps those to target positions, loads the active
 * candidates on those targets, and loads the candidates' titles. Each step collects IDs for every
 * employee first, so the number of queries stays fixed whatever the list size. Talent-pool data
 * comes from a single query split by pool status. Both single-employee methods delegate to their
 * batch versions and return null when the batch has no entry for that employee.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * 继任计划人才画像领域服务
 * <p>负责从数据库查询并组装：
 * <ul>
 *   <li><b>targets（发展方向）</b> — 当前员工作为继任者、itemchoosed=1 的 sucp_successor 记录</li>
 *   <li><b>candidates（接班人）</b> — 同岗位目标岗位下其他候选人的关系</li>
 *   <li><b>historyList（历史）</b> — itemchoosed=0 的记录</li>
 * </ul>
 *
 * <p>数据流程：
 * <ol>
 *   <li>queryOwnSuccessorByEmp — 查自己作为继任者候选人的 sucp_successor 单据</li>
 *   <li>queryCandidatesByTargetPos — 查目标岗位下其他候选人</li>
 *   <li>assembleTargetsAndHistory — 从自己的继任者单据拆分出 targets 和 historyList</li>
 *   <li>assembleCandidates — 遍历自己的目标岗位，收集其他候选人</li>
 * </ol>
 *
 * <p>批量查询通过 employeeIds 列表实现，单个员工查询委托至批量方法。
 *
 */
public class SuccessionPlanDomainService {

    private static final Log logger = LogFactory.getLog(SuccessionPlanDomainService.class);

    /** 继任者单据实体名 */
    private static final String SUCCESSOR_ENTITY = "sucp_successor";

    /** 任职记录实体名 */
    private static final String EMPPOSORGREL_ENTITY = "hrpi_empposorgrel";

    /** 目标岗位实体名 */
    private static final String TARGET_POS_ENTITY = "tdcs_sucptarget";

    /** 继任者单据查询字段（主表+分录表） */
    private static final String SUCCESSOR_FIELDS =
            "id,employee,employee.name,employee.headsculpture,successorstatus,"
            + "entryentity.targetpos,entryentity.targetpos.id,entryentity.targetpos.name,entryentity.targetpos.number,"
            + "entryentity.ready,entryentity.ready.id,entryentity.ready.name,"
            + "entryentity.itemchoosed,entryentity.effectivetime,entryentity.failuretime";

    /** 候选人查询字段 */
    private static final String CANDIDATE_FIELDS =
            "id,employee,employee.name,employee.headsculpture,"
            + "entryentity.ready,entryentity.ready.id,entryentity.ready.name,entryentity.targetpos.id";

    /** 任职记录查询字段 */
    private static final String EMPPOSORGREL_FIELDS =
            "employee,assignment,assignment.isprimary,isprimary,position,job";

    /** 明细被选中（有效） */
    private static final String ITEM_CHOOSED_ACTIVE = "1";

    /** 明细已失效 */
    private static final String ITEM_CHOOSED_EXPIRED = "0";

    /** 单据状态：任职中 */
    private static final String STATUS_ON_JOB = "10";

    /** 准备度ID → readyNow */
    private static final long READY_ID_FIRST = 1822571220680459264L;

    /** 准备度ID → oneJobAway */
    private static final long READY_ID_SECOND = 1822572103807942656L;

    /** 准备度ID → twoJobAway */
    private static final long READY_ID_THIRD = 1822572338814795776L;

    // ==================== 人才池常量 ====================

    /** 人才池实体 */
    private static final String TALENT_POOL_ENTITY = "tdcs_reservetalent";

    /** 人才池查询字段 */
    private static final String TALENT_POOL_FIELDS =
            "id,employee,talentpool,talentpool.name,"
            + "targetcompetency,targetcompetency.name,targetcompetency.id,"
            + "inpooltime,intopooltype,intopooltype.name,"
            + "outofpooltype,outofpooltype.name,inpoolstatus,intopooldate,outofpooldate";

    /** inpoolstatus=10 → 已入池 */
    private static final String IN_POOL = "10";

    /** inpoolstatus=20 → 已出池 */
    private static final String OUT_POOL = "20";

    /** 目标胜任能力ID → 环形图百分比映射 */
    private static final Map<Long, Integer> COMPETENCY_PERCENT_MAP = new HashMap<>();

    static {
        // Keyed by target-competency record ID. buildCurrentPoolItem looks each record's
        // targetcompetency.id up here, and any ID not listed hides the ring. The map is filled
        // once in this static block and only read afterwards.
        COMPETENCY_PERCENT_MAP.put(1747918355181996032L, 25);
        COMPETENCY_PERCENT_MAP.put(1747918265298062336L, 50);
        COMPETENCY_PERCENT_MAP.put(1747918152672611328L, 75);
        COMPETENCY_PERCENT_MAP.put(1747917803790404608L, 100);
    }

    /**
     * Runs at most six queries in total: own successor bills, primary assignments, targets by
     * position, targets by job, candidates, and candidate titles. Each of the last four is skipped
     * when its input ID set is empty. Per employee, the result holds targets and historyList from
     * the employee's own bills and candidates from other people on the same target positions.
     */
    public Map<Long, Map<String, Object>> querySuccessionPlanBatch(List<Long> employeeIds) {
        // Returning here means no query is ever built with an empty "in" list.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }

        // An employee whose three lists all end up empty never gets a key, so callers must read a
        // missing key as "no succession data".
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(employeeIds.size());

        // 1. 批量查询自己作为候选人的 sucp_successor 单据（本人的发展方向）
        Map<Long, List<DynamicObject>> ownSuccessorByEmp = queryOwnSuccessorByEmp(employeeIds);

        // 2. 批量查询员工主任职的岗位和职务
        Map<Long, Set<Long>> empToPositionIds = new HashMap<>();
        Map<Long, Set<Long>> empToJobIds = new HashMap<>();
        Set<Long> allPositionIds = new HashSet<>();
        Set<Long> allJobIds = new HashSet<>();
        // Returns nothing and fills the four collections passed in, so they must exist before the
        // call. A record with a non-zero position goes only into the position maps; its job is
        // used only when the position ID is 0.
        loadEmpPrimaryPosOrgRel(employeeIds, empToPositionIds, empToJobIds, allPositionIds, allJobIds);

        // 3. 批量查询目标岗位（岗位ID/职务ID → 目标岗位ID集合）
        Map<Long, Set<Long>> positionToTargetPos = collectTargetPosByPosition(allPositionIds);
        // Each lookup returns an empty map without querying when its ID set is empty, so employees
        // with only position records cost no job query.
        Map<Long, Set<Long>> jobToTargetPos = collectTargetPosByJob(allJobIds);

        // 4. 每个员工的目标岗位 = 本人岗位或职务关联的目标岗位
        Map<Long, Set<Long>> empToTargetPosIds = new HashMap<>(employeeIds.size());
        // Union of every employee's targets, used to load all candidates in one query instead of
        // one per employee.
        Set<Long> allTargetPosIds = new HashSet<>();
        // Example: employee A has position P1 mapped to {T1, T2} and a position-less record with
        // job J1 mapped to {T2, T3}. A's target set becomes {T1, T2, T3}, and the Set keeps T2
        // only once.
        for (Long empId : employeeIds) {
            Set<Long> targetPosIds = new HashSet<>();

            // 岗位ID
            Set<Long> posIds = empToPositionIds.get(empId);
            if (posIds != null) {
                for (Long pid : posIds) {
                    Set<Long> tp = positionToTargetPos.get(pid);
                    if (tp != null) {
                        targetPosIds.addAll(tp);
                    }
                }
            }

            // 无岗位的任职记录用职务ID
            Set<Long> jobIds = empToJobIds.get(empId);
            // Only records without a position put job IDs into empToJobIds, so this adds targets
            // for those records into the same set as the position-derived ones.
            if (jobIds != null) {
                for (Long jid : jobIds) {
                    Set<Long> tp = jobToTargetPos.get(jid);
                    if (tp != null) {
                        targetPosIds.addAll(tp);
                    }
                }
            }

            // Employees with no targets are left out, so empToTargetPosIds.get later returns null
            // and assembleCandidates gives an empty list.
            if (!targetPosIds.isEmpty()) {
                empToTargetPosIds.put(empId, targetPosIds);
                allTargetPosIds.addAll(targetPosIds);
            }
        }

        // 5. 批量查询这些目标岗位下的候选人（任职中 + itemchoosed=1）
        Map<Long, List<DynamicObject>> successorsByTargetPos = queryCandidatesByTargetPos(allTargetPosIds);

        // 6. 批量查询候选人的岗位名称
        Set<Long> allCandidateEmpIds = new HashSet<>();
        // May include employees from the input list themselves, since they can be candidates on
        // one another's targets. assembleCandidates later drops only the current employee.
        for (List<DynamicObject> list : successorsByTargetPos.values()) {
            for (DynamicObject suc : list) {
                allCandidateEmpIds.add(suc.getLong("employee"));
            }
        }
        // Candidates missing from this map get an empty positionTitle in assembleCandidates.
        Map<Long, String> candidateTitleMap = batchQueryPositionTitle(allCandidateEmpIds);

        // 7. 逐员工组装数据
        for (Long empId : employeeIds) {
            List<Map<String, Object>> targets = new ArrayList<>();
            List<Map<String, Object>> historyList = new ArrayList<>();

            // 7a. 从本人的 sucp_successor 单据拆分出 targets 和 historyList
            assembleTargetsAndHistory(ownSuccessorByEmp.get(empId), targets, historyList);

            // 7b. 收集同目标岗位下的候选人
            List<Map<String, Object>> candidates = assembleCandidates(
                empId, empToTargetPosIds.get(empId), successorsByTargetPos, candidateTitleMap);

            // 7c. 仅在有数据时放入 Map
            if (!targets.isEmpty() || !candidates.isEmpty() || !historyList.isEmpty()) {
                // Once any list is non-empty, all three keys are always present, with empty lists
                // kept as they are.
                Map<String, Object> sendData = Maps.newHashMap();
                sendData.put("targets", targets);
                sendData.put("candidates", candidates);
                sendData.put("historyList", historyList);
                resultMap.put(empId, sendData);
            }
        }

        return resultMap;
    }

    /** 单个员工向后兼容：委托至批量方法 */
    public Map<String, Object> querySuccessionPlan(long employeeId) {
        // Returns null when the employee has no targets, candidates or history, because the batch
        // omits such keys.
        Map<Long, Map<String, Object>> batchResult =
            querySuccessionPlanBatch(Collections.singletonList(employeeId));
        return batchResult.get(employeeId);
    }

    // ==================== 人才池 批量查询 ====================

    /**
     * 批量查询人才池数据，拆分为当前入池（inpoolstatus=10）和历史入池（inpoolstatus=20）。
     *
     * @param employeeIds 员工ID列表
     * @return Map：员工ID → [ current→List&lt;data&gt;, history→List&lt;data&gt; ]
     */
    public Map<Long, Map<String, Object>> queryTalentPoolBatch(List<Long> employeeIds) {
        // Same guard as the succession batch: no query runs for a null or empty list.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }

        // 1. 批量查询人才池表
        QFilter empFilter = new QFilter("employee", "in", employeeIds);
        // Sorted by intopooldate descending. The loop below keeps query order, so each employee's
        // current and history lists are newest first.
        DynamicObjectCollection records = QueryServiceHelper.query(
            TALENT_POOL_ENTITY, TALENT_POOL_FIELDS,
            new QFilter[]{empFilter},
            "intopooldate desc");

        if (records == null || records.isEmpty()) {
            return new HashMap<>(0);
        }

        // 2. 按员工ID分组，拆分当前/历史
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(employeeIds.size());
        for (DynamicObject record : records) {
            long empId = record.getLong("employee");
            // The entry is created on an employee's first record whatever its status. An employee
            // whose records all carry some other status still gets a map with two empty lists.
            Map<String, Object> empData = resultMap.computeIfAbsent(empId, k -> {
                Map<String, Object> m = Maps.newHashMap();
                m.put("current", new ArrayList<>());
                m.put("history", new ArrayList<>());
                return m;
            });

            // Records whose status is neither IN_POOL nor OUT_POOL are read but added to neither
            // list.
            String status = record.getString("inpoolstatus");
            if (IN_POOL.equals(status)) {
                ((List<Map<String, Object>>) empData.get("current"))
                        .add(buildCurrentPoolItem(record));
            } else if (OUT_POOL.equals(status)) {
                ((List<Map<String, Object>>) empData.get("history"))
                        .add(buildHistoryPoolItem(record));
            }
        }

        return resultMap;
    }

    /** 单个员工人才池向后兼容：委托至批量方法 */
    public Map<String, Object> queryTalentPool(long employeeId) {
        // Returns null only when the employee has no pool records at all.
        Map<Long, Map<String, Object>> batchResult =
            queryTalentPoolBatch(Collections.singletonList(employeeId));
        return batchResult.get(employeeId);
    }

    /**
     * 构建当前入池卡片数据（inpoolstatus=10）。
     * 环形图百分比由 targetcompetency 映射得出；
     * 不在映射中的胜任能力 → 隐藏环形图。
     * 入池时长取自单据上的 inpooltime 天数字段。
     */
    private Map<String, Object> buildCurrentPoolItem(DynamicObject record) {
        Map<String, Object> item = new HashMap<>(8);

        // 左侧信息区
        item.put("name", record.getString("talentpool.name"));

        // 环形图逻辑：
        //   percent → 百分比（0=不绘制）
        //   percentLabel → 环形图文字
        //   hideRing → 隐藏环形图
        long competencyId = record.getLong("targetcompetency.id");
        String competencyName = record.getString("targetcompetency.name");
        Integer percent = COMPETENCY_PERCENT_MAP.get(competencyId);
        // Mapped items get the mapped percent and the competency name as label, and carry no
        // hideRing key. Unmapped ones get percent 0, an empty label and hideRing true.
        if (percent != null) {
            // 已知胜任能力 → 绘制圆环
            item.put("percent", percent);
            item.put("percentLabel", competencyName);
        } else {
            // 未映射的胜任能力 → 隐藏圆环
            item.put("percent", 0);
            item.put("percentLabel", "");
            item.put("hideRing", true);
        }

        // 入池时长（inpooltime 天数）
        int inPoolDays = record.getInt("inpooltime");
        // Same day-to-year text as history cards. For example, 400 days gives "1.1" plus the
        // localized year unit, and 0 gives "-".
        item.put("duration", formatPoolTime(inPoolDays));

        // 入池类型
        item.put("poolType", record.getString("intopooltype.name"));

        return item;
    }

    /**
     * 构建历史入池卡片数据（inpoolstatus=20）。
     * 右栏：入池日期、入池类型、入池时间、出池日期、出池类型。
     * 入池时间由单据上的 inpooltime 天数字段换算为年数。
     */
    private Map<String, Object> buildHistoryPoolItem(DynamicObject record) {
        // Both date fields become empty strings when the record has no date, while the duration
        // shows "-" for a non-positive day count.
        Map<String, Object> item = new HashMap<>(12);

        // 左侧信息区
        item.put("name", record.getString("talentpool.name"));

        // ===== 右栏字段 =====

        // ① 入池日期：yyyy-MM-dd
        Date intoPoolDate = record.getDate("intopooldate");
        item.put("intoPoolDate", formatDateYyyyMmDd(intoPoolDate));

        // ② 入池类型
        item.put("intoPoolType", record.getString("intopooltype.name"));

        // ③ 入池时间（年数）
        int inPoolDays = record.getInt("inpooltime");
        // Uses the inpooltime day count, not the gap between intopooldate and outofpooldate.
        item.put("duration", formatPoolTime(inPoolDays));

        // ④ 出池日期：yyyy-MM-dd
        Date outOfPoolDate = record.getDate("outofpooldate");
        item.put("outOfPoolDate", formatDateYyyyMmDd(outOfPoolDate));

        // ⑤ 出池类型
        item.put("outOfPoolType", record.getString("outofpooltype.name"));

        return item;
    }

    /**
     * 格式化准备度对象。
     *
     * @param readyId   准备度ID
     * @param readyName 准备度名称
     * @return Map 包含 code 和 name
     */
    private Map<String, Object> buildReadiness(long readyId, String readyName) {
        // Shared by targets, history and candidates, so every readiness object has the same two
        // keys, and a null name becomes "".
        Map<String, Object> readiness = new HashMap<>(2);
        readiness.put("code", mapReadyCode(readyId));
        readiness.put("name", readyName != null ? readyName : "");
        return readiness;
    }

    /** 准备度ID → 前端code */
    private String mapReadyCode(long readyId) {
        // Exact comparison against the three configured readiness IDs. Any other value, including
        // 0 for a row without readiness, yields "other".
        if (readyId == READY_ID_FIRST) {
            return "readyNow";
        } else if (readyId == READY_ID_SECOND) {
            return "oneJobAway";
        } else if (readyId == READY_ID_THIRD) {
            return "twoJobAway";
        }
        return "other";
    }

    /** 从 sucp_successor 单据批量拆分出 targets 和 historyList */
    private void assembleTargetsAndHistory(List<DynamicObject> records,
            List<Map<String, Object>> targets,
            List<Map<String, Object>> historyList) {
        // Null means the employee had no successor bills; both output lists stay empty.
        if (records == null || records.isEmpty()) {
            return;
        }

        // Each row carries the fields of a single entry line, so one bill can yield several items
        // that share the same id.
        for (DynamicObject record : records) {
            String itemChoosed = record.getString("entryentity.itemchoosed");
            String targetPosName = record.getString("entryentity.targetpos.name");
            String targetPosNumber = record.getString("entryentity.targetpos.number");
            String readyName = record.getString("entryentity.ready.name");
            long readyId = record.getLong("entryentity.ready.id");
            // For example, name "Sales Manager" and number "P001" give "Sales Manager(P001)". A
            // missing name gives "" even when a number exists.
            String positionName = buildPositionName(targetPosName, targetPosNumber);
            Map<String, Object> readiness = buildReadiness(readyId, readyName);

            // Only "1" goes to targets and only "0" goes to history; any other value, null
            // included, is skipped.
            if (ITEM_CHOOSED_ACTIVE.equals(itemChoosed)) {
                // 发展方向 → targets（仅 id + positionName + readiness）
                Map<String, Object> item = new HashMap<>(4);
                item.put("id", String.valueOf(record.getLong("id")));
                item.put("positionName", positionName);
                item.put("readiness", readiness);
                targets.add(item);
            } else if (ITEM_CHOOSED_EXPIRED.equals(itemChoosed)) {
                // 已失效 → historyList（含起止日期）
                Map<String, Object> item = new HashMap<>(6);
                item.put("id", String.valueOf(record.getLong("id")));
                item.put("positionName", positionName);
                item.put("readiness", readiness);
                // Start and end dates are shown as yyyy.MM, and a missing date becomes "".
                item.put("startDate", formatDateYyyyMm(
                    record.getDate("entryentity.effectivetime")));
                item.put("endDate", formatDateYyyyMm(
                    record.getDate("entryentity.failuretime")));
                historyList.add(item);
            }
        }
    }

    /** 收集同目标岗位下所有候选人（排除自己，按员工ID去重，仅保留首条） */
    private List<Map<String, Object>> assembleCandidates(Long selfEmpId,
            Set<Long> targetPosIds,
            Map<Long, List<DynamicObject>> successorsByTargetPos,
            Map<Long, String> candidateTitleMap) {
        // Null arrives when the employee had no target positions in querySuccessionPlanBatch.
        if (targetPosIds == null || targetPosIds.isEmpty()) {
            return new ArrayList<>(0);
        }

        // 收集所有候选人，按员工ID去重
        Set<Long> seen = new LinkedHashSet<>();
        // Insertion order follows the HashSet iteration of targetPosIds and then query order
        // within each list, so the candidate order is not sorted by any field.
        Map<Long, DynamicObject> firstOccur = new LinkedHashMap<>();
        for (Long tpId : targetPosIds) {
            List<DynamicObject> list = successorsByTargetPos.get(tpId);
            if (list == null) {
                continue;
            }
            for (DynamicObject suc : list) {
                long empId = suc.getLong("employee");
                // Skips the current employee. When someone appears under two of this employee's
                // targets, only the first row seen is kept, so the readiness shown comes from
                // whichever target was iterated first.
                if (empId == selfEmpId.longValue() || seen.contains(empId)) {
                    continue;
                }
                seen.add(empId);
                firstOccur.put(empId, suc);
            }
        }

        List<Map<String, Object>> candidates = new ArrayList<>(firstOccur.size());
        for (Map.Entry<Long, DynamicObject> e : firstOccur.entrySet()) {
            long empId = e.getKey();
            DynamicObject successor = e.getValue();

            Map<String, Object> candidate = new HashMap<>(6);
            // This is the successor bill ID, not the employee ID, so it differs from the key used
            // to look up positionTitle.
            candidate.put("id", String.valueOf(successor.getLong("id")));  // 单据ID
            candidate.put("name", successor.getString("employee.name"));

            // 头像为空时使用默认头像
            String headSculpture = successor.getString("employee.headsculpture");
            // Both null and empty head-sculpture values fall back to the bundled default image
            // path before the URL is built.
            if (headSculpture == null || headSculpture.isEmpty()) {
                headSculpture = "images/pc/emotion/default_person_82_82.png";
            }
            candidate.put("avatar", HRImageUrlUtil.getImageFullUrl(headSculpture));

            // 岗位名称（从缓存中取）
            candidate.put("positionTitle", candidateTitleMap.getOrDefault(empId, ""));

            // 准备度
            candidate.put("readiness", buildReadiness(
                successor.getLong("entryentity.ready.id"),
                successor.getString("entryentity.ready.name")));

            candidates.add(candidate);
        }

        return candidates;
    }

    // ==================== 批量查询辅助方法 ====================

    /** 批量查询员工自己作为候选人的 sucp_successor 单据 */
    private Map<Long, List<DynamicObject>> queryOwnSuccessorByEmp(List<Long> employeeIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(employeeIds.size());
        // Filters only on employee, with no successorstatus or itemchoosed condition as in
        // queryCandidatesByTargetPos. All of the employee's bills are returned and split later by
        // itemchoosed.
        QFilter empFilter = new QFilter("employee", "in", employeeIds);
        DynamicObjectCollection records = QueryServiceHelper.query(
            SUCCESSOR_ENTITY,
            SUCCESSOR_FIELDS,
            new QFilter[]{empFilter},
            null);
        if (records == null || records.isEmpty()) {
            return result;
        }
        for (DynamicObject record : records) {
            long empId = record.getLong("employee");
            // Groups rows by employee and keeps query order within each group.
            result.computeIfAbsent(empId, k -> new ArrayList<>()).add(record);
        }
        return result;
    }

    /** 批量查员工主任职岗位及职务，收集岗位ID和职务ID集合 */
    private void loadEmpPrimaryPosOrgRel(List<Long> employeeIds,
            Map<Long, Set<Long>> empToPositionIds,
            Map<Long, Set<Long>> empToJobIds,
            Set<Long> allPositionIds,
            Set<Long> allJobIds) {
        // The seven filters below are ANDed: the employee in the list, a primary assignment, a
        // primary record, assignment status "1", posstatus 1010, current data and not deleted.
        QFilter empFilter = new QFilter("employee", "in", employeeIds);
        QFilter primaryAssignment = new QFilter("assignment.isprimary", "=", true);
        QFilter primaryFilter = new QFilter("isprimary", "=", true);
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", "=", "1");
        QFilter posStatusFilter = new QFilter("posstatus", "=", 1010L);
        QFilter currentDataFilter = new QFilter("iscurrentdata", "=", "1");
        QFilter notDeletedFilter = new QFilter("isdeleted", "=", "0");

        DynamicObjectCollection posRecords = QueryServiceHelper.query(
            EMPPOSORGREL_ENTITY,
            EMPPOSORGREL_FIELDS,
            new QFilter[]{empFilter, primaryAssignment, primaryFilter,
                assignmentStatusFilter, posStatusFilter, currentDataFilter, notDeletedFilter},
            null);
        if (posRecords == null || posRecords.isEmpty()) {
            return;
        }
        for (DynamicObject posRecord : posRecords) {
            long empId = posRecord.getLong("employee");
            long positionId = posRecord.getLong("position");
            long jobId = posRecord.getLong("job");

            // A record with both IDs counts only by position. A record with neither contributes
            // nothing, so that employee gets no targets from it.
            if (positionId != 0) {
                empToPositionIds.computeIfAbsent(empId, k -> new HashSet<>()).add(positionId);
                allPositionIds.add(positionId);
            } else if (jobId != 0) {
                empToJobIds.computeIfAbsent(empId, k -> new HashSet<>()).add(jobId);
                allJobIds.add(jobId);
            }
        }
    }

    /** 批量查目标岗位，收集岗位ID → 目标岗位ID集合 */
    private Map<Long, Set<Long>> collectTargetPosByPosition(Set<Long> positionIds) {
        Map<Long, Set<Long>> result = new HashMap<>();
        if (positionIds == null || positionIds.isEmpty()) {
            return result;
        }
        // Matches target positions whose multi-select position field holds any of the given IDs.
        // Each returned row pairs a target ID with one position ID.
        QFilter posFilter = new QFilter("mulpos.fbasedataid.id", "in", positionIds);
        DynamicObjectCollection records = QueryServiceHelper.query(
            TARGET_POS_ENTITY,
            "id,mulpos.fbasedataid.id",
            new QFilter[]{posFilter},
            null);
        if (records == null) {
            return result;
        }
        for (DynamicObject record : records) {
            long targetPosId = record.getLong("id");
            long positionId = record.getLong("mulpos.fbasedataid.id");
            // Rows with a zero ID on either side are skipped, so no entry is keyed by 0.
            if (targetPosId != 0 && positionId != 0) {
                result.computeIfAbsent(positionId, k -> new HashSet<>()).add(targetPosId);
            }
        }
        return result;
    }

    /** 批量查目标岗位，收集职务ID → 目标岗位ID集合 */
    private Map<Long, Set<Long>> collectTargetPosByJob(Set<Long> jobIds) {
        Map<Long, Set<Long>> result = new HashMap<>();
        if (jobIds == null || jobIds.isEmpty()) {
            return result;
        }
        // Same shape as the position lookup, using the multi-select job field instead.
        QFilter jobFilter = new QFilter("muljob.fbasedataid.id", "in", jobIds);
        DynamicObjectCollection records = QueryServiceHelper.query(
            TARGET_POS_ENTITY,
            "id,muljob.fbasedataid.id",
            new QFilter[]{jobFilter},
            null);
        if (records == null) {
            return result;
        }
        for (DynamicObject record : records) {
            long targetPosId = record.getLong("id");
            long jobId = record.getLong("muljob.fbasedataid.id");
            if (targetPosId != 0 && jobId != 0) {
                result.computeIfAbsent(jobId, k -> new HashSet<>()).add(targetPosId);
            }
        }
        return result;
    }

    /** 批量查目标岗位下所有候选人（任职中 + itemchoosed=1） */
    private Map<Long, List<DynamicObject>> queryCandidatesByTargetPos(
            Set<Long> allTargetPosIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        if (allTargetPosIds == null || allTargetPosIds.isEmpty()) {
            return result;
        }
        // The three filters are ANDed: an entry's target position is in the set, the bill status
        // is STATUS_ON_JOB, and the entry is chosen.
        QFilter targetPosFilter = new QFilter("entryentity.targetpos", "in", allTargetPosIds);
        QFilter onJobFilter = new QFilter("successorstatus", "=", STATUS_ON_JOB);
        // 仅筛选被选中的有效候选人
        QFilter activeFilter = new QFilter("entryentity.itemchoosed", "=", ITEM_CHOOSED_ACTIVE);
        DynamicObjectCollection successors = QueryServiceHelper.query(
            SUCCESSOR_ENTITY,
            CANDIDATE_FIELDS,
            new QFilter[]{targetPosFilter, onJobFilter, activeFilter},
            null);
        if (successors == null || successors.isEmpty()) {
            return result;
        }
        for (DynamicObject successor : successors) {
            // Rows are grouped by the entry's target position, which is the key assembleCandidates
            // reads. A zero target ID is dropped.
            long targetPosId = successor.getLong("entryentity.targetpos.id");
            if (targetPosId == 0) {
                continue;
            }
            result.computeIfAbsent(targetPosId, k -> new ArrayList<>()).add(successor);
        }
        return result;
    }

    /** 批量查询候选人岗位名称：返回候选人ID → 岗位名称 的映射 */
    private Map<Long, String> batchQueryPositionTitle(Set<Long> employeeIds) {
        Map<Long, String> result = new HashMap<>();
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        // Unlike loadEmpPrimaryPosOrgRel, this has no assignment-status or posstatus filter. The
        // title comes from any current, undeleted primary record.
        QFilter empFilter = new QFilter("employee", "in", employeeIds);
        QFilter primaryAssignment = new QFilter("assignment.isprimary", "=", true);
        QFilter primaryFilter = new QFilter("isprimary", "=", true);
        QFilter currentDataFilter = new QFilter("iscurrentdata", "=", "1");
        QFilter notDeletedFilter = new QFilter("isdeleted", "=", "0");

        DynamicObjectCollection records = QueryServiceHelper.query(
            EMPPOSORGREL_ENTITY,
            "employee,position,position.name,job,job.name",
            new QFilter[]{empFilter, primaryAssignment, primaryFilter,
                currentDataFilter, notDeletedFilter},
            null);
        if (records == null || records.isEmpty()) {
            return result;
        }
        for (DynamicObject record : records) {
            long empId = record.getLong("employee");
            // The first row per employee wins. The query is unsorted, so if several rows match,
            // which title is used is not defined here.
            if (result.containsKey(empId)) {
                continue;
            }
            String posName = record.getString("position.name");
            // The position name is preferred. An empty or null position name falls back to the job
            // name, and then to "".
            if (posName != null && !posName.isEmpty()) {
                result.put(empId, posName);
            } else {
                String jobName = record.getString("job.name");
                result.put(empId, jobName != null ? jobName : "");
            }
        }
        return result;
    }

    // ==================== 格式化辅助方法 ====================

    /** 拼接岗位名称：名称(编号) 或 仅名称 */
    private String buildPositionName(String name, String number) {
        // A missing name makes the whole label empty, even if a number is present.
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (number != null && !number.isEmpty()) {
            return name + "(" + number + ")";
        }
        return name;
    }

    /** 日期 → yyyy.MM */
    private String formatDateYyyyMm(Date date) {
        if (date == null) {
            return "";
        }
        // Months are shown with a dot separator for history entries, while pool cards use
        // formatDateYyyyMmDd.
        return HRDateTimeUtils.format(date, "yyyy.MM");
    }

    /** 日期 → yyyy-MM-dd */
    private String formatDateYyyyMmDd(Date date) {
        if (date == null) {
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * 整数天数 → 年数（保留一位小数）加本地化的"年"。
     *
     * @param days inpooltime 字段值（天数）
     * @return 年数文本，天数不大于0时为"-"
     */
    private String formatPoolTime(int days) {
        // Zero or negative day counts show "-" instead of a number.
        if (days <= 0) {
            return "-";
        }
        // Divides by 365 at one decimal place, rounding half up. 547 days gives 1.4986 and then
        // "1.5"; 18 days gives 0.049 and then "0.0", so short stays still show "0.0".
        BigDecimal years = new BigDecimal(days)
            .divide(new BigDecimal(365), 1, RoundingMode.HALF_UP);
        // The unit text is loaded through ResManager under key TalentPoolPlugin_0 in the
        // hrmp-hrti-formplugin resource, and it is appended with no space.
        return years.toPlainString() + ResManager.loadKDString("年", "TalentPoolPlugin_0", "hrmp-hrti-formplugin");
    }
}
