/*
 * Collects one employee's passed qualification records, newest first by enable date, and splits
 * them by the isenable flag into current and history entries for display. Current entries get
 * radar chart points, built from the assessment form's review type and the ability-group
 * evaluation items, plus the next rank in the qualification standard's rank scheme. History
 * entries only get a month range. Rank schemes for all current records are loaded once before the
 * loop, and buildNextLevel then reads that cache.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 任职资格主数据查询服务
 *
 * <p>根据员工ID从 hrti_cerprocessrecord 实体查询任职资格过程记录，
 * 区分当前任职资格（isenable='1'）和历史任职资格（isenable≠'1'），
 * 基于评估表(caqm_assessform)及各项能力值构建雷达图数据，
 * 并查询下一个职级名称。</p>
 */
public class QualificationDomainService {

    private static final Log logger = LogFactory.getLog(QualificationDomainService.class);

    private static final String RECORD_ENTITY = "hrti_cerprocessrecord";

    /**
     * Evaluation item entries are loaded together with the record, so the radar can be built
     * without a separate query per entry.
     */
    private static final String RECORD_FIELDS =
            "id,cerstandtxt,cerleveltxt,enabledate,disenabledate,"
            + "cerresult,appealresult,isenable,assessform,"
            + "cerstandid,cerlevelid,"
            + "itemresoentry,itemresoentry.resoitem,itemresoentry.resoitem.id,"
            + "itemresoentry.resoitem.name,itemresoentry.option";

    /** cerresult / appealresult = "10" 代表通过 */
    private static final String RESULT_PASS = "10";

    /** isenable = "1" 代表当前有效 */
    private static final String ENABLE_YES = "1";

    /** reviewtype = "10" 时不展示雷达图 */
    private static final String REVIEW_TYPE_OPTION = "10";

    /** 能力要素 */
    private static final long CAPACITY_GROUP_ABILITY = 1030L;
    private static final String RANK_SCHEME_ENTITY = "caqm_qrankscheme";
    private static final String ASSESS_FORM_ENTITY = "caqm_assessform";

    /**
     * 查询员工任职资格主数据
     *
     * @param employeeId 员工ID
     * @return 包含 currentList/historyList 的 Map，若无数据则返回 null
     */
    public Map<String, Object> queryQualificationData(long employeeId) {
        // 1. 查询员工所有合格的任职资格过程记录，按生效日期降序排列
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        // A record counts if either the original result or the appeal result passed; this OR group
        // is joined to the employee filter by AND.
        QFilter passFilter = new QFilter("cerresult", "=", RESULT_PASS)
                .or(new QFilter("appealresult", "=", RESULT_PASS));

        // load is used rather than a flat query so that itemresoentry comes back as a nested
        // collection on each record.
        DynamicObject[] records = BusinessDataServiceHelper.load(
                RECORD_ENTITY,
                RECORD_FIELDS,
                new QFilter[]{empFilter, passFilter},
                "enabledate desc"
        );

        if (records == null || records.length == 0) {
            return null;
        }

        // 2. 分为当前和历史
        List<DynamicObject> currentList = new ArrayList<>();
        List<DynamicObject> historyList = new ArrayList<>();
        for (DynamicObject record : records) {
            // Any isenable value other than "1", including null, sends the record to history.
            if (ENABLE_YES.equals(record.getString("isenable"))) {
                currentList.add(record);
            } else {
                historyList.add(record);
            }
        }

        if (currentList.isEmpty() && historyList.isEmpty()) {
            return null;
        }

        // 3. 组装返回数据
        Map<String, Object> sendData = Maps.newHashMap();
        // Both keys are always present; one list is empty when every record falls on the other
        // side.
        sendData.put("currentList", buildCurrentList(currentList));
        sendData.put("historyList", buildHistoryList(historyList));
        return sendData;
    }

    /**
     * 构建当前任职资格列表
     * <p>reviewtype=10 时不展示雷达图</p>
     * <p>同时计算下一个职级</p>
     */
    private List<Map<String, Object>> buildCurrentList(List<DynamicObject> currentRecords) {
        // 批量查询任职资格体系中全部职级，用于后续计算下一个职级
        Map<Long, List<DynamicObject>> schemeCache = batchQueryJobLevelsForNextLevel(currentRecords);

        List<Map<String, Object>> list = new ArrayList<>(currentRecords.size());
        for (int i = 0; i < currentRecords.size(); i++) {
            DynamicObject record = currentRecords.get(i);
            Map<String, Object> item = new HashMap<>(12);
            item.put("title", record.getString("cerstandtxt"));
            item.put("level", record.getString("cerleveltxt"));
            item.put("date", formatDate(record.getDate("enabledate")));
            // Every entry in this list is current, so isCurrent is always true; history items do
            // not carry the flag.
            item.put("isCurrent", true);

            // 构建雷达图数据
            Map<String, Object> radarResult = buildRadarData(record);
            if (radarResult != null) {
                item.put("radarData", radarResult.get("radarData"));
                item.put("showRadar", true);
                item.put("radarMaxValue", radarResult.get("radarMaxValue"));
            } else {
                // Without radar data, neither radarData nor radarMaxValue is set, only showRadar
                // false.
                item.put("showRadar", false);
            }

            // 计算下一个职级
            Map<String, Object> nextLevel = buildNextLevel(record, schemeCache);
            // When there is no next rank, the nextLevel key is left out rather than set to null.
            if (nextLevel != null) {
                item.put("nextLevel", nextLevel);
            }

            list.add(item);
        }
        return list;
    }

