/*
 * Tests PerformancePortraitAppService's three-year performance window built from yearly
 * hrpi_perfresult rows. The window ends with the current year when the employee has a yearly
 * result for it, and otherwise with the previous year. A year without a row shows - for score and
 * grade, and the batch call leaves out employees with no results.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class PerformancePortraitAppServiceTest {
    /**
     * Both data and expectations are computed from the clock's current year.
     */
    private static final int YEAR = LocalDate.now().getYear();
    private final PerformancePortraitAppService service = new PerformancePortraitAppService();

    @BeforeEach
    void load() {
        EntityStore.loadData("{'hrpi_perfresult':["
                + row(1, 7, "Y", YEAR, "87.96", "A", "-01-10")
                + row(2, 7, "Y", YEAR - 1, "70", "B", "-01-10")
                + row(3, 7, "Y", YEAR - 1, "75", "C", "-03-10")
                + row(4, 8, "H", YEAR, "99", "S", "-01-10")
                + row(5, 8, "Y", YEAR - 1, "null", "null", "-01-10")
                + row(6, 8, "Y", YEAR - 3, "60", "D", "-01-10") + "]}");
    }

    /**
     * Builds one JSON row. The leading comma joins rows, and the score is unquoted so null becomes
     * a JSON null. The grade is quoted unless it is null.
     */
    private static String row(int id, int employee, String period, int year, String score, String grade, String modified) {
        return (id > 1 ? "," : "") + "{'id':" + id + ",'employee':{'id':" + employee + "},'period':'" + period
                + "','assessperiod':'" + year + "Y','score':" + score + ",'assessleveltext':" + ("null".equals(grade) ? grade : "'" + grade + "'")
                + ",'modifytime':'" + year + modified + "'}";
    }

    @Test
    void windowEndsWithTheCurrentYearWhenItHasAResult() {
        List<Map<String, Object>> list = (List<Map<String, Object>>) service.queryPerformanceEvolution(7L).get("performanceList");

        assertEquals(Arrays.asList(String.valueOf(YEAR - 2), "-", "-"), Arrays.asList(list.get(0).get("year"), list.get(0).get("score"), list.get(0).get("grade")));
        // Employee 7 has two YEAR - 1 rows. The one modified later in the year, score 75 and grade
        // C, is shown, with one decimal.
        assertEquals(Arrays.asList(String.valueOf(YEAR - 1), "75.0", "C"), Arrays.asList(list.get(1).get("year"), list.get(1).get("score"), list.get(1).get("grade")));
        // 87.96 shows as 87.9, so the score is cut to one decimal rather than rounded.
        assertEquals(Arrays.asList(String.valueOf(YEAR), "87.9", "A"), Arrays.asList(list.get(2).get("year"), list.get(2).get("score"), list.get(2).get("grade")));
    }

    @Test
    void windowFallsBackToLastYearAndTheBatchSkipsEmployeesWithoutResults() {
        Map<Long, Map<String, Object>> batch = service.queryPerformanceEvolutionBatch(Arrays.asList(7L, 8L, 9L));

        List<Map<String, Object>> list = (List<Map<String, Object>>) batch.get(8L).get("performanceList");
        // Employee 8's only current-year row has period H, so the window ends at YEAR - 1 and
        // starts at YEAR - 3.
        assertEquals(Arrays.asList(String.valueOf(YEAR - 3), "60.0", "D"), Arrays.asList(list.get(0).get("year"), list.get(0).get("score"), list.get(0).get("grade")));
        // A row whose score and grade are null also shows -.
        assertEquals(Arrays.asList(String.valueOf(YEAR - 1), "-", "-"), Arrays.asList(list.get(2).get("year"), list.get(2).get("score"), list.get(2).get("grade")));
        assertEquals(2, batch.size());
        assertNull(service.queryPerformanceEvolution(9L));
    }
}
