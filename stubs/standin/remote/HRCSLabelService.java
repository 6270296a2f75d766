/*
 * Stand-in of the hrcs app's IHRCSLabelService (labels given to business objects), working on the
 * in-memory store. Its own entity hrcs_labelresult holds one row per label value given:
 * {id, scene, bizobj, label, labelvalue, labelvaluename, labelbizvalue, type, from, creator}, where
 * scene is a label scene id, bizobj the labelled object's id and from the source ("RULE", "PAGE").
 * The data file can seed it, e.g. with rule tags. Saved values take their label's type from the
 * scene's configuration (hrcs_labelscene). The flag of batchSaveLabels is not used here.
 */
package standin.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.label.BaseLabelResult;
import kd.hr.hbp.common.model.label.LabelResultEntry;
import standin.EntityStore;

public class HRCSLabelService {
    private static final String RESULT_ENTITY = "hrcs_labelresult";

    public Map<String, Object> getLabelBySceneIdAndBizObjId(Map<String, Object> params) {
        return queryResults(params);
    }

    /** One result item per stored row of the scene and object: {id, labels: [one label]}. */
    public Map<String, Object> queryResults(Map<String, Object> params) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> row : RemoteServices.rowsWhere(RESULT_ENTITY, "bizobj", params.get("id"))) {
            if (EntityStore.compare(row.get("scene"), params.get("sceneId")) != 0) {
                continue;
            }
            Map<String, Object> label = new HashMap<>();
            label.put("labelId", row.get("label"));
            label.put("labelValueId", row.get("labelvalue"));
            label.put("labelValueName", row.get("labelvaluename"));
            label.put("labelBizValue", row.get("labelbizvalue"));
            label.put("type", row.get("type"));
            label.put("from", row.get("from"));
            List<Map<String, Object>> labels = new ArrayList<>();
            labels.add(label);
            Map<String, Object> item = new HashMap<>();
            item.put("id", row.get("id"));
            item.put("labels", labels);
            resultList.add(item);
        }
        return answer(resultList);
    }

    public Map<String, Object> batchSaveLabels(String sceneNumber, Long creatorId, List<BaseLabelResult> labelResults, Boolean flag) {
        DynamicObjectCollection scenes = EntityStore.query("hrcs_labelscene", "id",
                new QFilter[]{new QFilter("number", "=", sceneNumber)}, null);
        if (scenes.isEmpty()) {
            throw new IllegalArgumentException("No label scene numbered " + sceneNumber);
        }
        Object sceneId = scenes.get(0).getPkValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RESULT_ENTITY);
        for (BaseLabelResult result : labelResults) {
            for (LabelResultEntry entry : result.getLabelResult()) {
                boolean given = EntityStore.query(RESULT_ENTITY, "id", new QFilter[]{new QFilter("scene", "=", sceneId),
                        new QFilter("bizobj", "=", result.getId()), new QFilter("labelvalue", "=", entry.getLabelValueId())}, null).size() > 0;
                if (given) {
                    continue;
                }
                DynamicObject row = helper.generateEmptyDynamicObject();
                row.set("scene", sceneId);
                row.set("bizobj", result.getId());
                row.set("label", entry.getLabelId());
                row.set("labelvalue", entry.getLabelValueId());
                row.set("labelvaluename", entry.getLabelValueName());
                row.set("labelbizvalue", entry.getLabelBizValue());
                row.set("type", labelType(sceneId, entry.getLabelId()));
                row.set("from", entry.getFrom());
                row.set("creator", creatorId);
                helper.saveOne(row);
            }
        }
        return answer(null);
    }

    /** deleteData is {sceneId: {labelValueId: [result row ids]}}. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> deleteResults(Map<String, Object> params) {
        Map<String, Object> byScene = (Map<String, Object>) params.get("deleteData");
        byScene.forEach((sceneId, byValue) -> ((Map<String, Object>) byValue).forEach((valueId, rowIds) ->
                EntityStore.delete(RESULT_ENTITY, new QFilter[]{new QFilter("scene", "=", sceneId),
                        new QFilter("labelvalue", "=", valueId), new QFilter("id", "in", rowIds)})));
        return answer(null);
    }

    private String labelType(Object sceneId, Long labelId) {
        DynamicObjectCollection types = EntityStore.query("hrcs_labelscene", "entryentity.label.type",
                new QFilter[]{new QFilter("id", "=", sceneId), new QFilter("entryentity.label.id", "=", labelId)}, null);
        return types.isEmpty() ? null : types.get(0).getString("entryentity.label.type");
    }

    private Map<String, Object> answer(List<Map<String, Object>> resultList) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("responseCode", "200");
        if (resultList != null) {
            answer.put("resultList", resultList);
        }
        return answer;
    }
}
