package kd.hr.hrti.bussiness.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityStore;

class HrtiExternalServiceTest {
    private final HrtiExternalService service = new HrtiExternalService();

    @BeforeEach
    void load() {
        EntityStore.loadData("{'hrti_cerprocessrecord':["
                + "{'id':1,'employee':{'id':7},'enabledate':'2024-07-01','cerstandtxt':'B'},{'id':2,'employee':{'id':8},'enabledate':'2023-01-01'},"
                + "{'id':3,'employee':{'id':7},'enabledate':'2022-07-01','cerstandtxt':'A'}],"
                + "'hbjm_joblevelscmhr':[{'id':70,'entryentity':[{'id':71,'joblevel_name':'Junior','joblevel_seq':1,'entryboid':101,'joblevel_enable':'1'},"
                + "{'id':72,'joblevel_name':'Senior','joblevel_seq':2,'entryboid':102,'joblevel_enable':'0'}]}],"
                + "'hbjm_jobgradescmhr':[{'id':80,'entryentity':[{'id':81,'jobgrade_name':'G1','jobgrade_seq':1,'entryboid':201,'jobgrade_enable':'1'}]}],"
                + "'hrpi_employee':[{'id':7,'iscurrentversion':'1','datastatus':'1'},{'id':8,'iscurrentversion':'0','datastatus':'1'},"
                + "{'id':9,'iscurrentversion':'1','datastatus':'1'}]}");
    }

    @Test
    void qualificationRecordsByEmployeeInDateOrder() {
        DynamicObject[] records = service.queryByEmpIdOrderByMs(7L);
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(records[0].getString("cerstandtxt"), records[1].getString("cerstandtxt")));
        Map<Long, DynamicObject[]> batch = service.queryByEmpIdsOrderByMs(Arrays.asList(7L, 8L, 9L), "enabledate desc");
        assertEquals(2, batch.size());
        assertEquals("B", batch.get(7L)[0].getString("cerstandtxt"));
        assertEquals(0, service.queryByEmpIdOrderByMs(9L).length);
    }

    @Test
    void entriesOfJobLevelAndGradeSchemes() {
        DynamicObject[] levels = service.queryJobLevelScm(70L);
        assertEquals(2, levels.length);
        assertEquals("Senior", levels[1].getString("entryentity.joblevel_name"));
        assertEquals(102L, levels[1].getLong("entryentity.entryboid"));
        assertEquals("0", levels[1].getString("entryentity.joblevel_enable"));
        assertEquals(81L, service.queryJobGradeScm(80L)[0].getLong("entryentity"));
    }

    @Test
    void labelMainObjectIsTheCurrentEmployeeRecord() {
        assertEquals(7L, service.queryTalaLabelMainObjId(7L).getLong("id"));
        assertNull(service.queryTalaLabelMainObjId(8L));
        assertEquals(Collections.singleton(7L), service.queryTalaLabelMainObjIdBatch(Arrays.asList(7L, 8L)).keySet());
    }
}
