/*
 * Tests CadrePortraitAppService's tenure and examination views for one employee. queryCadreTenure
 * splits tenure rows into current items and history groups, newest first, and formats periods as
 * yyyy.MM ranges. queryExamineRecords merges cadm_examinebill and cadm_expedbill rows into one
 * newest-first list, taking result labels from the $combo table. An employee with no rows gets
 * null from both.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

class CadrePortraitAppServiceTest {
    private final CadrePortraitAppService service = new CadrePortraitAppService();

    @BeforeEach
    void load() {
        // Employee 7's five tenure rows differ in tenurestatus, dates and how much of empposorgrel
        // is filled. The expectations keep rows 1 and 2 as current, row 3 as the only history, and
        // drop rows 4 and 5.
        EntityStore.loadData("{'cadm_tenure':["
                + "{'id':1,'employee':{'id':7},'tenurestatus':'30','realstartdate':'2021-07-01','planenddate':'2024-06-30',"
                + "'empposorgrel':{'id':11,'adminorg':{'id':1,'name':'Sales'},'position':{'id':2,'name':'Head'},'job':{'id':3,'name':'Manager'},'isprimary':'1'}},"
                + "{'id':2,'employee':{'id':7},'tenurestatus':'10','realstartdate':'2023-01-01','empposorgrel':{'id':12,'adminorg':{'id':1,'name':'Sales'},'isprimary':'0'}},"
                + "{'id':3,'employee':{'id':7},'tenurestatus':'40','realstartdate':'2019-03-01','empposorgrel':{'id':13,'adminorg':{'id':4,'name':'R&D'},'isprimary':'1'}},"
                + "{'id':4,'employee':{'id':7},'tenurestatus':'20','realstartdate':'2018-01-01','empposorgrel':{'id':14,'adminorg':{'id':4,'name':'R&D'}}},"
                + "{'id':5,'employee':{'id':7},'tenurestatus':'30','realstartdate':'2017-01-01','empposorgrel':{'id':15}}],"
                + "'cadm_examinebill':["
                + "{'id':1,'employee':{'id':7},'dealtime':'2022-11-15','examineresult':'1','examcomment':'ok','examinestatus':'30','nominatebill':{'id':9,'appointstatus':'2'}},"
                + "{'id':2,'employee':{'id':7},'dealtime':'2023-11-15','examineresult':'1','examinestatus':'30','nominatebill':{'id':10,'appointstatus':'1'}}],"
                + "'cadm_expedbill':[{'id':1,'employee':{'id':7},'handlertime':'2023-07-01','expedresult':'9','expedstatus':'40'}],"
                + "'$combo':{'cadm_examinebill':{'examineresult':{'1':'Qualified'}},'cadm_expedbill':{'expedresult':{'1':'Confirmed'}}}}");
    }

    @Test
    @SuppressWarnings("unchecked")
    void tenureIsSplitIntoCurrentAndHistoryNewestFirst() {
        Map<String, Object> tenure = service.queryCadreTenure(7L);

        List<Map<String, Object>> current = (List<Map<String, Object>>) tenure.get("currentItems");
        assertEquals(2, current.size());
        // Row 2 started 2023-01, has no plan end date, and is the newest; its range ends in 至今.
        // Its isprimary of 0 makes it partTime.
        assertEquals("2023.01 - 至今", current.get(0).get("dateRange"));
        assertEquals("partTime", current.get(0).get("type"));
        assertEquals("2021.07 - 2024.06", current.get(1).get("dateRange"));
        assertEquals("Head", current.get(1).get("positionName"));
        // jobLevelName is taken from the job's name.
        assertEquals("Manager", current.get(1).get("jobLevelName"));
        assertEquals("primary", current.get(1).get("type"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) tenure.get("historyGroups");
        assertEquals(1, history.size());
        // Row 3 has no plan end date, so the history group key is its start month followed by a
        // dash with nothing after it.
        assertEquals("2019.03 - ", history.get(0).get("date"));
        assertEquals("R&D", ((List<Map<String, Object>>) history.get(0).get("items")).get(0).get("deptName"));
        assertNull(service.queryCadreTenure(8L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void examineRecordsShowComboLabelsNewestFirst() {
        List<Map<String, Object>> records = (List<Map<String, Object>>) service.queryExamineRecords(7L).get("records");

        assertEquals(2, records.size());
        // The cadm_expedbill row from 2023-07 is newest. Its unmapped result 9 appears raw in the
        // title, and its missing comment becomes an empty description.
        assertEquals("2023.07", records.get(0).get("date"));
        assertEquals("试用期转正考察-9", records.get(0).get("title"));
        assertEquals("", records.get(0).get("description"));
        // Examine bill 1 gets Qualified from $combo and keeps its comment ok. Examine bill 2 does
        // not appear.
        assertEquals("任命考察-Qualified", records.get(1).get("title"));
        assertEquals("ok", records.get(1).get("description"));
        assertNull(service.queryExamineRecords(8L));
    }
}
