/*
 * Stand-in of the tdc cloud's tlmg ITLMGPortraitService (portrait configurations), working on the
 * in-memory store. Its own entity tlmg_portraitconfig holds one row per configuration:
 * {id, name, scheme: {id}, enable, condition: {param: value, ...}}. A configuration matches the
 * parameters when it is enabled ("1") and each of its conditions equals the parameter of that name;
 * among matching ones the one with the most conditions wins, so one with no conditions is the
 * fallback.
 */
package standin.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.mservice.HRMServiceResult;
import standin.EntityStore;

public class TLMGPortraitService {
    @SuppressWarnings("unchecked")
    public HRMServiceResult matchPortraitSchemeId(Map<String, Object> params) {
        Map<String, Object> best = null;
        int bestSize = -1;
        for (Map<String, Object> config : RemoteServices.rowsWhere("tlmg_portraitconfig", "enable", "1")) {
            Map<String, Object> condition = (Map<String, Object>) config.getOrDefault("condition", Collections.emptyMap());
            boolean matches = condition.entrySet().stream()
                    .allMatch(entry -> EntityStore.compare(entry.getValue(), params.get(entry.getKey())) == 0);
            if (matches && condition.size() > bestSize) {
                best = config;
                bestSize = condition.size();
            }
        }
        if (best == null) {
            return HRMServiceResult.fail("No portrait configuration matches " + params);
        }
        return HRMServiceResult.success(String.valueOf(EntityStore.toNumber(best.get("scheme"))));
    }

    /** The given scheme ids that a stored configuration uses. */
    public List<String> getPortraitConfigSchemeId(List<String> schemeIds) {
        List<String> used = new ArrayList<>();
        for (String schemeId : schemeIds) {
            if (!RemoteServices.rowsWhere("tlmg_portraitconfig", "scheme", schemeId).isEmpty()) {
                used.add(schemeId);
            }
        }
        return used;
    }
}