    /**
     * 构建历史任职资格列表
     */
    private List<Map<String, Object>> buildHistoryList(List<DynamicObject> historyRecords) {
        List<Map<String, Object>> list = new ArrayList<>(historyRecords.size());
        for (DynamicObject record : historyRecords) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("title", record.getString("cerstandtxt"));
            item.put("level", record.getString("cerleveltxt"));

            // 日期范围：enabledate ～ disenabledate
            String enableDate = formatDate(record.getDate("enabledate"));
            String disableDate = formatDate(record.getDate("disenabledate"));
            // A missing date formats as empty text, so an open-ended record shows e.g. "2020-03～"
            // with nothing after the separator.
            item.put("dateRange", enableDate + "～" + disableDate);

            list.add(item);
        }
        return list;
    }

    /**
     * 构建雷达图数据
     * <p>reviewtype=10 返回 null；reviewtype=30 取星级数、reviewtype=20 取分值上限作为最大值，默认 5</p>
     * <p>雷达图数据：从 itemresoentry 中筛选 group=1030(能力要素) 的评价项，
     * option 转为 double</p>
     *
     * @return 包含 radarData 和 radarMaxValue 的 Map，或 null
     */
    private Map<String, Object> buildRadarData(DynamicObject record) {
        DynamicObjectCollection itemResoEntry =
                record.getDynamicObjectCollection("itemresoentry");
        // Checked first so records without evaluation items skip the assessment form query.
        if (itemResoEntry == null || itemResoEntry.isEmpty()) {
            return null;
        }

        // 查询评估表
        Long assessFormId = record.getLong("assessform");
        if (assessFormId == null || assessFormId == 0) {
            return null;
        }
        // One assessment form query runs per current record; a form that cannot be found gives no
        // radar.
        DynamicObject assessFormObj = QueryServiceHelper.queryOne(ASSESS_FORM_ENTITY,
                "id,reviewtype,starnum,rangelow,rangehigh",
                new QFilter[]{new QFilter("id", "=", assessFormId)});
        if (assessFormObj == null) {
            return null;
        }
        String reviewType = assessFormObj.getString("reviewtype");
        if (REVIEW_TYPE_OPTION.equals(reviewType)) {
            return null;
        }
        // The default maximum is 5. Review type "30" uses a positive star count and "20" uses the
        // upper range truncated to an int: rangehigh 10.0 gives 10, but 0.8 truncates to 0 and
        // keeps 5.
        int radarMaxValue = 5;
        if ("30".equals(reviewType)) {
            int starNum = assessFormObj.getInt("starnum");
            if (starNum > 0) {
                radarMaxValue = starNum;
            }
        } else if ("20".equals(reviewType)) {
            BigDecimal rangeHigh = assessFormObj.getBigDecimal("rangehigh");
            if (rangeHigh != null && rangeHigh.intValue() > 0) {
                radarMaxValue = rangeHigh.intValue();
            }
        }

        List<Map<String, Object>> radarData = new ArrayList<>();
        // 收集所有 resoitem ID，再查 group
        Set<Long> resoItemIds = new HashSet<>();
        for (DynamicObject entry : itemResoEntry) {
            DynamicObject resoItem = entry.getDynamicObject("resoitem");
            if (resoItem != null) {
                resoItemIds.add(resoItem.getLong("id"));
            }
        }

        // 批量查 group
        Map<Long, Long> itemGroupMap = new HashMap<>();
        if (!resoItemIds.isEmpty()) {
            DynamicObjectCollection items = QueryServiceHelper.query(
                    "hbss_capacityitem",
                    "id,group.id",
                    new QFilter[]{new QFilter("id", "in", resoItemIds)},
                    null
            );
            if (items != null) {
                for (DynamicObject item : items) {
                    itemGroupMap.put(item.getLong("id"), item.getLong("group.id"));
                }
            }
        }

        // The second pass keeps entry order; items missing from hbss_capacityitem have no group
        // and are skipped, like items of other groups.
        for (DynamicObject entry : itemResoEntry) {
            DynamicObject resoItem = entry.getDynamicObject("resoitem");
            if (resoItem == null) {
                continue;
            }
            long resoItemId = resoItem.getLong("id");
            Long groupId = itemGroupMap.get(resoItemId);
            if (groupId == null || groupId != CAPACITY_GROUP_ABILITY) {
                continue;
            }

            // 归属能力要素，加入雷达图
            String itemName = resoItem.getString("name");
            String optionValue = entry.getString("option");
            Map<String, Object> point = new HashMap<>(4);
            point.put("label", itemName != null ? itemName : "");
            // The value is the parsed number while optionText keeps the raw string; e.g. option
            // "abc" gives value 0.0 and optionText "abc".
            point.put("value", parseOptionValue(optionValue));
            point.put("optionText", optionValue != null ? optionValue : "");
            radarData.add(point);
        }

        // If no item belongs to the ability group, the whole radar is dropped, even when the
        // form's review type allows one.
        if (radarData.isEmpty()) {
            return null;
        }

        Map<String, Object> result = new HashMap<>(4);
        result.put("radarData", radarData);
        result.put("radarMaxValue", radarMaxValue);
        return result;
    }

    /**
     * 解析 option 字段值为 double，无法解析时返回 0
     */
    private double parseOptionValue(String optionValue) {
        // Surrounding spaces are ignored, so " 3.5 " parses to 3.5; blank or non-numeric text
        // gives 0.0.
        if (optionValue == null || optionValue.trim().isEmpty()) {
            return 0.0;
        }
        try {
            return Double.parseDouble(optionValue.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * 批量查询当前数据对应的任职资格体系中所有职级
     * <p>用于 buildCurrentList 计算每条记录的下一个职级</p>
     *
     * @return Map key=任职资格体系ID, value=该体系下按 rankindex 升序排列的职级列表
     */
    private Map<Long, List<DynamicObject>> batchQueryJobLevelsForNextLevel(
            List<DynamicObject> currentRecords) {
        // Each record's standard is looked up to reach its rank scheme; duplicates collapse in the
        // set, so each scheme is queried only once below.
        Set<Long> rankSchemeIds = new HashSet<>();
        for (DynamicObject record : currentRecords) {
            Long standId = record.getLong("cerstandid");
            if (standId == null || standId == 0) {
                continue;
            }
            DynamicObject standard = QueryServiceHelper.queryOne("caqm_qualistd",
                    "id,rankscheme,rankscheme.id",
                    new QFilter[]{new QFilter("id", "=", standId)});
            if (standard == null) {
                continue;
            }
            Long rankSchemeId = standard.getLong("rankscheme.id");
            if (rankSchemeId != null && rankSchemeId != 0) {
                rankSchemeIds.add(rankSchemeId);
            }
        }

        Map<Long, List<DynamicObject>> cache = new HashMap<>(rankSchemeIds.size());
        if (rankSchemeIds.isEmpty()) {
            return cache;
        }

        for (Long schemeId : rankSchemeIds) {
            // Each row carries one rank entry's id, name and index, ordered by rankindex, which is
            // the order buildNextLevel walks.
            DynamicObjectCollection rankEntries = QueryServiceHelper.query(
                    RANK_SCHEME_ENTITY,
                    "qualirankentry.id,qualirankentry.rankname,qualirankentry.rankindex",
                    new QFilter[]{new QFilter("id", "=", schemeId)},
                    "qualirankentry.rankindex asc");
            if (rankEntries != null && !rankEntries.isEmpty()) {
                // Schemes with no entries are not cached, so lookups for them return null.
                cache.put(schemeId, new ArrayList<>(rankEntries));
            }
        }
        return cache;
    }

    /**
     * 构建下一个职级信息
     * <p>从缓存中找出当前职级在 rankscheme 中按 rankindex 排序的下一个职级</p>
     */
    private Map<String, Object> buildNextLevel(DynamicObject record,
                                               Map<Long, List<DynamicObject>> schemeCache) {
        Long standId = record.getLong("cerstandid");
        Long levelId = record.getLong("cerlevelid");
        if (standId == null || standId == 0 || levelId == null || levelId == 0) {
            return null;
        }

        // The standard is resolved again here to get the scheme id used as the cache key.
        DynamicObject standard = QueryServiceHelper.queryOne("caqm_qualistd",
                "id,rankscheme,rankscheme.id",
                new QFilter[]{new QFilter("id", "=", standId)});
        if (standard == null) {
            return null;
        }
        Long rankSchemeId = standard.getLong("rankscheme.id");
        if (rankSchemeId == null || rankSchemeId == 0) {
            return null;
        }

        List<DynamicObject> rankEntries = schemeCache.get(rankSchemeId);
        if (rankEntries == null || rankEntries.isEmpty()) {
            return null;
        }

        boolean foundCurrent = false;
        // Walks ranks in ascending rankindex and returns the one right after the rank matching
        // cerlevelid. The highest rank, or a level id not in the list, gives null.
        for (DynamicObject entry : rankEntries) {
            Long entryId = entry.getLong("qualirankentry.id");
            if (foundCurrent) {
                Map<String, Object> nextLevel = new HashMap<>(4);
                // The title stays the record's own standard text; only the level changes, to the
                // next rank's name.
                nextLevel.put("title", record.getString("cerstandtxt"));
                nextLevel.put("level", entry.getString("qualirankentry.rankname"));
                return nextLevel;
            }
            if (entryId != null && entryId.equals(levelId)) {
                foundCurrent = true;
            }
        }
        return null;
    }

    /**
     * 格式化日期为 yyyy-MM
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // Shows year and month only, e.g. "2021-07"; a null date has already returned an empty
        // string.
        return HRDateTimeUtils.format(date, "yyyy-MM");
    }
}
