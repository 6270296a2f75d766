/*
 * Builds and applies manual tagging for one fixed talent label scene, and reads back an employee's
 * tags split into rule and manual groups. getManualLabelingInitData loads the scene's type "10"
 * business labels, flattens their values into a list, and stores matching metadata as JSON in
 * lastMetaMapJson. That JSON goes out with the init data, and the caller must pass it back to
 * applyLabelChanges. applyLabelChanges diffs the old and new selections, saving additions through
 * batchSaveLabels and removing deletions through queryResults and deleteResults. Every remote call
 * first resolves the employee to a label main object through HrtiExternalService, and all queries
 * use that object's id.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.label.BaseLabelResult;
import kd.hr.hbp.common.model.label.LabelResultEntry;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * 打标业务领域服务
 * <p>
 * 包括：
 * - 查询人才标签库标签值列表
 * - 查询人才已手工打标的标签值id集合
 * - 保存标签
 * - 删除标签
 * - 查询人才标签
 */
public class LabelDomainService {

    private static final Log logger = LogFactory.getLog(LabelDomainService.class);

    /**
     * 标签场景实体标识
     */
    private static final String ENTITY_LABEL_SCENE = "hrcs_labelscene";

    /**
     * Lists every path that queryBizLabelValues reads: the entry rows, each linked label's id,
     * name, number and type, the label's value rows with id and text, and the row's bizlabel flag.
     */
    private static final String SCENE_SELECT_FIELDS = "id,number,entryentity,entryentity.label,entryentity.label.id," +
            "entryentity.label.name,entryentity.label.number,entryentity.label.type,entryentity.label.entryentitylabelvalue," +
            "entryentity.label.entryentitylabelvalue.id,entryentity.label.entryentitylabelvalue.labelvalue,entryentity.bizlabel";
    /**
     * 人才标签场景ID
     */
    private static final Long TALENT_LABEL_SCENE_ID = 1868803031756198912L;

    /**
     * labelValueId(String) -> {labelId(Long), labelName(String), labelValueId(Long), labelValueName(String)}
     * 记录最近一次 queryBizLabelValues 的元数据，随初始化数据返回，供保存时使用
     */
    private String lastMetaMapJson;

    // ═══════════════════════════════════════════════════════════
    // 1. 查询人才标签库标签值列表
    // ═══════════════════════════════════════════════════════════

    /**
     * 查询人才库切片功能-打标-人才标签库标签值列表，过滤出bizLabel为true且类型为10的label，并给出labelValues
     *
     * @param employeeId 员工ID（用于后续查询已选标签）
     * @return 包含 labels(标签值列表), selectedIds(已选标签值ID), metaMapJson(元数据映射) 的数据，如果没有可用的标签值返回 null
     */
    public Map<String, Object> getManualLabelingInitData(long employeeId) {
        // 1. 查询标签值列表
        List<Map<String, Object>> labelValues = queryBizLabelValues();
        // An empty list can mean a missing or disabled scene, or a scene with no qualifying
        // labels. In every such case the caller gets null rather than an empty map, and the remote
        // lookup of selected ids is skipped.
        if (labelValues.isEmpty()) {
            return null;
        }

        // 2. 查询已选标签值ID
        List<String> selectedIds = querySelectedLabelValueIds(employeeId);

        // 3. 构建返回数据
        Map<String, Object> data = new HashMap<>(4);
        data.put("labels", labelValues);
        data.put("selectedIds", selectedIds);
        // lastMetaMapJson was written by queryBizLabelValues during this same call. The caller has
        // to hand it back unchanged as the metaMapJson argument of applyLabelChanges, because
        // saveLabels finds label ids and value names only through it.
        data.put("metaMapJson", lastMetaMapJson);
        return data;
    }

    /**
     * 查询人才标签库中的业务标签值
     *
     * @return label_value_id, label_value_name, label_id, label_name
     */
    private List<Map<String, Object>> queryBizLabelValues() {
        // 加载启用的人才标签场景
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_LABEL_SCENE);
        QFilter sceneFilter = new QFilter("id", QCP.equals, TALENT_LABEL_SCENE_ID);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // Both filters must match, the fixed scene id and enable equal to "1", so a disabled scene
        // loads as null and the method returns an empty list.
        DynamicObject sceneDyn = helper.loadOne(SCENE_SELECT_FIELDS, new QFilter[]{sceneFilter, enableFilter});
        if (sceneDyn == null) {
            logger.warn("LabelDomainService: label scene not found for id={}", TALENT_LABEL_SCENE_ID);
            return Collections.emptyList();
        }

