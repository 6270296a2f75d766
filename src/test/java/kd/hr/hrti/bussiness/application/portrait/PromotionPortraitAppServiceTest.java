/*
 * Checks how PromotionPortraitAppService turns one employee's job records into a
 * promotion-evolution view, first by job level (true) and then by job grade (false). The data
 * gives employee 7 five hrpi_empjobrel rows on two job sequences, plus level and grade catalogues.
 * Each test reads the "tracks" and "nodes" lists of the returned map. Real nodes come first, and
 * after them a future "Target" node for a track whose next catalogue entry exists. An employee
 * with no job records gives null.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class PromotionPortraitAppServiceTest {
    private final PromotionPortraitAppService service = new PromotionPortraitAppService();

    @BeforeEach
    void load() {
        // Both sequences use level scheme 10 and grade scheme 20, the ids that the catalogue rows
        // name in joblevelscm and jobgradescm, so targets for either track are looked for in the
        // same catalogue.
        String seq1 = "'jobseq':{'id':1,'name':'Prof','number':'P'},'joblevelscm':{'id':10},'jobgradescm':{'id':20}";
        String seq2 = "'jobseq':{'id':2,'name':'Mgmt','number':'M'},'joblevelscm':{'id':10},'jobgradescm':{'id':20}";
        // Row 4 has no joblevel or jobgrade and row 5 has no jobseq, and the level test expects
        // only rows 1 to 3 as real nodes. In hbjm_joblevelhr, Chief is listed first and Retired
        // (joblevelseq 3) is disabled, so the expected targets show that the next level follows
        // joblevelseq and skips disabled rows.
        EntityStore.loadData("{'hrpi_empjobrel':["
                + "{'id':1,'employee':{'id':7}," + seq1 + ",'joblevel':{'id':101,'name':'Junior','number':'L1'},'jobgrade':{'id':201,'name':'G1','number':'G1'},'startdate':'2019-01-01','iscurrentdata':'0'},"
                + "{'id':2,'employee':{'id':7}," + seq1 + ",'joblevel':{'id':102,'name':'Senior','number':'L2'},'jobgrade':{'id':202,'name':'G2','number':'G2'},'startdate':'2021-05-01','iscurrentdata':'1'},"
                + "{'id':3,'employee':{'id':7}," + seq2 + ",'joblevel':{'id':103,'name':'Lead','number':'L3'},'jobgrade':{'id':203,'name':'G3','number':'G3'},'startdate':'2023-11-01','iscurrentdata':'1'},"
                + "{'id':4,'employee':{'id':7}," + seq2 + ",'startdate':'2024-01-01','iscurrentdata':'0'},"
                + "{'id':5,'employee':{'id':7},'joblevel':{'id':101},'jobgrade':{'id':201},'startdate':'2018-01-01'}],"
                + "'hbjm_joblevelhr':["
                + "{'id':105,'name':'Chief','number':'L5','joblevelseq':5,'joblevelscm':[{'fbasedataid':{'id':10}}],'iscurrentversion':'1','enable':'1'},"
                + "{'id':101,'name':'Junior','number':'L1','joblevelseq':1,'joblevelscm':[{'fbasedataid':{'id':10}}],'iscurrentversion':'1','enable':'1'},"
                + "{'id':102,'name':'Senior','number':'L2','joblevelseq':2,'joblevelscm':[{'fbasedataid':{'id':10}},{'fbasedataid':{'id':11}}],'iscurrentversion':'1','enable':'1'},"
                + "{'id':104,'name':'Retired','number':'L2b','joblevelseq':3,'joblevelscm':[{'fbasedataid':{'id':10}}],'iscurrentversion':'1','enable':'0'},"
                + "{'id':103,'name':'Lead','number':'L3','joblevelseq':4,'joblevelscm':[{'fbasedataid':{'id':10}}],'iscurrentversion':'1','enable':'1'}],"
                + "'hbjm_jobgradehr':["
                + "{'id':201,'name':'G1','number':'G1','jobgradeseq':1,'jobgradescm':[{'fbasedataid':{'id':20}}],'iscurrentversion':'1','enable':'1'},"
                + "{'id':202,'name':'G2','number':'G2','jobgradeseq':2,'jobgradescm':[{'fbasedataid':{'id':20}}],'iscurrentversion':'1','enable':'1'},"
                + "{'id':203,'name':'Grade 3','number':'G3','jobgradeseq':3,'jobgradescm':[{'fbasedataid':{'id':20}}],'iscurrentversion':'1','enable':'1'}]}");
    }

    @Test
    void levelModeBuildsTracksNodesAndTheNextEnabledLevelAsTarget() {
        Map<String, Object> data = service.queryPromotionEvolution(7L, true);

        List<Map<String, Object>> tracks = (List<Map<String, Object>>) data.get("tracks");
        assertEquals(2, tracks.size());
        // Track ids are the jobseq ids as strings, and labels read "name (number)".
        assertEquals("1", tracks.get(0).get("id"));
        assertEquals("Prof (P)", tracks.get(0).get("label"));
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) data.get("nodes");
        assertEquals(5, nodes.size());
        assertEquals("L1", nodes.get(0).get("rank"));
        // Times give the year and quarter of startdate: May 2021 fits (5 - 1) / 3 + 1 = Q2, and
        // November 2023 gives Q4.
        assertEquals("2019 Q1", nodes.get(0).get("time"));
        assertEquals("2021 Q2", nodes.get(1).get("time"));
        assertEquals(true, nodes.get(1).get("isCurrent"));
        assertEquals("2", nodes.get(2).get("trackId"));
        assertEquals("2023 Q4", nodes.get(2).get("time"));
        assertEquals("4", nodes.get(3).get("id"));
        // Track 1 ends at Senior (joblevelseq 2). Seq 3 belongs to the disabled Retired, so the
        // next enabled level is Lead at seq 4. Its rank joins the catalogue number and name,
        // giving "L3 Lead".
        assertEquals("Target", nodes.get(3).get("title"));
        assertEquals("1", nodes.get(3).get("trackId"));
        assertEquals("L3 Lead", nodes.get(3).get("rank"));
        assertEquals(true, nodes.get(3).get("isFuture"));
        assertEquals("5", nodes.get(4).get("id"));
        // Track 2 ends at Lead (seq 4), so its target is Chief at seq 5, even though Chief is the
        // first catalogue row.
        assertEquals("L5 Chief", nodes.get(4).get("rank"));
        // Employee 8 has no job records.
        assertNull(service.queryPromotionEvolution(8L, true));
    }

    @Test
    void gradeModeGivesNoTargetAboveTheTopGrade() {
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) service.queryPromotionEvolution(7L, false).get("nodes");

        // Three real nodes plus one target. Track 1 moves from G2 to G3, while track 2 already
        // sits at G3, the highest jobgradeseq, so it gets no target.
        assertEquals(4, nodes.size());
        assertEquals("G2", nodes.get(1).get("title"));
        // The target's name comes from the grade catalogue ("Grade 3"), not from the jobgrade name
        // held on the job record ("G3").
        assertEquals("G3 Grade 3", nodes.get(3).get("rank"));
        assertEquals("1", nodes.get(3).get("trackId"));
        assertEquals("4", nodes.get(3).get("id"));
    }
}
