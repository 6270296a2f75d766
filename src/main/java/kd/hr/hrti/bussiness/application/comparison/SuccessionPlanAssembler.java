/*
 * Builds the succession-plan comparison payload. Plan data for all employees is fetched in one
 * batch. Each requested ID, in input order, gets a card whose items are its target positions, each
 * with a readiness tag. Missing plan data or missing targets leave the card's items empty. The
 * payload also holds a localized title and a timestamp.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrti.bussiness.application.portrait.SuccessionPortraitAppService;

/**
 * 继任计划方法组装器
 * 从继任画像服务获取继任目标岗位
 */
public class SuccessionPlanAssembler extends ComparisonAssemblerBase {

    private final SuccessionPortraitAppService successionService = new SuccessionPortraitAppService();

    public Map<String, Object> buildSuccessionPlanData(List<Long> employeeIds) {
        // 批量获取继任计划数据
        Map<Long, Map<String, Object>> batchData = successionService.querySuccessionPlanBatch(employeeIds);

        List<Map<String, Object>> cards = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            Map<String, Object> card = new HashMap<>(4);
            // The ID is stored as a string, the same form the other assemblers use in their
            // payloads.
            card.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> items = new ArrayList<>();

            Map<String, Object> planData = batchData.get(empId);

            if (planData != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> targets = (List<Map<String, Object>>) planData.get("targets");
                if (targets != null) {
                    for (Map<String, Object> target : targets) {
                        Map<String, Object> item = new HashMap<>(4);
                        // Falls back to '-' only when positionName is absent from the target map.
                        item.put("name", target.getOrDefault("positionName", "-"));

                        @SuppressWarnings("unchecked")
                        Map<String, Object> readiness = (Map<String, Object>) target.get("readiness");
                        if (readiness != null) {
                            item.put("tag", readiness.getOrDefault("name", ""));
                            // A readiness map without a code passes '' to mapReadyCodeToTagStatus,
                            // so that mapping decides this case.
                            item.put("tagStatus", mapReadyCodeToTagStatus((String) readiness.getOrDefault("code", "")));
                        } else {
                            // With no readiness at all, the item gets an empty tag and a fixed
                            // gray status, and the mapping is not called.
                            item.put("tag", "");
                            item.put("tagStatus", "gray");
                        }
                        items.add(item);
                    }
                }
            }
            card.put("items", items);
            cards.add(card);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("title", ResManager.loadKDString("继任计划", "SuccessionPlanAssembler_0", "hrmp-hrti-business", new Object[0]));
        result.put("cards", cards);
        result.put("times", System.currentTimeMillis());

        return result;
    }
}
