/*
 * Builds a promotion timeline for one employee from their job relation records. Records are
 * grouped into tracks by job sequence, and each record becomes a dated node. The record flagged as
 * current in each track is used to look up the next level or grade in its scheme, which becomes a
 * future "Target" node. queryPromotionData runs the steps in order: buildRealNodes fills the node
 * list and the per-track map of current records that the scheme lookup reads afterwards. It also
 * returns the next free node id, from which the Target ids continue. The levelMode flag chooses
 * level fields and tables or grade fields and tables throughout.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 晋升主数据查询服务
 *
 * <p>根据员工ID从 hrpi_empjobrel 表查询入离职异动数据，
 * 按晋升通道分组，标记当前数据，并构建晋升时间线数据结构。</p>
 *
 * <p>根据当前数据获取对应的职级（hbjm_joblevelhr）或职等（hbjm_jobgradehr）体系，
 * 查询下一个职级/职等作为 "Target" 远期节点。</p>
 */
public class PromotionDomainService {

    private static final Log logger = LogFactory.getLog(PromotionDomainService.class);

    /**
     * Both the joblevel and jobgrade fields are always fetched so either mode reads from the same
     * query; the scheme fields are read later, when the Target node is built.
     */
    private static final String EMP_JOB_REL_FIELDS =
            "id,employee,jobseq,jobseq.name,jobseq.number,"
            + "jobgradescm,jobgrade,jobgrade.name,jobgrade.number,"
            + "joblevelscm,joblevel,joblevel.name,joblevel.number,"
            + "startdate,enddate,iscurrentdata";

    /**
     * The scheme path through fbasedataid lets one query filter levels by a whole set of scheme
     * ids; groupByScheme reads the same path back to bucket rows by scheme.
     */
    private static final String JOB_LEVEL_FIELDS =
            "id,joblevelscm,joblevelscm.fbasedataid.id,name,number,joblevelseq";

    /**
     * Mirrors the level field list so grade rows can go through the same grouping and next-item
     * search.
     */
    private static final String JOB_GRADE_FIELDS =
            "id,jobgradescm,jobgradescm.fbasedataid.id,name,number,jobgradeseq";

    /**
     * 查询员工晋升主数据
     *
     * @param employeeId 员工ID
     * @param levelMode true=职级模式，false=职等模式
     * @return 包含 tracks/nodes/channelSwitchNote 的 Map，若无数据则返回 null
     */
    public Map<String, Object> queryPromotionData(long employeeId, boolean levelMode) {
        // 1. 查询员工所有入离职异动记录，按开始日期正序排列
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        DynamicObjectCollection records = QueryServiceHelper.query(
                "hrpi_empjobrel",
                EMP_JOB_REL_FIELDS,
                new QFilter[]{empFilter},
                "startdate asc"
        );

        // With no records at all the result is null; if records exist but all are filtered out
        // later, a map with empty tracks and nodes is still returned.
        if (records == null || records.isEmpty()) {
            return null;
        }

        // 2. 按晋升通道(jobseq)分组（过滤 seq 或 level 为空的无效记录）
        Map<String, List<DynamicObject>> groupedBySeq = groupByJobSeq(records, levelMode);

        // 3. 构建 tracks
        List<Map<String, Object>> tracks = buildTracks(groupedBySeq);

        // 4. 构建真实异动节点
        List<Map<String, Object>> nodes = new ArrayList<>();
        // buildRealNodes fills this map and the scheme query reads it afterwards, so real nodes
        // must be built first; LinkedHashMap keeps the Target nodes in track order.
        Map<String, DynamicObject> currentRecordByTrack = new LinkedHashMap<>();
        // The returned counter is the next unused id, so Target ids follow the real ones without
        // clashing; e.g. tracks with 3 and 2 records use ids 1 to 5 and return 6.
        int nodeIdCounter = buildRealNodes(groupedBySeq, nodes, currentRecordByTrack, levelMode);

        // 5. 批量查询职级/职等体系并构建 Target 远期节点
        Map<Long, List<DynamicObject>> schemeCache = levelMode
                ? batchQueryJobLevels(currentRecordByTrack.values())
                : batchQueryJobGrades(currentRecordByTrack.values());

        // A track with no current record never enters this map, so it gets no Target node.
        for (Map.Entry<String, DynamicObject> entry : currentRecordByTrack.entrySet()) {
            Map<String, Object> futureNode = levelMode
                    ? buildLevelFutureNode(entry.getValue(), entry.getKey(), nodeIdCounter, schemeCache)
                    : buildGradeFutureNode(entry.getValue(), entry.getKey(), nodeIdCounter, schemeCache);
            if (futureNode != null) {
                nodes.add(futureNode);
                // The id advances only when a node is added, so skipped tracks leave no gaps: if
                // the first track has no next level, the second track's Target still gets id 6.
                nodeIdCounter++;
            }
        }

        // 6. 组装返回数据
        Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("tracks", tracks);
        sendData.put("nodes", nodes);
        sendData.put("channelSwitchNote", "");

        return sendData;
    }

