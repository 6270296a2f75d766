/*
 * Tests HrpiPortraitAppService's portrait sections: education, work, training, languages and
 * skills, patents, projects, qualifications and rewards. Each section reads its hrpi tables for
 * one employee and returns a map holding a list of display maps. Several lists put undated rows
 * first and then the newest. Dates are cut to yyyy or yyyy.MM, and a missing name, level or number
 * becomes an empty string.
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
class HrpiPortraitAppServiceTest {
    private final HrpiPortraitAppService service = new HrpiPortraitAppService();

    @BeforeEach
    void load() {
        // Employee 7 has rows in every table, while employee 8 has only a patent. That makes 8
        // present in the patent batch, while education for 8 is null.
        EntityStore.loadData("{'hrpi_pereduexp':["
                + "{'id':1,'employee':{'id':7},'graduateschool':{'id':1,'name':'Fudan'},'education':{'id':3,'name':'Master'},'major':'Law','admissiondate':'2012-09-01','gradutiondate':'2015-07-01','ishighestdegree':'1'},"
                + "{'id':2,'employee':{'id':7},'graduateschool':{'id':1386848073895945216,'name':'Other'},'schoolrecord':'Night School','education':{'id':2,'name':'Bachelor'},'admissiondate':'2008-09-01'},"
                + "{'id':3,'employee':{'id':7},'graduateschool':{'id':5,'name':'Evening Class'},'ishighestdegree':'0'}],"
                + "'hrpi_empposorgrel':["
                + "{'id':1,'employee':{'id':7},'adminorg':{'id':1,'name':'Sales'},'position':{'id':2,'name':'Head'},'job':{'id':3,'name':'Manager'},'startdate':'2023-03-01','enddate':'2999-12-31','isdeleted':'0'},"
                + "{'id':2,'employee':{'id':7},'adminorg':{'id':1,'name':'Sales'},'position':{'id':4},'job':{'id':5,'name':'Clerk'},'startdate':'2020-01-01','enddate':'2023-02-28','isdeleted':'0'},"
                + "{'id':3,'employee':{'id':7},'adminorg':{'id':1,'name':'Sales'},'startdate':'2019-01-01','isdeleted':'1'}],"
                + "'hrpi_preworkexp':[{'id':1,'employee':{'id':7},'unitname':'Beta','position':'Assistant','startdate':'2015-07-01'}],"
                + "'hrpi_emptrainfile':["
                + "{'id':1,'employee':{'id':7},'name':'Lead','traintype':{'id':1010,'name':'Internal'},'startdate':'2024-04-01'},"
                + "{'id':2,'employee':{'id':7},'name':'Talk','traintype':{'id':1020,'name':'External'},'startdate':'2025-04-01'},"
                + "{'id':3,'employee':{'id':7},'traintype':{'id':1090,'name':'Online'}},"
                + "{'id':4,'employee':{'id':7},'startdate':'2020-01-01'}],"
                + "'hrpi_rsmproskl':[{'id':1,'employee':{'id':7},'name':'CRM','familiarityid':{'id':3,'name':'Proficient'},'createtime':'2024-01-01'},"
                + "{'id':2,'employee':{'id':7},'name':'SQL','createtime':'2025-01-01'}],"
                + "'hrpi_perlgability':[{'id':1,'employee':{'id':7},'language':{'id':1,'name':'English'},'iswork':'1'}],"
                + "'hrpi_rsmpatinv':["
                + "{'id':1,'employee':{'id':7},'patentname':'Shelf','patentcategoryid':{'id':1010,'name':'Invention'},'patentnumber':'CN1','createtime':'2024-05-01'},"
                + "{'id':2,'employee':{'id':7},'patentname':'Cart','patentcategoryid':{'id':1050,'name':'Model'},'createtime':'2025-05-01'},"
                + "{'id':3,'employee':{'id':8},'patentname':'Lamp','patentcategoryid':{'id':1030,'name':'Design'}}],"
                + "'hrpi_empproexp':[{'id':1,'employee':{'id':7},'name':'CRM rollout','role':'Lead','startdate':'2024-01-01','enddate':'2024-08-31'}],"
                + "'hrpi_perocpqual':[{'id':1,'employee':{'id':7},'qualification':{'id':1,'name':'Sales Pro'},'qualevel':{'id':2,'name':'Mid'},'createtime':'2021-06-02'}],"
                + "'hrpi_perpractqual':[{'id':1,'employee':{'id':7},'qualification':{'id':2,'name':'Broker'},'createtime':'2023-06-02'}],"
                + "'hrpi_perrprecord':["
                + "{'id':1,'employee':{'id':7},'type':{'id':1,'name':'Award'},'flag':'1','level':{'id':1,'name':'Company'},'rewarddate':'2024-12-20','content':'Top seller'},"
                + "{'id':2,'employee':{'id':7},'type':{'id':2,'name':'Warning'},'flag':'0','rewarddate':'2021-03-01'},"
                + "{'id':3,'employee':{'id':7},'type':{'id':3,'name':'Note'},'content':'Undated'}]}");
    }

    @Test
    void educationSortsUndatedFirstAndUsesSchoolRecordForOtherSchool() {
        List<Map<String, Object>> edu = (List<Map<String, Object>>) service.queryEduExperience(7L).get("eduList");

        // Row 3 has no admission date and comes first. Fudan, admitted 2012, then precedes Night
        // School, admitted 2008.
        assertEquals(Arrays.asList("Evening Class", "Fudan", "Night School"), Arrays.asList(edu.get(0).get("schoolName"),
                edu.get(1).get("schoolName"), edu.get(2).get("schoolName")));
        assertEquals("Master", edu.get(1).get("degree"));
        // Admission and graduation dates keep only the year.
        assertEquals("2012", edu.get(1).get("startDate"));
        assertEquals("2015", edu.get(1).get("endDate"));
        assertEquals(true, edu.get(1).get("isHighest"));
        assertNull(service.queryEduExperience(8L));
    }

    @Test
    void workExperienceListsPositionsThenPriorEmployers() {
        List<Map<String, Object>> work = (List<Map<String, Object>>) service.queryWorkExperience(7L).get("workList");

        assertEquals(3, work.size());
        // An end date of 2999-12-31 shows as 至今 and marks the row current. Position periods use
        // yyyy.MM with no spaces around the dash.
        assertEquals("2023.03-至今", work.get(0).get("period"));
        assertEquals("Sales-Head", work.get(0).get("position"));
        assertEquals(true, work.get(0).get("isCurrent"));
        assertEquals("2020.01-2023.02", work.get(1).get("period"));
        // Position 4 has no name, so the job name Clerk follows the department. Deleted row 3 is
        // left out.
        assertEquals("Sales-Clerk", work.get(1).get("position"));
        // Prior employers follow the positions. Their period is the start, a spaced dash and an
        // empty end when no end date exists, and the unit name is joined to the position.
        assertEquals("2015.07 - ", work.get(2).get("period"));
        assertEquals("Beta-Assistant", work.get(2).get("position"));
        assertEquals(true, work.get(2).get("isBeforeJoin"));
    }

    @Test
    void trainingMapsTypeCodesAndDropsNamelessUntypedRows() {
        List<Map<String, Object>> list = (List<Map<String, Object>>) service.queryTrainingRecords(7L).get("list");

        // Row 4 has neither a name nor a training type and is dropped. Row 3 has no name but has a
        // type, so it is kept.
        assertEquals(3, list.size());
        // traintype ids 1010, 1020 and 1090 give internal, external and other. The undated row 3
        // comes first, then the 2025 row before the 2024 one.
        assertEquals("other", list.get(0).get("typeCode"));
        assertEquals("", list.get(0).get("name"));
        assertEquals("external", list.get(1).get("typeCode"));
        assertEquals("internal", list.get(2).get("typeCode"));
    }

    @Test
    void languagesAndSkills() {
        Map<String, Object> result = service.queryLangAndSkill(7L);

        List<Map<String, Object>> skills = (List<Map<String, Object>>) result.get("skills");
        // SQL, created 2025, precedes CRM. With no familiarity, its level is empty.
        assertEquals("SQL", skills.get(0).get("name"));
        assertEquals("", skills.get(0).get("level"));
        assertEquals("Proficient", skills.get(1).get("level"));
        List<Map<String, Object>> languages = (List<Map<String, Object>>) result.get("languages");
        assertEquals("English", languages.get(0).get("name"));
        assertEquals(true, languages.get(0).get("isWorkLanguage"));
    }

    @Test
    void patentsOfOneEmployeeAndOfABatch() {
        List<Map<String, Object>> patents = (List<Map<String, Object>>) service.queryPatents(7L).get("patents");

        assertEquals("Cart", patents.get(0).get("name"));
        // Category 1050 is shown as its raw id, while 1010 and 1030 map to invention and design.
        // The missing patent number becomes empty.
        assertEquals("1050", patents.get(0).get("type"));
        assertEquals("", patents.get(0).get("patentNo"));
        assertEquals("invention", patents.get(1).get("type"));
        Map<Long, Map<String, Object>> batch = service.queryPatentsBatch(Arrays.asList(7L, 8L, 9L));
        // Employee 9 has no patents and gets no entry.
        assertEquals(2, batch.size());
        assertEquals("design", ((List<Map<String, Object>>) batch.get(8L).get("patents")).get(0).get("type"));
    }

    @Test
    void projectExperience() {
        Map<String, Object> project = ((List<Map<String, Object>>) service.queryProjectExperience(7L).get("data")).get(0);

        assertEquals("CRM rollout", project.get("name"));
        // Project dates are cut to yyyy.MM.
        assertEquals("2024.01", project.get("startDate"));
        assertEquals("2024.08", project.get("endDate"));
    }

    @Test
    void qualificationsOfBothKindsNewestFirst() {
        List<Map<String, Object>> quals = (List<Map<String, Object>>) service.queryProfessionalQual(7L).get("qualList");

        // Practice and occupational qualifications are merged and sorted newest createtime first,
        // so Broker (2023) leads Sales Pro (2021).
        assertEquals("Broker", quals.get(0).get("name"));
        assertEquals("", quals.get(0).get("detail"));
        assertEquals("Sales Pro", quals.get(1).get("name"));
        // detail is the qualevel name, and it is empty when absent.
        assertEquals("Mid", quals.get(1).get("detail"));
    }

    @Test
    void rewardsAndPunishments() {
        List<Map<String, Object>> records = (List<Map<String, Object>>) service.queryRewardPunishment(7L).get("records");

        // The undated Note comes first and, having no flag, gets an empty type.
        assertEquals("Note", records.get(0).get("name"));
        assertEquals("", records.get(0).get("type"));
        // The name appends the reward year in parentheses. The description joins the level name
        // and the content with a full-width comma.
        assertEquals("Award(2024)", records.get(1).get("name"));
        assertEquals("Company，Top seller", records.get(1).get("description"));
        assertEquals("reward", records.get(1).get("type"));
        // Flag 1 gives reward and flag 0 gives punish. The 2021 warning sorts last.
        assertEquals("punish", records.get(2).get("type"));
    }
}
