/*
 * Covers HrtiExternalService's employee-facing lookups: qualification process records ordered by
 * enable date, job level and grade scheme entries flattened one row per entry, the current
 * employee record used as a label subject, and the hrpi person, contact, position and interview
 * queries. When nothing matches, single-id lookups answer in their own way: null, an empty array
 * or an empty map. Batch lookups leave out ids that have no matching rows.
 */
package kd.hr.hrti.bussiness.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
                + "{'id':9,'iscurrentversion':'1','datastatus':'1'}],"
                + "'hrpi_person':[{'id':30,'name':'Ann'}],'hrpi_pernontsprop':[{'id':31,'person':{'id':30},'birthday':'1990-05-01'}],"
                + "'hrpi_percontact':[{'id':32,'person':{'id':30},'employee':{'id':7},'phone':'123'},{'id':33,'person':{'id':30},'phone':'456'}],"
                + "'hrpi_empentrel':[{'id':34,'employee':{'id':7},'iscurrentdata':'0'},{'id':35,'employee':{'id':7},'iscurrentdata':'1'}],"
                + "'hrpi_empposorgrel':[{'id':36,'person':{'id':30},'employee':{'id':7},'position':{'id':501},'startdate':'2020-01-01','enddate':'2022-12-31','isprimary':'1','iscurrentdata':'0','isdeleted':'0'},"
                + "{'id':37,'person':{'id':30},'employee':{'id':7},'position':{'id':502},'startdate':'2023-01-01','isprimary':'1','iscurrentdata':'1','isdeleted':'0'},"
                + "{'id':38,'person':{'id':30},'employee':{'id':7},'isdeleted':'1'}],"
                + "'tspr_interview':[{'id':39,'candidate':{'id':50},'result':'Pass'},{'id':40,'candidate':{'id':51}}]}");
    }

    @Test
    void qualificationRecordsByEmployeeInDateOrder() {
        DynamicObject[] records = service.queryByEmpIdOrderByMs(7L);
        // Employee 7's records come back in ascending enabledate: the 2022 row with A, then the
        // 2024 row with B.
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(records[0].getString("cerstandtxt"), records[1].getString("cerstandtxt")));
        Map<Long, DynamicObject[]> batch = service.queryByEmpIdsOrderByMs(Arrays.asList(7L, 8L, 9L), "enabledate desc");
        // Employee 9 has no records and gets no map entry, so the map holds only 7 and 8.
        assertEquals(2, batch.size());
        // The caller's order string is applied, so with enabledate desc the 2024 record comes
        // first.
        assertEquals("B", batch.get(7L)[0].getString("cerstandtxt"));
        // For a single employee with no records the result is an empty array, not null.
        assertEquals(0, service.queryByEmpIdOrderByMs(9L).length);
    }

    @Test
    void entriesOfJobLevelAndGradeSchemes() {
        DynamicObject[] levels = service.queryJobLevelScm(70L);
        assertEquals(2, levels.length);
        // Each scheme entry becomes its own row, read through the entryentity. prefix. Entry 72 is
        // returned even though its enable flag is 0.
        assertEquals("Senior", levels[1].getString("entryentity.joblevel_name"));
        assertEquals(102L, levels[1].getLong("entryentity.entryboid"));
        assertEquals("0", levels[1].getString("entryentity.joblevel_enable"));
        // For grade schemes the entry id is read from the bare entryentity key.
        assertEquals(81L, service.queryJobGradeScm(80L)[0].getLong("entryentity"));
    }

    @Test
    void labelMainObjectIsTheCurrentEmployeeRecord() {
        assertEquals(7L, service.queryTalaLabelMainObjId(7L).getLong("id"));
        // Employee 8 is not the current version, so it has no subject, and the batch map omits it.
        assertNull(service.queryTalaLabelMainObjId(8L));
        assertEquals(Collections.singleton(7L), service.queryTalaLabelMainObjIdBatch(Arrays.asList(7L, 8L)).keySet());
    }

    @Test
    void personAndEmployeeLookupsOfTheHrpiServices() {
        assertEquals("Ann", service.getPersonInfo(30L).get("name"));
        // The birthday comes from the hrpi_pernontsprop row linked to person 30.
        assertEquals("1990-05-01", service.queryPersonalInfo(30L).get("birthday"));
        // Both contact rows of person 30 count here. The employee variant below sees only row 32,
        // the one linked to employee 7.
        assertEquals(2, service.listPersonAttachs(30L, "hrpi_percontact").size());
        // Row 32 is person 30's first contact. An unknown person gives an empty map.
        assertEquals("123", service.getPersonContact(30L).get("phone"));
        assertEquals(Collections.emptyMap(), service.getPersonContact(31L));
        // Rows 36 and 37 are both primary and not deleted. Row 37 wins as the only current one.
        assertEquals(37L, service.getPrimaryEmpposorgrel(30L).get("id"));
        assertEquals("1", service.getEmployeeInfo(7L).get("iscurrentversion"));
        assertEquals(35L, service.getEmpentrel(7L).get("id"));
        assertEquals(1, service.listEmployeeAttachs(7L, "hrpi_percontact").size());
    }

    @Test
    void workRecordsAndCandidateInterviews() {
        List<Map<String, Object>> records = service.getPersonCommWorkRecord(7L);
        // Row 38 is deleted and left out. Row 36, which ended 2022-12-31, is listed before row 37.
        assertEquals(2, records.size());
        assertEquals("2022-12-31", records.get(0).get("enddate"));
        List<Map<String, Object>> interviews = service.getCandidateInterviewList(Arrays.asList(50L, 52L));
        // Candidate 52 has no interview and adds nothing.
        assertEquals(1, interviews.size());
        assertEquals("Pass", interviews.get(0).get("result"));
    }
}