        DynamicObjectCollection entryCollection = sceneDyn.getDynamicObjectCollection("entryentity");
        if (entryCollection == null || entryCollection.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        // 也顺便构建 metaMap
        Map<String, Object> metaMap = new HashMap<>();
        for (DynamicObject entry : entryCollection) {
            // Only rows flagged bizlabel whose linked label has type "10" are offered. Other rows
            // are skipped together with all of their values.
            if (!entry.getBoolean("bizlabel")) {
                continue;
            }
            DynamicObject label = entry.getDynamicObject("label");
            if (label == null || !"10".equals(label.getString("type"))) {
                continue;
            }
            long labelId = label.getLong("id");
            // String.valueOf keeps a null localized name from throwing, turning it into the text
            // "null".
            String labelName = String.valueOf(label.getLocaleString("name"));

            DynamicObjectCollection valueCollection = label.getDynamicObjectCollection("entryentitylabelvalue");
            if (valueCollection == null) {
                continue;
            }
            // Each label value becomes one flat item. The id is turned into a string so it matches
            // the metaMap keys and the string ids used by selectedIds and applyLabelChanges. For
            // example, label 5 with values 7 and 8 yields two items, "7" and "8", both carrying
            // labelId 5.
            for (DynamicObject valueEntry : valueCollection) {
                long labelValueId = valueEntry.getLong("id");
                String labelValueName = String.valueOf(valueEntry.getLocaleString("labelvalue"));
                String lvIdStr = String.valueOf(labelValueId);
                Map<String, Object> item = new HashMap<>(4);
                item.put("id", lvIdStr);
                item.put("name", labelValueName);
                item.put("labelId", labelId);
                item.put("labelName", labelName);
                result.add(item);
                // 构建 meta 映射
                Map<String, Object> meta = new HashMap<>(4);
                meta.put("labelId", labelId);
                meta.put("labelName", labelName);
                meta.put("labelValueId", labelValueId);
                meta.put("labelValueName", labelValueName);
                // The key is the same string id that the list item uses. If one value id appeared
                // under two labels, the later label's metadata would replace the earlier one.
                metaMap.put(lvIdStr, meta);
            }
        }
        // The field is assigned only when the scene loads with entries, and it may hold "{}" when
        // nothing qualifies. The early returns above leave the earlier value in place, but
        // getManualLabelingInitData returns null in those cases.
        lastMetaMapJson = JSONObject.toJSONString(metaMap);
        return result;
    }

    // ═══════════════════════════════════════════════════════════
    // 2. 查询已手工打标的标签值
    // ═══════════════════════════════════════════════════════════

