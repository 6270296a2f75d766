/*
 * Tests LabelPortraitAppService's manual labeling over one label scene. The init data offers value
 * ids of the scene's business labels together with the employee's current manual selection.
 * applyLabelChanges writes a changed selection back, using the metaMapJson taken from the init
 * data. The tag queries then split an employee's label results into rule tags and manual tags.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class LabelPortraitAppServiceTest {
    private final LabelPortraitAppService service = new LabelPortraitAppService();

    @BeforeEach
    void load() {
        EntityStore.loadData(LABELS);
    }

    /**
     * Scene id shared by the scene row and every label result row.
     */
    static final String SCENE = "1868803031756198912";
    /**
     * EmpBaseInfoAppServiceTest edits this text by exact replacement, so employee 7's row must
     * stay exactly as written.
     */
    static final String LABELS = "{'hrpi_employee':[{'id':7,'iscurrentversion':'1','datastatus':'1'},{'id':8,'iscurrentversion':'1','datastatus':'0'}],"
            + "'hrcs_labelscene':[{'id':" + SCENE + ",'number':'talent','enable':'1','entryentity':["
            + "{'id':1,'bizlabel':'1','label':{'id':1,'name':'Potential','type':'10','entryentitylabelvalue':[{'id':11,'labelvalue':'High'},{'id':12,'labelvalue':'Medium'}]}},"
            + "{'id':2,'bizlabel':'0','label':{'id':2,'name':'Risk','type':'10','entryentitylabelvalue':[{'id':21,'labelvalue':'Flight'}]}},"
            + "{'id':3,'bizlabel':'1','label':{'id':3,'name':'Tenure','type':'20','entryentitylabelvalue':[{'id':31,'labelvalue':'Years'}]}}]}],"
            + "'hrcs_labelresult':[{'id':1,'scene':" + SCENE + ",'bizobj':7,'label':4,'labelvalue':41,'labelvaluename':'Top','type':'10','from':'RULE'},"
            + "{'id':2,'scene':" + SCENE + ",'bizobj':7,'label':5,'labelvalue':51,'labelvaluename':'x','labelbizvalue':'12 years','type':'20','from':'rule'},"
            + "{'id':3,'scene':" + SCENE + ",'bizobj':7,'label':1,'labelvalue':12,'labelvaluename':'Medium','type':'10','from':'PAGE'}]}";

    @Test
    void initDataOffersTheSceneBusinessLabelsAndTheManualSelection() {
        Map<String, Object> init = service.getManualLabelingInitData(7L);

        List<Map<String, Object>> labels = (List<Map<String, Object>>) init.get("labels");
        // Value ids come back as strings in scene entry order, each carrying its label's name.
        assertEquals(Arrays.asList("11", "12"), Arrays.asList(labels.get(0).get("id"), labels.get(1).get("id")));
        assertEquals("Potential", labels.get(0).get("labelName"));
        assertEquals(Collections.singletonList("12"), init.get("selectedIds"));
        // Employee 8 has datastatus 0 and gets an empty selection rather than null. A disabled
        // scene gives null for the whole init data.
        assertEquals(Collections.emptyList(), service.getManualLabelingInitData(8L).get("selectedIds"));
        EntityStore.rows("hrcs_labelscene").get(0).put("enable", "0");
        assertNull(service.getManualLabelingInitData(7L));
    }

    @Test
    void appliedChangesShowAsManualTagsAndAsTheSelection() {
        String metaMapJson = (String) service.getManualLabelingInitData(7L).get("metaMapJson");

        // Removes value 12 and adds value 11 for employee 7. The change lands in EntityStore,
        // which @BeforeEach reloads for the next test.
        service.applyLabelChanges(7L, new HashSet<>(Collections.singletonList("12")), new HashSet<>(Collections.singletonList("11")), metaMapJson);

        Map<String, Object> tags = service.queryEmployeeTags(7L);
        List<Map<String, Object>> manual = (List<Map<String, Object>>) tags.get("manualTags");
        assertEquals(1, manual.size());
        // Manual tag ids are Longs, unlike the string ids in the init data.
        assertEquals(11L, manual.get(0).get("id"));
        assertEquals("High", manual.get(0).get("name"));
        List<Map<String, Object>> rule = (List<Map<String, Object>>) tags.get("ruleTags");
        // The type 20 result shows its labelbizvalue, 12 years, instead of its labelvaluename.
        assertEquals(Arrays.asList("Top", "12 years"), Arrays.asList(rule.get(0).get("name"), rule.get(1).get("name")));
        assertEquals(Collections.singletonList("11"), service.getManualLabelingInitData(7L).get("selectedIds"));
        Map<Long, Map<String, Object>> batch = service.queryEmployeeTagsBatch(Arrays.asList(7L, 8L));
        // Employee 8 has no results but still gets an entry, and its ruleTags list is empty.
        assertEquals(Collections.emptyList(), batch.get(8L).get("ruleTags"));
        assertEquals(1, ((List<?>) batch.get(7L).get("manualTags")).size());
    }
}
