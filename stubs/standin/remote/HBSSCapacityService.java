/*
 * Stand-in of the hbss app's IHBSSCapacityService (capacity items), working on the in-memory store:
 * an hbss_capacityitem row with its "enable" flag as "1" or "0" and its ranks, the "rankentry" rows
 * (id, name), given as rankList of {rankId, rankName}; an item without "rankentry" has no rankList.
 */
package standin.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.EntityStore;

public class HBSSCapacityService {
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryCapacityItem(Long itemId) {
        List<Map<String, Object>> rows = RemoteServices.rowsWhere("hbss_capacityitem", "id", itemId);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> item = rows.get(0);
        item.put("enable", EntityStore.compare(item.get("enable"), "1") == 0 ? "1" : "0");
        if (item.get("rankentry") instanceof List) {
            List<Map<String, Object>> rankList = new ArrayList<>();
            for (Map<String, Object> rank : (List<Map<String, Object>>) item.get("rankentry")) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("rankId", rank.get("id"));
                entry.put("rankName", rank.get("name"));
                rankList.add(entry);
            }
            item.put("rankList", rankList);
        }
        return item;
    }
}
