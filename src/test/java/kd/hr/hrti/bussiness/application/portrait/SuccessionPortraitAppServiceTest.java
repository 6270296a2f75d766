/*
 * Checks the succession-plan and talent-pool views of SuccessionPortraitAppService, for one
 * employee and in batch. In sucp_successor, the employee's chosen entries (itemchoosed "1") become
 * targets and an unchosen entry with dates becomes history. Chosen entries of other successors are
 * listed as candidates. Talent-pool rows with inpoolstatus "10" are current, and the row with "20"
 * is history. Batch maps leave out employees with no data, and single queries give null for them.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class SuccessionPortraitAppServiceTest {
    private final SuccessionPortraitAppService service = new SuccessionPortraitAppService();

    @BeforeEach
    void load() {
        String primary = "'assignment':{'id':1,'isprimary':'1','assignmentstatus':'1'},'isprimary':'1','posstatus':{'id':1010},'iscurrentdata':'1','isdeleted':'0'";
        // The imageServer setting prefixes the default avatar path for a candidate without a head
        // picture, as Bob's empty headsculpture shows below.
        EntityStore.loadData("{'$settings':{'imageServer':'http://img'},'sucp_successor':["
                + "{'id':1,'employee':{'id':7,'name':'Ann'},'successorstatus':'10','entryentity':["
                + "{'id':11,'targetpos':{'id':91,'name':'Director','number':'T1'},'ready':{'id':1822571220680459264,'name':'Now'},'itemchoosed':'1'},"
                + "{'id':12,'targetpos':{'id':92,'name':'Lead'},'itemchoosed':'0','effectivetime':'2020-01-01','failuretime':'2021-06-30'}]},"
                + "{'id':2,'employee':{'id':8,'name':'Bob','headsculpture':''},'successorstatus':'10','entryentity':["
                + "{'id':21,'targetpos':{'id':93,'name':'Head'},'ready':{'id':1822572103807942656,'name':'One'},'itemchoosed':'1'}]},"
                + "{'id':3,'employee':{'id':9,'name':'Cat'},'successorstatus':'10','entryentity':[{'id':31,'targetpos':{'id':93},'itemchoosed':'0'}]}],"
                + "'tdcs_sucptarget':[{'id':93,'mulpos':[{'fbasedataid':{'id':501}}],'muljob':[]}],"
                + "'hrpi_empposorgrel':[{'id':1,'employee':{'id':7},'position':{'id':501,'name':'Manager'}," + primary + "},"
                + "{'id':2,'employee':{'id':8},'position':{'id':502,'name':'Rep'}," + primary + "}],"
                + "'tdcs_reservetalent':["
                + "{'id':1,'employee':{'id':7},'talentpool':{'id':1,'name':'Leaders'},'targetcompetency':{'id':1747918265298062336,'name':'Half'},'inpooltime':547,'intopooltype':{'id':1,'name':'Nominated'},'inpoolstatus':'10','intopooldate':'2025-06-01'},"
                + "{'id':2,'employee':{'id':7},'talentpool':{'id':2,'name':'Experts'},'targetcompetency':{'id':5,'name':'Unrated'},'inpooltime':18,'inpoolstatus':'10','intopooldate':'2024-06-01'},"
                + "{'id':3,'employee':{'id':7},'talentpool':{'id':3,'name':'Old'},'inpooltime':0,'intopooltype':{'id':2,'name':'Assessed'},'outofpooltype':{'id':1,'name':'Promoted'},'inpoolstatus':'20','intopooldate':'2021-01-01','outofpooldate':'2022-02-05'},"
                + "{'id':4,'employee':{'id':7},'talentpool':{'id':4,'name':'Draft'},'inpoolstatus':'30','intopooldate':'2026-01-01'}]}");
    }

    @Test
    void successionPlanHasTargetsHistoryAndOtherCandidatesOnTheSameTarget() {
        Map<String, Object> plan = service.querySuccessionPlan(7L);

        List<Map<String, Object>> targets = (List<Map<String, Object>>) plan.get("targets");
        assertEquals(1, targets.size());
        // A target position shows as name(number) with no space. Lead, which has no number, shows
        // only its name in history.
        assertEquals("Director(T1)", targets.get(0).get("positionName"));
        assertEquals("readyNow", ((Map<String, Object>) targets.get(0).get("readiness")).get("code"));
        Map<String, Object> history = ((List<Map<String, Object>>) plan.get("historyList")).get(0);
        assertEquals("Lead", history.get("positionName"));
        // History dates are year.month of effectivetime and failuretime.
        assertEquals("2020.01", history.get("startDate"));
        assertEquals("2021.06", history.get("endDate"));
        // Entry 12 has no ready reference, and that gives the code "other".
        assertEquals("other", ((Map<String, Object>) history.get("readiness")).get("code"));
        List<Map<String, Object>> candidates = (List<Map<String, Object>>) plan.get("candidates");
        // Bob's chosen entry aims at target 93, whose mulpos holds position 501, Ann's current
        // primary position. Cat's entry on target 93 is unchosen and is not listed.
        assertEquals(1, candidates.size());
        // The candidate id is the successor row id (2), not Bob's employee id (8).
        assertEquals("2", candidates.get(0).get("id"));
        assertEquals("Bob", candidates.get(0).get("name"));
        // positionTitle comes from Bob's primary hrpi_empposorgrel row.
        assertEquals("Rep", candidates.get(0).get("positionTitle"));
        assertEquals("http://img/images/pc/emotion/default_person_82_82.png", candidates.get(0).get("avatar"));
        assertEquals("oneJobAway", ((Map<String, Object>) candidates.get(0).get("readiness")).get("code"));

        Map<Long, Map<String, Object>> batch = service.querySuccessionPlanBatch(Arrays.asList(7L, 8L, 10L));
        // Employee 10 has no successor row, so the map has no entry for it.
        assertEquals(2, batch.size());
        // Bob's position 502 is in no target's mulpos, so he has no candidates.
        assertEquals(0, ((List<?>) batch.get(8L).get("candidates")).size());
        assertEquals("Head", ((List<Map<String, Object>>) batch.get(8L).get("targets")).get(0).get("positionName"));
    }

    @Test
    void talentPoolSplitsCurrentAndHistory() {
        Map<String, Object> pool = service.queryTalentPool(7L);

        List<Map<String, Object>> current = (List<Map<String, Object>>) pool.get("current");
        // Only the two rows with inpoolstatus "10" are current. Leaders, which entered on
        // 2025-06-01, comes before Experts, which entered on 2024-06-01.
        assertEquals(2, current.size());
        assertEquals("Leaders", current.get(0).get("name"));
        // percent and percentLabel come from the row's targetcompetency. The competency of Experts
        // gives hideRing instead of a ring.
        assertEquals(50, current.get(0).get("percent"));
        assertEquals("Half", current.get(0).get("percentLabel"));
        // The expected durations fit inpooltime as days over 365, rounded to one decimal and
        // followed by 年: 547 gives 1.5 and 18 gives 0.0.
        assertEquals("1.5年", current.get(0).get("duration"));
        assertEquals("Nominated", current.get(0).get("poolType"));
        assertEquals(true, current.get(1).get("hideRing"));
        assertEquals("0.0年", current.get(1).get("duration"));
        Map<String, Object> history = ((List<Map<String, Object>>) pool.get("history")).get(0);
        assertEquals("2021-01-01", history.get("intoPoolDate"));
        assertEquals("2022-02-05", history.get("outOfPoolDate"));
        assertEquals("Promoted", history.get("outOfPoolType"));
        // An inpooltime of 0 gives "-" rather than a number of years.
        assertEquals("-", history.get("duration"));
        // Only employee 7 has talent-pool rows.
        assertEquals(1, service.queryTalentPoolBatch(Arrays.asList(7L, 8L)).size());
        assertNull(service.queryTalentPool(8L));
    }
}