    /**
     * 按晋升通道(jobseq)分组，过滤无效记录（seq 或 level 为空）
     */
    private Map<String, List<DynamicObject>> groupByJobSeq(
            DynamicObjectCollection records, boolean levelMode) {
        // Insertion order follows the query's ascending start dates, so tracks appear in order of
        // each sequence's earliest valid record.
        Map<String, List<DynamicObject>> grouped = new LinkedHashMap<>();
        String valueField = levelMode ? "joblevel" : "jobgrade";
        for (DynamicObject r : records) {
            // A flat query gives an empty sequence as id 0, which is as invalid as null.
            Object seqObj = r.get("jobseq");
            if (extractId(seqObj) == 0L) {
                continue;
            }
            // Records without a level id (or grade id in grade mode) are dropped, so every record
            // in a track has a rank to show.
            long valueId = r.getLong(valueField);
            if (valueId == 0) {
                continue;
            }
            // Accepts either a referenced object, using its primary key, or a plain id value, and
            // turns it into the string used as the track id.
            String seqId = seqObj instanceof DynamicObject
                    ? String.valueOf(((DynamicObject) seqObj).getPkValue())
                    : String.valueOf(seqObj);
            grouped.computeIfAbsent(seqId, k -> new ArrayList<>()).add(r);
        }
        return grouped;
    }

