/*
 * Stand-in of the hrpi app's IHRPIEmployeeService (employee records), working on the in-memory
 * store: hrpi_employee rows, the employee's current hrpi_empentrel row (iscurrentdata "1"), and
 * the rows of any entity whose "employee" field points at the employee.
 */
package standin.remote;

import java.util.List;
import java.util.Map;

import standin.EntityStore;

public class HRPIEmployeeService {
    public Map<String, Object> getEmployee(Long employeeId) {
        List<Map<String, Object>> rows = RemoteServices.rowsWhere("hrpi_employee", "id", employeeId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Map<String, Object> getEmpentrel(Long employeeId) {
        for (Map<String, Object> row : listEmployeeAttachs(employeeId, "hrpi_empentrel")) {
            if (EntityStore.compare(row.get("iscurrentdata"), "1") == 0) {
                return row;
            }
        }
        return null;
    }

    public List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entityName) {
        return RemoteServices.rowsWhere(entityName, "employee", employeeId);
    }
}
