/*
 * Checks PortraitBaseServiceHelper, which opens the hrti_workbench form for a talent portrait and
 * deletes portal schemes, called views. Showing a portrait takes the scheme of the enabled
 * tlmg_portraitconfig row whose condition scene matches the parameters. Configuring opens the
 * workbench with the parameters unchanged. The delete helpers remove portal_scheme rows, together
 * with the bos_mainpagecardconfig rows whose mainpagelayout is a removed scheme id. In every
 * delete call here, the scheme with id DEFAULT_VIEW stays.
 */
package kd.hr.hrti.bussiness.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import standin.EntityStore;

class PortraitBaseServiceHelperTest {
    /**
     * Config row 2 names this scheme, and every delete call below keeps it.
     */
    private static final long DEFAULT_VIEW = 1585418459888582656L;

    @BeforeEach
    void load() {
        // Config row 3 is disabled. Scheme 15 has number view02 but a formnum other than
        // hrti_workbench.
        EntityStore.loadData("{'tlmg_portraitconfig':[{'id':1,'scheme':{'id':11},'enable':'1','condition':{'scene':'cadre'}},"
                + "{'id':2,'scheme':{'id':" + DEFAULT_VIEW + "},'enable':'1','condition':{'scene':'talent'}},{'id':3,'scheme':{'id':16},'enable':'0','condition':{}}],"
                + "'portal_scheme':[{'id':" + DEFAULT_VIEW + ",'formnum':'hrti_workbench','number':'view01'},{'id':11,'formnum':'hrti_workbench','number':'view01'},"
                + "{'id':12,'formnum':'hrti_workbench','number':'view01'},{'id':13,'formnum':'hrti_workbench','number':'view01'},"
                + "{'id':14,'formnum':'hrti_workbench','number':'view02'},{'id':15,'formnum':'other','number':'view02'}],"
                + "'bos_mainpagecardconfig':[{'id':1,'mainpagelayout':12},{'id':2,'mainpagelayout':13},{'id':3,'mainpagelayout':14}]}");
    }

    /**
     * Builds the parameters that show and config read: employee 7 and a scene.
     */
    private static Map<String, Object> params(String scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("employee", 7L);
        params.put("scene", scene);
        return params;
    }

    /**
     * Reads back the ids of an entity's rows from EntityStore, in stored order.
     */
    private static List<Long> ids(String entity) {
        return EntityStore.rows(entity).stream().map(row -> ((Number) row.get("id")).longValue()).collect(Collectors.toList());
    }

    @Test
    void showOpensTheWorkbenchWithTheMatchedScheme() {
        HRMServiceResult shown = PortraitBaseServiceHelper.showTalentPortrait(params("cadre"));

        assertTrue(shown.isSuccess());
        FormShowParameter parameter = (FormShowParameter) shown.getReturnData();
        assertEquals("hrti_workbench", parameter.getFormId());
        assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
        assertEquals(OperationStatus.ADDNEW, parameter.getStatus());
        // The scheme id is passed as a string, while employee stays a Long.
        assertEquals("11", parameter.getCustomParams().get("strSchemeId"));
        assertEquals(7L, parameter.getCustomParams().get("employee"));
        // The form opens as ADDNEW while its custom "status" parameter is VIEW.
        assertEquals(OperationStatus.VIEW, parameter.getCustomParams().get("status"));
    }

    @Test
    void showFailsWithoutAMatchingConfigurationOrWithoutParameters() {
        HRMServiceResult unmatched = PortraitBaseServiceHelper.showTalentPortrait(params("other"));
        assertFalse(unmatched.isSuccess());
        // No enabled config row has the scene "other".
        assertTrue(unmatched.getMessage().startsWith("No portrait configuration matches"));
        // An empty parameter map fails with its own message.
        assertEquals("参数不能为空。", PortraitBaseServiceHelper.showTalentPortrait(new HashMap<>()).getMessage());
    }

    @Test
    void configOpensTheWorkbenchWithTheGivenParameters() {
        HRMServiceResult config = PortraitBaseServiceHelper.configTalentPortrait(params("cadre"));

        assertTrue(config.isSuccess());
        assertEquals(params("cadre"), ((FormShowParameter) config.getReturnData()).getCustomParams());
    }

    @Test
    void deletingViewsKeepsTheDefaultAndConfiguredOnes() {
        PortraitBaseServiceHelper.deleteViewSaveOne("view01", "13");
        // Only 12 is deleted. 13 is the view to keep, 11 is named by config row 1, DEFAULT_VIEW
        // stays, and 14 and 15 have number view02.
        assertEquals(Arrays.asList(DEFAULT_VIEW, 11L, 13L, 14L, 15L), ids("portal_scheme"));
        // Card row 1, whose layout is 12, is deleted along with scheme 12.
        assertEquals(Arrays.asList(2L, 3L), ids("bos_mainpagecardconfig"));

        PortraitBaseServiceHelper.deleteViewByIds(new ArrayList<>(Arrays.asList("13", String.valueOf(DEFAULT_VIEW))));
        // 13 is removed, but DEFAULT_VIEW is not.
        assertEquals(Arrays.asList(DEFAULT_VIEW, 11L, 14L, 15L), ids("portal_scheme"));

        PortraitBaseServiceHelper.deleteViewBeforeClose("view02");
        PortraitBaseServiceHelper.deleteViewBeforeClose("view01");
        // view02 removes 14 but not 15, whose formnum differs. view01 then removes 11, even though
        // a config row names it.
        assertEquals(Arrays.asList(DEFAULT_VIEW, 15L), ids("portal_scheme"));
        // The card rows with layouts 13 and 14 are gone as well.
        assertEquals(0, ids("bos_mainpagecardconfig").size());
    }
}