    /**
     * 构建晋升通道数据列表
     */
    private List<Map<String, Object>> buildTracks(Map<String, List<DynamicObject>> groupedBySeq) {
        List<Map<String, Object>> tracks = new ArrayList<>(groupedBySeq.size());
        for (Map.Entry<String, List<DynamicObject>> entry : groupedBySeq.entrySet()) {
            // Every group holds at least one record, because a key is created only together with
            // its first record; that first record supplies the sequence name and number for the
            // label.
            DynamicObject first = entry.getValue().get(0);
            Map<String, Object> track = new HashMap<>(4);
            track.put("id", entry.getKey());
            String seqName = first.getString("jobseq.name");
            String seqNumber = first.getString("jobseq.number");
            // The label reads "Name (Number)", with nothing inside the parentheses when the number
            // is null; a blank name gives an empty label even if a number exists.
            if (seqName != null && !seqName.isEmpty()) {
                track.put("label", seqName + " (" + (seqNumber != null ? seqNumber : "") + ")");
            } else {
                track.put("label", "");
            }
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * 构建真实异动节点
     * 职级模式: rank=joblevel.number, title=joblevel.name
     * 职等模式: rank=jobgrade.number, title=jobgrade.name
     */
    private int buildRealNodes(Map<String, List<DynamicObject>> groupedBySeq,
                               List<Map<String, Object>> nodes,
                               Map<String, DynamicObject> currentRecordByTrack,
                               boolean levelMode) {
        // Ids start at 1 and keep counting across tracks, so every node id is unique within the
        // response.
        int nodeIdCounter = 1;
        String rankField = levelMode ? "joblevel.number" : "jobgrade.number";
        String titleField = levelMode ? "joblevel.name" : "jobgrade.name";
        for (Map.Entry<String, List<DynamicObject>> entry : groupedBySeq.entrySet()) {
            String seqId = entry.getKey();
            List<DynamicObject> seqRecords = entry.getValue();
            // Re-sorts the track by start date with null dates last; the input is already
            // ascending, so this mainly moves undated records to the end.
            seqRecords.sort(Comparator.comparing(
                    r -> r.getDate("startdate"),
                    Comparator.nullsLast(Comparator.naturalOrder())
            ));

            for (DynamicObject record : seqRecords) {
                Map<String, Object> node = new HashMap<>(8);
                node.put("id", String.valueOf(nodeIdCounter++));
                node.put("rank", record.getString(rankField));
                node.put("title", record.getString(titleField));
                node.put("time", formatTime(record.getDate("startdate")));
                node.put("trackId", seqId);

                // sortTime 用于跨通道时间轴排序
                Date startDate = record.getDate("startdate");
                // An undated record gets empty time text and a sortTime of 0, which puts it before
                // every dated node in an ascending sort.
                node.put("sortTime", startDate != null ? startDate.getTime() : 0L);

                // If several records in a track are flagged current, the later one in start-date
                // order overwrites the earlier in the map, so only it gets a Target node, although
                // each still carries isCurrent.
                if (record.getBoolean("iscurrentdata")) {
                    node.put("isCurrent", true);
                    currentRecordByTrack.put(seqId, record);
                }

                nodes.add(node);
            }
        }
        return nodeIdCounter;
    }

    // ======================== 职级模式 (levelMode=true) ========================

    /**
     * 批量查询当前数据对应的职级体系中所有职级
     *
     * @return Map key=职级体系ID, value=该体系下按 joblevelseq 升序排列的职级列表
     */
    private Map<Long, List<DynamicObject>> batchQueryJobLevels(
            Collection<DynamicObject> currentRecords) {
        // Only the schemes of current records are queried, in one query covering all tracks rather
        // than one per track.
        Set<Long> schemeIds = collectSchemeIds(currentRecords, "joblevelscm");
        if (schemeIds.isEmpty()) {
            return new HashMap<>(0);
        }

        QFilter filter = new QFilter("joblevelscm.fbasedataid.id", "in", schemeIds);
        // Only current-version, enabled levels take part, so the next level is chosen among active
        // entries.
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "1");

        DynamicObjectCollection allLevels = QueryServiceHelper.query(
                "hbjm_joblevelhr",
                JOB_LEVEL_FIELDS,
                new QFilter[]{filter, versionFilter, enableFilter},
                "joblevelseq asc"
        );

        // The query is ordered by joblevelseq and groupByScheme appends rows in that order, so
        // each list stays ascending, which findNextAndBuildFuture relies on.
        return groupByScheme(allLevels, "joblevelscm.fbasedataid.id", schemeIds);
    }

    /**
     * 构建 Target 远期节点（职级模式）
     */
    private Map<String, Object> buildLevelFutureNode(DynamicObject currentRecord,
                                                     String trackId, int nodeId,
                                                     Map<Long, List<DynamicObject>> cache) {
        // Scheme and level ids come from the current record; a missing or non-numeric value
        // becomes 0 and yields no Target node.
        long schemeId = extractId(currentRecord.get("joblevelscm"));
        long currentId = extractId(currentRecord.get("joblevel"));
        if (schemeId == 0 || currentId == 0) {
            return null;
        }
        // A scheme absent from the cache, because it has no active levels, passes null and also
        // yields no Target node.
        return findNextAndBuildFuture(cache.get(schemeId), currentId, trackId, nodeId);
    }

    // ======================== 职等模式 (levelMode=false) ========================

    /**
     * 批量查询当前数据对应的职等体系中所有职等
     *
     * @return Map key=职等体系ID, value=该体系下按 jobgradeseq 升序排列的职等列表
     */
    private Map<Long, List<DynamicObject>> batchQueryJobGrades(
            Collection<DynamicObject> currentRecords) {
        // Same flow as level mode, but against job grade schemes and ordered by jobgradeseq.
        Set<Long> schemeIds = collectSchemeIds(currentRecords, "jobgradescm");
        if (schemeIds.isEmpty()) {
            return new HashMap<>(0);
        }

        QFilter filter = new QFilter("jobgradescm.fbasedataid.id", "in", schemeIds);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "1");

        DynamicObjectCollection allGrades = QueryServiceHelper.query(
                "hbjm_jobgradehr",
                JOB_GRADE_FIELDS,
                new QFilter[]{filter, versionFilter, enableFilter},
                "jobgradeseq asc"
        );

        return groupByScheme(allGrades, "jobgradescm.fbasedataid.id", schemeIds);
    }