    /**
     * 查询人才已打标的标签值 IDs（排除规则来源的标签）
     *
     * @param employeeId 人才id
     * @return 已打标的标签值ID列表
     */
    private List<String> querySelectedLabelValueIds(long employeeId) {
        // Without a label main object there are no label results to read, so the selection is
        // empty.
        HrtiExternalService externalService = new HrtiExternalService();
        // 查询人才对应的标签主对象
        DynamicObject mainObj = externalService.queryTalaLabelMainObjId(employeeId);
        if (mainObj == null) {
            return Collections.emptyList();
        }

        // 调用标签服务，查询标签结果
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", TALENT_LABEL_SCENE_ID);
        // The label service is keyed by the scene id and the main object's id, not by the employee
        // id.
        paramMap.put("id", mainObj.getLong("id"));
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId", new Object[]{paramMap});
        // Any answer other than a non-empty map with responseCode "200" is treated as no current
        // selection.
        if (CollectionUtils.isEmpty(resultMap) || !"200".equals(resultMap.get("responseCode"))) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) resultMap.get("resultList");
        if (CollectionUtils.isEmpty(resultList)) {
            return Collections.emptyList();
        }
        Set<String> selectedIds = new HashSet<>();
        for (Map<String, Object> item : resultList) {
            List<Map<String, Object>> labels = (List<Map<String, Object>>) item.get("labels");
            if (CollectionUtils.isEmpty(labels)) {
                continue;
            }
            for (Map<String, Object> labelItem : labels) {
                String from = (String) labelItem.get("from");
                // Values whose source is rule are left out, case-insensitively, so only manually
                // applied values come back as preselected in the dialog.
                if ("rule".equalsIgnoreCase(from)) {
                    continue;
                }
                Object labelValueId = labelItem.get("labelValueId");
                if (labelValueId != null) {
                    selectedIds.add(String.valueOf(labelValueId));
                }
            }
        }
        // The set drops value ids repeated across result items. The returned list therefore has no
        // defined order.
        return new ArrayList<>(selectedIds);
    }


    // ═══════════════════════════════════════════════════════════
    // 3. 打标：保存（新增）或删除
    // ═══════════════════════════════════════════════════════════

    /**
     * 根据勾选状态自动计算新增和删除的标签，并执行相应操作
     *
     * @param employeeId      人才 ID
     * @param originalIds     原始已选的标签 ID 集合（快照）
     * @param currentIds      当前勾选的标签 ID 集合（用户最终状态）
     * @param metaMapJson     元数据映射 JSON
     */
    public void applyLabelChanges(long employeeId, Set<String> originalIds, Set<String> currentIds, String metaMapJson) {
        // 计算需要新增的标签：currentIds 有，originalIds 没有
        Set<String> toAdd = new HashSet<>(currentIds);
        // Computes two set differences. For example, original {1,2} and current {2,3} give toAdd
        // {3} and toRemove {1}. Ids present in both sets are never touched.
        toAdd.removeAll(originalIds);

        // 计算需要删除的标签：originalIds 有，currentIds 没有
        Set<String> toRemove = new HashSet<>(originalIds);
        toRemove.removeAll(currentIds);

        // 执行新增
        if (!toAdd.isEmpty()) {
            // Additions run before deletions. Each step looks up the main object again on its own,
            // and neither step reports failure to the caller.
            saveLabels(employeeId, toAdd, metaMapJson);
        }

        // 执行删除
        if (!toRemove.isEmpty()) {
            deleteLabels(employeeId, toRemove);
        }
    }

    /**
     * 保存标签到人才打标记录
     *
     * @param employeeId       人才 ID
     * @param labelValueIds    标签值 IDs
     * @param metaMapJson      元数据映射 JSON
     */
    private void saveLabels(long employeeId, Set<String> labelValueIds, String metaMapJson) {
        HrtiExternalService externalService = new HrtiExternalService();
        DynamicObject mainObj = externalService.queryTalaLabelMainObjId(employeeId);
        if (mainObj == null) {
            return;
        }

        // 解析 metaMapJson
        JSONObject metaRoot = JSONObject.parseObject(metaMapJson);
        // If the JSON parses to null, nothing is saved.
        if (metaRoot == null) {
            return;
        }

        // 按 labelId 分组
        Map<Long, List<String>> groupByLabel = new HashMap<>();
        for (String lvId : labelValueIds) {
            JSONObject meta = metaRoot.getJSONObject(lvId);
            if (meta == null) {
                // Ids with no metadata entry are dropped silently. An example is a value that was
                // not in the last init data.
                continue;
            }
            long labelId = meta.getLongValue("labelId");
            // Grouping by labelId only orders the entries by label. Each value still becomes its
            // own LabelResultEntry below.
            groupByLabel.computeIfAbsent(labelId, k -> new ArrayList<>()).add(lvId);
        }

        // 构建 BaseLabelResult 列表
        List<BaseLabelResult> labelResults = new ArrayList<>();
        // All new entries go into one BaseLabelResult that carries the main object id, so a single
        // service call saves every added value.
        BaseLabelResult result = new BaseLabelResult();
        result.setId(mainObj.getLong("id"));
        Set<LabelResultEntry> entries = new HashSet<>();
        for (Map.Entry<Long, List<String>> entry : groupByLabel.entrySet()) {
            long labelId = entry.getKey();
            for (String lvId : entry.getValue()) {
                JSONObject meta = metaRoot.getJSONObject(lvId);
                String labelValueName = meta != null ? meta.getString("labelValueName") : "";
                LabelResultEntry labelEntry = new LabelResultEntry(
                        labelId, Long.parseLong(lvId), labelValueName, null);
                // Marks the source as "PAGE". querySelectedLabelValueIds counts any source other
                // than rule as manual, so these values show up as preselected next time.
                labelEntry.setFrom("PAGE");
                entries.add(labelEntry);
            }
        }
        result.setLabelResult(entries);
        labelResults.add(result);

        // 调用标签服务保存
        // 加载 hrcs_labelscene 获取 sceneNumber
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_LABEL_SCENE);
        // The save call needs the scene number rather than the id. This load filters only on id
        // and does not check enable.
        DynamicObject sceneDyn = helper.loadOne("number", new QFilter[]{new QFilter("id", QCP.equals, TALENT_LABEL_SCENE_ID)});
        if (sceneDyn == null) {
            return;
        }
        String sceneNumber = sceneDyn.getString("number");
        // The current request user is passed to the service as the creator.
        long creatorId = RequestContext.get().getCurrUserId();
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSLabelService", "batchSaveLabels",
                new Object[]{sceneNumber, creatorId, labelResults, true});
    }

    /**
     * 删除标签记录
     *
     * @param employeeId       人才 ID
     * @param labelValueIds    需要删除的标签值 IDs（勾选状态变更为未选中）
     */
    private void deleteLabels(long employeeId, Set<String> labelValueIds) {
        HrtiExternalService externalService = new HrtiExternalService();
        DynamicObject mainObj = externalService.queryTalaLabelMainObjId(employeeId);
        if (mainObj == null) {
            return;
        }

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", TALENT_LABEL_SCENE_ID);
        paramMap.put("id", mainObj.getLong("id"));

        // Calls queryResults because deletion needs the id of each stored result record, which the
        // item's id field supplies.
        Map<String, Object> queryResult = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSLabelService", "queryResults", new Object[]{paramMap});
        if (CollectionUtils.isEmpty(queryResult) || !"200".equals(queryResult.get("responseCode"))) {
            return;
        }

        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("resultList");
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }

        // ★ 关键：只删除需要移除的标签值对应的记录
        Set<String> toDeleteSet = new HashSet<>(labelValueIds);
        String sceneIdStr = String.valueOf(TALENT_LABEL_SCENE_ID);
        Map<String, List<String>> labelValueToRecordIds = new HashMap<>();
        for (Map<String, Object> item : resultList) {
            Object idObj = item.get("id");
            String recordId = String.valueOf(idObj);
            List<Map<String, Object>> labels = (List<Map<String, Object>>) item.get("labels");
            if (CollectionUtils.isEmpty(labels)) {
                continue;
            }
            for (Map<String, Object> label : labels) {
                Object labelValueId = label.get("labelValueId");
                if (labelValueId != null && toDeleteSet.contains(String.valueOf(labelValueId))) {
                    // Builds a map from value id to record ids. For example, value "7" found in
                    // records 100 and 101 gives {"7": ["100","101"]}. Values outside toDeleteSet
                    // are ignored.
                    labelValueToRecordIds.computeIfAbsent(String.valueOf(labelValueId), k -> new ArrayList<>()).add(recordId);
                }
            }
        }

        // If none of the requested values has a stored record, no delete call is made.
        if (labelValueToRecordIds.isEmpty()) {
            return;
        }

        Map<String, Object> deleteData = new HashMap<>();
        // The payload shape is {deleteData: {sceneId string: {valueId: [recordIds]}}}.
        deleteData.put("deleteData", Collections.singletonMap(sceneIdStr, labelValueToRecordIds));
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSLabelService", "deleteResults", new Object[]{deleteData});
    }

    // ═══════════════════════════════════════════════════════════
    // 4. 查询人才标签
    // ═══════════════════════════════════════════════════════════

    /**
     * 批量查询员工标签数据
     *
     * @param employeeIds 员工ID列表
     * @return Map<employeeId, Map<String, Object>> 标签数据
     */
    public Map<Long, Map<String, Object>> queryEmployeeTagsBatch(List<Long> employeeIds) {
        // The map is sized to the input. Null and empty input both return an empty map before any
        // lookup.
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(employeeIds == null ? 0 : employeeIds.size());
        if (employeeIds == null || employeeIds.isEmpty()) {
            return resultMap;
        }

        HrtiExternalService externalService = new HrtiExternalService();
        // Main objects for all employees come from one batch lookup. Label results then need one
        // remote call per employee that has a main object.
        Map<Long, DynamicObject> mainObjMap = externalService.queryTalaLabelMainObjIdBatch(employeeIds);

        for (Long empId : employeeIds) {
            DynamicObject mainObj = mainObjMap.get(empId);
            // Employees without a main object still get an entry with empty ruleTags and
            // manualTags, so every requested id is present in the result.
            if (mainObj == null) {
                Map<String, Object> empty = new HashMap<>(4);
                empty.put("ruleTags", new ArrayList<>());
                empty.put("manualTags", new ArrayList<>());
                resultMap.put(empId, empty);
                continue;
            }

            Map<String, Object> tagData = queryTagsByMainObjId(mainObj.getLong("id"));
            resultMap.put(empId, tagData);
        }

        return resultMap;
    }

    /**
     * 查询单个员工的标签数据
     *
     * @param employeeId 员工ID
     * @return 标签数据 {ruleTags: [...], manualTags: [...]}
     */
    public Map<String, Object> queryEmployeeTags(long employeeId) {
        Map<Long, Map<String, Object>> batchResult = queryEmployeeTagsBatch(Collections.singletonList(employeeId));
        // getOrDefault is only a fallback, since the batch method puts an entry for every
        // requested id.
        return batchResult.getOrDefault(employeeId, emptyTagData());
    }

    /**
     * 返回空标签数据
     *
     * @return 空的标签数据结构
     */
    private Map<String, Object> emptyTagData() {
        Map<String, Object> data = new HashMap<>(4);
        data.put("ruleTags", new ArrayList<>());
        data.put("manualTags", new ArrayList<>());
        return data;
    }

    /**
     * 根据标签主对象id查询标签
     *
     * @param mainObjId 员工的标签主对象id
     * @return 标签数据 {ruleTags: [...], manualTags: [...]}
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> queryTagsByMainObjId(long mainObjId) {
        Map<String, Object> data = new HashMap<>(4);
        List<Map<String, Object>> ruleTags = new ArrayList<>();
        List<Map<String, Object>> manualTags = new ArrayList<>();

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("sceneId", TALENT_LABEL_SCENE_ID);
        paramMap.put("id", mainObjId);

        // Any exception from the remote call or the casts is logged and swallowed. The method then
        // returns whatever tags were collected before the failure.
        try {
            Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                    "hrcs", "IHRCSLabelService", "getLabelBySceneIdAndBizObjId", new Object[]{paramMap});
            if (CollectionUtils.isEmpty(resultMap) || !"200".equals(resultMap.get("responseCode"))) {
                data.put("ruleTags", ruleTags);
                data.put("manualTags", manualTags);
                return data;
            }
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) resultMap.get("resultList");
            if (CollectionUtils.isEmpty(resultList)) {
                data.put("ruleTags", ruleTags);
                data.put("manualTags", manualTags);
                return data;
            }

            // Labels from all result items are merged into one list before they are split by
            // source.
            List<Map<String, Object>> allLabels = new ArrayList<>();
            for (Map<String, Object> result : resultList) {
                List<Map<String, Object>> labels = (List<Map<String, Object>>) result.get("labels");
                if (!CollectionUtils.isEmpty(labels)) {
                    allLabels.addAll(labels);
                }
            }

            for (Map<String, Object> label : allLabels) {
                String from = (String) label.get("from");
                String type = (String) label.get("type");
                Map<String, Object> tagItem = new HashMap<>(2);
                tagItem.put("id", label.get("labelValueId"));
                // Type "10" labels show their value name. Other types show labelBizValue, or an
                // empty string when that key is absent.
                if ("10".equals(type)) {
                    tagItem.put("name", label.getOrDefault("labelValueName", ""));
                } else {
                    tagItem.put("name", label.getOrDefault("labelBizValue", ""));
                }
                // Only the exact sources "RULE" and "rule" count as rule tags. Any other source,
                // including null, goes to manualTags.
                if ("RULE".equals(from) || "rule".equals(from)) {
                    ruleTags.add(tagItem);
                } else {
                    manualTags.add(tagItem);
                }
            }
        } catch (Exception e) {
            logger.error("LabelDomainService: queryTagsByMainObjId error", e);
        }
        // Both keys are always set, even after an exception.
        data.put("ruleTags", ruleTags);
        data.put("manualTags", manualTags);
        return data;
    }
}
