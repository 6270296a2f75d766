/*
 * Checks how QualificationPortraitAppService splits one employee's qualification records into a
 * current list and a history list. Employee 7 has two enabled passed records, one disabled record
 * that passed on appeal, and one enabled failed record. The failed record appears in neither list.
 * Current entries can carry radar data from their assessment form and a nextLevel taken from the
 * rank scheme of their standard. An employee with no records gives null.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class QualificationPortraitAppServiceTest {
    private final QualificationPortraitAppService service = new QualificationPortraitAppService();

    @BeforeEach
    void load() {
        // Record 1 uses form 31 (reviewtype 20, rangehigh 10.0) and record 2 uses form 32
        // (reviewtype 10). Capacity items 61 and 62 sit in different groups. The rank entries of
        // scheme 71 are listed out of rankindex order.
        EntityStore.loadData("{'hrti_cerprocessrecord':["
                + "{'id':1,'employee':{'id':7},'cerstandtxt':'Sales','cerleveltxt':'R2','cerstandid':41,'cerlevelid':52,'enabledate':'2024-07-01','cerresult':'10','isenable':'1','assessform':{'id':31},"
                + "'itemresoentry':[{'id':11,'resoitem':{'id':61,'name':'Comm'},'option':' 3.5 '},{'id':12,'resoitem':{'id':62,'name':'Java'},'option':'2'}]},"
                + "{'id':2,'employee':{'id':7},'cerstandtxt':'Sales','cerleveltxt':'R3','cerstandid':41,'cerlevelid':53,'enabledate':'2023-07-01','cerresult':'10','isenable':'1','assessform':{'id':32},"
                + "'itemresoentry':[{'id':21,'resoitem':{'id':61,'name':'Comm'},'option':'4'}]},"
                + "{'id':3,'employee':{'id':7},'cerstandtxt':'Sales','cerleveltxt':'R1','enabledate':'2020-03-01','disenabledate':'2021-03-01','cerresult':'20','appealresult':'10','isenable':'0'},"
                + "{'id':4,'employee':{'id':7},'cerstandtxt':'Failed','enabledate':'2025-01-01','cerresult':'20','isenable':'1'}],"
                + "'caqm_assessform':[{'id':31,'reviewtype':'20','rangehigh':10.0},{'id':32,'reviewtype':'10'}],"
                + "'hbss_capacityitem':[{'id':61,'group':{'id':1030}},{'id':62,'group':{'id':1010}}],"
                + "'caqm_qualistd':[{'id':41,'rankscheme':{'id':71}}],"
                + "'caqm_qrankscheme':[{'id':71,'qualirankentry':[{'id':53,'rankname':'R3','rankindex':3},{'id':51,'rankname':'R1','rankindex':1},{'id':52,'rankname':'R2','rankindex':2}]}]}");
    }

    @Test
    void passedRecordsSplitIntoCurrentWithRadarAndNextLevelAndHistory() {
        Map<String, Object> data = service.queryQualificationData(7L);

        List<Map<String, Object>> current = (List<Map<String, Object>>) data.get("currentList");
        assertEquals(2, current.size());
        // Current entries are newest first and carry the year and month of enabledate.
        assertEquals("2024-07", current.get(0).get("date"));
        assertEquals(true, current.get(0).get("showRadar"));
        // The rangehigh of form 31, 10.0, comes back as the integer 10.
        assertEquals(10, current.get(0).get("radarMaxValue"));
        List<Map<String, Object>> radar = (List<Map<String, Object>>) current.get(0).get("radarData");
        assertEquals(1, radar.size());
        assertEquals("Comm", radar.get(0).get("label"));
        // Only Comm, whose item is in group 1030, is kept. Its option " 3.5 " is trimmed and
        // parsed to 3.5, while Java, in group 1010, is left out.
        assertEquals(3.5, radar.get(0).get("value"));
        // R2 has rankindex 2 in scheme 71, reached through standard 41, so the next level is R3 at
        // rankindex 3.
        assertEquals("R3", ((Map<String, Object>) current.get(0).get("nextLevel")).get("level"));
        assertEquals(false, current.get(1).get("showRadar"));
        // R3 has the highest rankindex, so no nextLevel key is set.
        assertFalse(current.get(1).containsKey("nextLevel"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) data.get("historyList");
        assertEquals(1, history.size());
        // The range joins the enable and disable months with a full-width tilde. The record is
        // disabled and its cerresult is 20, yet it is listed because appealresult is 10.
        assertEquals("2020-03～2021-03", history.get(0).get("dateRange"));
        assertNull(service.queryQualificationData(8L));
    }
}
