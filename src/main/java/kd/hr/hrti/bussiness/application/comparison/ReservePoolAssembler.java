/*
 * Builds the reserve-pool comparison payload. Pool data for all employees comes from one batch
 * call. For each requested ID, in input order, the entries under its 'current' list become
 * name/tag/tagStatus items on a card. Every ID gets a card, with an empty items list when there is
 * no data or no current list. The payload also holds a localized title and a timestamp.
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
 * 储备池方法组装器
 * 从继任画像服务获取储备池信息
 */
public class ReservePoolAssembler extends ComparisonAssemblerBase {

    private final SuccessionPortraitAppService successionService = new SuccessionPortraitAppService();

    public Map<String, Object> buildReservePoolData(List<Long> employeeIds) {
        // 批量获取储备池数据
        Map<Long, Map<String, Object>> batchData = successionService.queryTalentPoolBatch(employeeIds);

        List<Map<String, Object>> cards = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            Map<String, Object> card = new HashMap<>(4);
            card.put("employeeId", String.valueOf(empId));
            List<Map<String, Object>> items = new ArrayList<>();

            Map<String, Object> poolData = batchData.get(empId);

            if (poolData != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> currentList = (List<Map<String, Object>>) poolData.get("current");
                if (currentList != null) {
                    for (Map<String, Object> poolItem : currentList) {
                        Map<String, Object> item = new HashMap<>(4);
                        // getOrDefault substitutes only when the key is absent, so a key mapped to
                        // null stays null in the item.
                        item.put("name", poolItem.getOrDefault("name", "-"));
                        item.put("tag", poolItem.getOrDefault("percentLabel", ""));
                        // tagStatus is mapped from the raw percent value, while tag carries the
                        // label text shown beside it.
                        item.put("tagStatus", mapPoolTagStatus(poolItem.get("percent")));
                        items.add(item);
                    }
                }
            }
            card.put("items", items);
            cards.add(card);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("title", ResManager.loadKDString("储备池", "ReservePoolAssembler_0", "hrmp-hrti-business", new Object[0]));
        result.put("cards", cards);
        result.put("times", System.currentTimeMillis());

        return result;
    }
}
