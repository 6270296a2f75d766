/*
 * Runs BizApplicationService's portal lookups against a small EntityStore dataset: form metadata
 * by id, the newest scheme for a number, the scheme that a portrait config's scene condition
 * selects, and which scheme ids may be deleted.
 */
package kd.hr.hrti.bussiness.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

class BizApplicationServiceTest {
    private final BizApplicationService service = new BizApplicationService();

    @BeforeEach
    void load() {
        EntityStore.loadData("{'bos_formmeta':[{'id':'hrti_workbench','number':'hrti_workbench','type':'portal'},{'id':'other','number':'other'}],"
                + "'portal_scheme':[{'id':11,'formnum':'hrti_workbench','number':'view01','createtime':'2025-01-01'},"
                + "{'id':12,'formnum':'hrti_workbench','number':'view01','createtime':'2026-01-01'},{'id':13,'formnum':'other','number':'view01','createtime':'2026-06-01'}],"
                + "'tlmg_portraitconfig':[{'id':1,'scheme':{'id':11},'enable':'1','condition':{'scene':'cadre'}},{'id':2,'scheme':{'id':12},'enable':'1','condition':{}}]}");
    }

    @Test
    void schemeLookups() {
        assertEquals("portal", service.queryFormInfoByFormIds(Arrays.asList("hrti_workbench", "missing"))[0].getString("type"));
        // Schemes 11 and 12 belong to hrti_workbench, and 12 is newer. Scheme 13 is newer still
        // but belongs to form other, so it is not picked.
        assertEquals("12", service.queryNewestSchemeIdByNumber("view01"));
        assertEquals("", service.queryNewestSchemeIdByNumber("view09"));
        assertEquals("11", service.matchSchemeId(Collections.singletonMap("scene", "cadre")).getReturnData());
        // Scene other fails config 1's condition and falls through to config 2, whose condition is
        // empty.
        assertEquals("12", service.matchSchemeId(Collections.singletonMap("scene", "other")).getReturnData());
        EntityStore.rows("tlmg_portraitconfig").get(1).put("enable", "0");
        assertFalse(service.matchSchemeId(Collections.singletonMap("scene", "other")).isSuccess());
        // 11 and 12 are dropped because configs still reference them, including the one disabled
        // above. The string 14 comes back as 14L.
        assertEquals(Arrays.asList(13L, 14L), service.getDeleteSchemeIds(new Object[]{11L, 12L, 13L, "14"}));
    }
}