    /**
     * 构建 Target 远期节点（职等模式）
     */
    private Map<String, Object> buildGradeFutureNode(DynamicObject currentRecord,
                                                     String trackId, int nodeId,
                                                     Map<Long, List<DynamicObject>> cache) {
        // Grade-mode counterpart of buildLevelFutureNode: a scheme or grade id of 0 means no
        // Target node.
        long schemeId = extractId(currentRecord.get("jobgradescm"));
        long currentId = extractId(currentRecord.get("jobgrade"));
        if (schemeId == 0 || currentId == 0) {
            return null;
        }
        return findNextAndBuildFuture(cache.get(schemeId), currentId, trackId, nodeId);
    }

    // ======================== 通用方法 ========================

    /**
     * 收集一组异动记录中指定字段的非空 schemeId
     */
    private Set<Long> collectSchemeIds(Collection<DynamicObject> currentRecords, String schemeField) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject record : currentRecords) {
            long id = extractId(record.get(schemeField));
            if (id != 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 按 schemeId 分组，并去除相同 id+schemeId 的重复记录
     */
    private Map<Long, List<DynamicObject>> groupByScheme(
            DynamicObjectCollection data, String schemeIdPath, Set<Long> targetIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(targetIds.size());
        if (data == null || data.isEmpty()) {
            return result;
        }
        Set<Long> dedupeSet = new HashSet<>();
        for (DynamicObject row : data) {
            // Rows whose scheme id is not in the requested set are dropped. The dedupe key
            // combines row and scheme ids, so the same level can still appear under two different
            // schemes.
            long schemeId = row.getLong(schemeIdPath);
            if (targetIds.contains(schemeId)) {
                // 去掉数据库多余的同 id 数据
                long rowId = row.getLong("id");
                // Dropping repeated rows matters: a duplicate of the current level placed right
                // after it would otherwise be picked as its next level.
                long dedupeKey = rowId * 31 + schemeId;
                if (dedupeSet.add(dedupeKey)) {
                    result.computeIfAbsent(schemeId, k -> new ArrayList<>()).add(row);
                }
            }
        }
        return result;
    }

    /**
     * 在排序后列表中找到 currentId 的下一条→远期节点；已在顶或不在列表中返回 null
     */
    private Map<String, Object> findNextAndBuildFuture(List<DynamicObject> sortedList,
                                                       long currentId, String trackId,
                                                       int nodeId) {
        // A null or empty list means the scheme had no active entries, so there is no target to
        // build.
        if (sortedList == null || sortedList.isEmpty()) {
            return null;
        }
        boolean found = false;
        // Works in a single pass: once the current id is seen, the very next item is the target.
        // E.g. with ids 11, 12, 13 and current 12, the node is built from 13; current 13, or an id
        // not in the list, returns null.
        for (DynamicObject item : sortedList) {
            if (found) {
                // 下一条 number + name → rank（name在后）
                String number = item.getString("number");
                String name = item.getString("name");
                // Number and name are joined with a space and trimmed, so a missing name leaves
                // just the number, and both missing give an empty rank.
                String rank = (number != null ? number : "")
                        + " "
                        + (name != null ? name : "");

                Map<String, Object> futureNode = new HashMap<>(8);
                // The caller's counter is used unchanged; the caller advances it only when this
                // method returns a node.
                futureNode.put("id", String.valueOf(nodeId));
                futureNode.put("rank", rank.trim());
                futureNode.put("title", "Target");
                futureNode.put("trackId", trackId);
                futureNode.put("isFuture", true);
                return futureNode;
            }
            if (item.getLong("id") == currentId) {
                found = true;
            }
        }
        return null;
    }

    /**
     * Normalises a reference field to a long id: an object gives its id, other values are parsed
     * from text, and null or unparsable values give 0, which callers treat as absent.
     */
    private long extractId(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        try {
            return Long.parseLong(String.valueOf(obj));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 格式化日期为"年 季度格式"（如 2016 Q4）
     */
    private String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        // Year and quarter come from HRDateTimeUtils; a null date gives an empty string instead of
        // a label.
        int year = HRDateTimeUtils.getYear(date);
        int quarter = HRDateTimeUtils.getQuarter(date);
        return year + " Q" + quarter;
    }
}
