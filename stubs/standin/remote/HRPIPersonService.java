/*
 * Stand-in of the hrpi app's IHRPIPersonService (natural persons), working on the in-memory store:
 * the person's hrpi_person row, its base information in hrpi_pernontsprop, the rows of any entity
 * whose "person" field points at it, and its current primary hrpi_empposorgrel row (isprimary and
 * iscurrentdata "1").
 */
package standin.remote;

import java.util.List;
import java.util.Map;

import standin.EntityStore;

public class HRPIPersonService {
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        List<Map<String, Object>> rows = listPersonAttachs(personId, "hrpi_pernontsprop");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Map<String, Object> getPersonInfo(Long personId) {
        List<Map<String, Object>> rows = RemoteServices.rowsWhere("hrpi_person", "id", personId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<Map<String, Object>> listPersonAttachs(Long personId, String entityName) {
        return RemoteServices.rowsWhere(entityName, "person", personId);
    }

    public Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        for (Map<String, Object> row : listPersonAttachs(personId, "hrpi_empposorgrel")) {
            if (EntityStore.compare(row.get("isprimary"), "1") == 0 && EntityStore.compare(row.get("iscurrentdata"), "1") == 0) {
                return row;
            }
        }
        return null;
    }
}
