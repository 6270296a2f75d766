/*
 * Checks how CapacityApplicationService records expected ranks and rank results. The first call
 * for an employee and a capacity item creates a record, and a later call changes the rank on that
 * same record. The two kinds never write into each other. The data holds employee 7 with business
 * status 1 and employee 8 with status 0. Item 51 is enabled with ranks 511 and 512, item 52 is
 * disabled, and item 53 has no ranks. Scenario 61 is the one registered scenario.
 */
package kd.hr.hrti.bussiness.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityStore;

class CapacityRankTest {
    private final CapacityApplicationService service = new CapacityApplicationService();

    @BeforeEach
    void load() {
        EntityStore.loadData("{'hrpi_employee':[{'id':7,'businessstatus':'1'},{'id':8,'businessstatus':'0'}],"
                + "'hbss_capacityitem':[{'id':51,'enable':'1','rankentry':[{'id':511},{'id':512}]},{'id':52,'enable':'0','rankentry':[{'id':521}]},{'id':53,'enable':'1'}],"
                + "'hrti_businessscenario':[{'id':61}]}");
    }

    @Test
    void expectedRankIsSavedOnceAndThenUpdated() {
        // The record read back exposes the rank through capitemrank_id and the scenario through
        // the busiscen.id path.
        assertTrue(service.updateCapRankExpect(7L, 51L, 511L, 61L));
        List<DynamicObject> saved = service.getCapRankExpect(7L);
        assertEquals(1, saved.size());
        assertEquals(511L, saved.get(0).getLong("capitemrank_id"));
        assertEquals(61L, saved.get(0).getLong("busiscen.id"));

        // A second call for the same employee and item keeps the primary key and moves only the
        // rank to 512, and the rank result table stays empty.
        assertTrue(service.updateCapRankExpect(7L, 51L, 512L, 61L));
        List<DynamicObject> updated = service.getCapRankExpect(7L);
        assertEquals(1, updated.size());
        assertEquals(saved.get(0).getPkValue(), updated.get(0).getPkValue());
        assertEquals(512L, updated.get(0).getLong("capitemrank"));
        assertEquals(0, service.getCapRankResult(7L).size());
    }

    @Test
    void rankResultIsSavedOnceAndThenUpdated() {
        assertTrue(service.updateCapRankResult(7L, 51L, 512L, 61L));
        assertTrue(service.updateCapRankResult(7L, 51L, 511L, 61L));

        List<DynamicObject> results = service.getCapRankResult(7L);
        assertEquals(1, results.size());
        assertEquals(511L, results.get(0).getLong("capitemrank_id"));
        assertEquals(51L, results.get(0).getLong("capitem_id"));
        assertEquals(0, service.getCapRankExpect(7L).size());
    }

    @Test
    void nothingIsSavedWhenEmployeeItemRankOrScenarioFailsItsCheck() {
        // Each call fails one check: unknown employee 9, employee 8 with status 0, unknown item
        // 59, disabled item 52, item 53 with no ranks, rank 521 of another item, and unknown
        // scenario 69.
        assertFalse(service.updateCapRankExpect(9L, 51L, 511L, 61L));
        assertFalse(service.updateCapRankExpect(8L, 51L, 511L, 61L));
        assertFalse(service.updateCapRankExpect(7L, 59L, 511L, 61L));
        assertFalse(service.updateCapRankExpect(7L, 52L, 521L, 61L));
        assertFalse(service.updateCapRankExpect(7L, 53L, 511L, 61L));
        assertFalse(service.updateCapRankExpect(7L, 51L, 521L, 61L));
        assertFalse(service.updateCapRankResult(7L, 51L, 511L, 69L));
        // A zero sum shows that none of the refused calls wrote a record of either kind.
        assertEquals(0, service.getCapRankExpect(7L).size() + service.getCapRankResult(7L).size() + service.getCapRankExpect(8L).size());
    }
}
