/*
 * Stand-in of the tdc cloud's tdcs ITDCSService, working on the in-memory store: the positions an
 * employee held, from the employee's undeleted hrpi_empposorgrel rows, as
 * {id, adminorg, position, job, startdate, enddate}.
 */
package standin.remote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.EntityStore;

public class TDCSService {
    public List<Map<String, Object>> getPersonCommWorkRecord(Long employeeId) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> row : RemoteServices.rowsWhere("hrpi_empposorgrel", "employee", employeeId)) {
            if (EntityStore.compare(row.get("isdeleted"), "1") != 0) {
                Map<String, Object> record = new LinkedHashMap<>();
                for (String field : new String[]{"id", "adminorg", "position", "job", "startdate", "enddate"}) {
                    record.put(field, row.get(field));
                }
                records.add(record);
            }
        }
        return records;
    }
}
