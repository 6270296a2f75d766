/*
 * Drives ComparisonDataFacade, which turns employee data into the sections of a side-by-side
 * comparison and into job profiles with a paged list of incumbents. Every test starts from the
 * same in-memory data, with full records for employee 7 and sparse ones for employee 8.
 * prepareEmployeeContext loads a batch of employees, and the section builders answer from it until
 * clearEmployeeContext drops it. An employee outside the prepared batch then comes back with
 * placeholder values, so each test that prepares a context clears it at the end.
 */
package kd.hr.hrti.bussiness.application.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class ComparisonDataFacadeTest {
    /**
     * Sections list people in the order of the ids given, so index 1 is always employee 8 in the
     * assertions below.
     */
    private static final List<Long> ANN_AND_BOB = Arrays.asList(7L, 8L);
    private final ComparisonDataFacade facade = new ComparisonDataFacade();

    @BeforeEach
    void load() {
        // These fields mark a post relation as current and not deleted. Employee 9's relation is
        // flagged deleted and never counts as an incumbent of position 501.
        String current = "'iscurrentdata':'1','isdeleted':'0','posstatus':{'id':1010}";
        // The assessment period is built from the current year, so the performance section finds a
        // result for this year whenever the test runs. $settings supplies the image server that
        // avatar URLs are built on.
        EntityStore.loadData("{'$settings':{'imageServer':'http://img'},"
                + "'hrpi_employee':[{'id':7,'assignment':{'id':70},'name':'Ann','empnumber':'E7','headsculpture':'a/7.png','age':30,"
                + "'gender':{'id':1020,'name':'Female','number':'F'},'folk':{'id':1,'name':'Han','number':'H'},'isdeleted':'0','iscurrentversion':'1','datastatus':'1'},"
                + "{'id':8,'assignment':{'id':80},'name':'Bob','empnumber':'E8','age':40,'gender':{'id':1010,'name':'Male','number':'M'},'isdeleted':'0'}],"
                + "'hrpi_assignment':[{'id':70,'employee':{'id':7}}],'hrpi_perregion':[{'id':1,'employee':{'id':7},'politicalstatus':{'id':1,'name':'Member'}}],"
                + "'hrpi_pereduexp':[{'id':1,'employee':{'id':7},'graduateschool':{'id':1,'name':'Fudan'},'education':{'id':3,'name':'Master'},"
                + "'admissiondate':'2012-09-01','gradutiondate':'2015-07-01','major':'Law','isfulltime':'0','ishighestdegree':'1'}],"
                + "'hrpi_perserlen':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'comserviceyear':5.25,'workyear':0,'iscurrentdata':'1'}],"
                + "'hrpi_empposorgrel':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'adminorg':{'id':1,'name':'Sales'},'position':{'id':501,'name':'Head'},"
                + "'job':{'id':601,'name':'Manager'},'startdate':'2023-03-01','enddate':'2999-12-31','isprimary':'1'," + current + "},"
                + "{'id':2,'employee':{'id':7},'position':{'id':501},'startdate':'2020-01-01'," + current + "},"
                + "{'id':3,'employee':{'id':8},'position':{'id':501},'job':{'id':602},'startdate':'2024-01-01'," + current + "},"
                + "{'id':4,'employee':{'id':9},'position':{'id':501},'startdate':'2025-01-01','iscurrentdata':'1','isdeleted':'1'}],"
                + "'hrpi_empjobrel':[{'id':1,'employee':{'id':7},'job':{'id':601,'name':'Manager'},'jobseq':{'id':1,'name':'Mgmt'},"
                + "'joblevel':{'id':2,'name':'L2'},'jobgrade':{'id':3,'name':'G5'},'startdate':'2023-03-01','iscurrentdata':'1'}],"
                + "'hrpi_perfresult':[{'id':1,'employee':{'id':7},'period':'Y','assessperiod':'" + LocalDate.now().getYear() + "Y','score':90,'assessleveltext':'A'}],"
                + "'hrti_reviewresult':["
                + "{'id':1,'employee':{'id':7},'activityid':1,'activityname':'Act','actfinishdate':'2025-12-01','positionnumber':'2',"
                + "'gridmap_tag':'{\"gridData\":{\"xDimOptions\":[1,2,3,4],\"yDimOptions\":[1,2],\"gridBlocks\":[{\"number\":\"07\",\"customNumber\":\"2\",\"name\":{\"text\":\"Star\"}}]}}'},"
                + "{'id':2,'employee':{'id':7},'activityid':1,'activityname':'Act','actfinishdate':'2025-12-01','positionnumber':'1',"
                + "'gridmap_tag':'{\"gridData\":{\"gridBlocks\":[{\"number\":\"01\",\"customNumber\":\"1\"},{},{},{},{},{}]}}'}],"
                + "'tdcs_reservetalent':[{'id':1,'employee':{'id':7},'talentpool':{'id':1,'name':'Leaders'},'targetcompetency':{'id':1747918152672611328,'name':'Ready'},'inpoolstatus':'10'}],"
                + "'sucp_successor':[{'id':1,'employee':{'id':7},'successorstatus':'10','entryentity':[{'id':1,'targetpos':{'id':9,'name':'Director'},"
                + "'ready':{'id':1822572338814795776,'name':'Two away'},'itemchoosed':'1'}]}],"
                + "'hrpi_empproexp':[{'id':1,'employee':{'id':7},'name':'CRM','role':'Lead','startdate':'2024-01-01'}],"
                + "'hrti_cerprocessrecord':[{'id':1,'employee':{'id':7},'cerstandtxt':'Sales','cerleveltxt':'R2','cerresult':'20','isappeal':'1','appealresult':'10'},"
                + "{'id':2,'employee':{'id':7},'cerstandtxt':'Failed','cerresult':'20','isappeal':'0'}],"
                + "'hrpi_rsmpatinv':[{'id':1,'employee':{'id':8},'patentname':'Lamp'},{'id':2,'employee':{'id':8},'patentname':''}],"
                + "'hbpm_positionhrf7':[{'id':501,'name':'Head','posduty':'Leads','diplomareq':{'id':2,'name':'Bachelor'},'agereq':'30'}],"
                + "'hbjm_jobhr':[{'id':601,'name':'Manager','jobduty':'Manages'}],"
                + "'hrcs_labelresult':[{'id':1,'scene':1868803031756198912,'bizobj':7,'labelvalue':41,'labelvaluename':'Top','type':'10','from':'RULE'},"
                + "{'id':2,'scene':1868803031756198912,'bizobj':7,'labelvalue':42,'labelvaluename':'Mentor','type':'10','from':'PAGE'}]}");
    }

    /**
     * Returns the first map of the list under listKey; nesting two calls walks from a section to a
     * person and on to that person's first entry.
     */
    private static Map<String, Object> first(Map<String, Object> section, String listKey) {
        return ((List<Map<String, Object>>) section.get(listKey)).get(0);
    }

    @Test
    void everySectionOfTheComparisonWithABatchContext() {
        // From here until the clear call at the end, every builder answers from the prepared batch
        // of both employees.
        facade.prepareEmployeeContext(ANN_AND_BOB);

        Map<String, Object> header = facade.buildHeaderTitleData(ANN_AND_BOB);
        // positionDesc joins the admin org name and the position name with a slash, giving
        // Sales/Head. avatarUrl joins the image server setting and the headsculpture path the same
        // way.
        assertEquals("Sales/Head", first(header, "personList").get("positionDesc"));
        assertEquals("http://img/a/7.png", first(header, "personList").get("avatarUrl"));
        Map<String, Object> basic = first(facade.buildBasicInfoData(ANN_AND_BOB), "list");
        // Company age 5.25 prints as 5.2年 and work age 0 prints as "-". The only education record
        // has isfulltime 0, so it fills part-time education and full-time education shows "-".
        assertEquals(Arrays.asList("Female", "Han", "30岁", "Member", "5.2年", "-", "-", "Master"),
                Arrays.asList(basic.get("gender"), basic.get("ethnicity"), basic.get("age"), basic.get("politicalStatus"),
                        basic.get("companyAge"), basic.get("workAge"), basic.get("fullTimeEducation"), basic.get("partTimeEducation")));
        Map<String, Object> education = first(first(facade.buildEducationData(ANN_AND_BOB), "list"), "entries");
        // The date range keeps only the years of admission and graduation.
        assertEquals("2012-2015 Fudan Master", education.get("dateRange") + " " + education.get("schoolName") + " " + education.get("degree"));
        // The start month is printed as yyyy/MM, and the far-future end date is shown as 至今.
        assertEquals("2023/03 ~ 至今", first(first(facade.buildEmpPosOrgRelData(ANN_AND_BOB), "list"), "records").get("dateRange"));
        // Grade G5 and level L2 are joined as grade-level here. The incumbent card on the job
        // profile orders them the other way with a dot.
        assertEquals("G5-L2", first(first(facade.buildRankGradeData(ANN_AND_BOB), "list"), "items").get("gradeLevel"));
        List<Map<String, Object>> years = (List<Map<String, Object>>) first(facade.buildPerformanceData(ANN_AND_BOB), "list").get("yearList");
        // This year's result lands at index 2 of yearList, and the score 90 prints as 90.0.
        assertEquals("90.0", years.get(2).get("score"));
        List<Map<String, Object>> results = (List<Map<String, Object>>) first(facade.buildTalentInventoryData(ANN_AND_BOB), "personList").get("results");
        // Result 1 has four x options and two y options, which gives 2 rows by 4 columns, and its
        // block 07 becomes index 6. Result 2 has no options, and its six blocks give 2 rows by 3
        // columns, with block 01 at index 0.
        assertEquals(Arrays.asList("Star", 6, 2, 4), Arrays.asList(results.get(0).get("resultName"), results.get(0).get("gridIndex"),
                results.get(0).get("gridRows"), results.get(0).get("gridCols")));
        assertEquals(Arrays.asList(0, 2, 3), Arrays.asList(results.get(1).get("gridIndex"), results.get(1).get("gridRows"), results.get(1).get("gridCols")));
        // The reserve pool tag comes out green, while the succession card below shows the
        // readiness name as its tag with status gray.
        assertEquals("green", first(first(facade.buildReservePoolData(ANN_AND_BOB), "cards"), "items").get("tagStatus"));
        Map<String, Object> succession = first(first(facade.buildSuccessionPlanData(ANN_AND_BOB), "cards"), "items");
        assertEquals("Director Two away gray", succession.get("name") + " " + succession.get("tag") + " " + succession.get("tagStatus"));
        // A project without an end date shows nothing after the tilde.
        assertEquals("2024/01 ~ ", first(first(facade.buildProjectExperienceData(ANN_AND_BOB), "list"), "entries").get("dateRange"));
        assertEquals("Sales", first(first(facade.buildQualificationData(ANN_AND_BOB), "personQualificationList"), "qualifications").get("name"));
        List<Map<String, Object>> patents = (List<Map<String, Object>>) facade.buildPatentData(ANN_AND_BOB).get("personPatentList");
        // Employee 8's patent with an empty name is dropped, leaving only Lamp.
        assertEquals(Collections.singletonList("Lamp"), patents.get(1).get("patents"));
        assertEquals("E8", ((List<Map<String, Object>>) facade.buildEmployeeEditData(ANN_AND_BOB).get("employeeList")).get(1).get("empNo"));
        // An empty id list yields a map flagged empty rather than an employee list.
        assertEquals(true, facade.buildEmployeeEditData(new ArrayList<>()).get("empty"));
        facade.clearEmployeeContext();
    }

    @Test
    void talentTagSectionSplitsRuleAndManualTags() {
        // No context is prepared here, so tags are read directly. Employee 7's RULE label goes to
        // ruleTags and the PAGE label goes to manualTags. Employee 8 has no labels and gets an
        // empty list.
        List<Map<String, Object>> people = (List<Map<String, Object>>) facade.buildTalentTagData(ANN_AND_BOB).get("personTagList");

        assertEquals("Top", ((List<Map<String, Object>>) people.get(0).get("ruleTags")).get(0).get("name"));
        assertEquals("Mentor", ((List<Map<String, Object>>) people.get(0).get("manualTags")).get(0).get("name"));
        assertEquals(Collections.emptyList(), people.get(1).get("ruleTags"));
    }

    @Test
    void thePreparedContextAnswersUntilItIsCleared() {
        // Only employee 7 is prepared, so employee 8 gets placeholder values: a "-" gender and an
        // empty name.
        facade.prepareEmployeeContext(Collections.singletonList(7L));
        assertEquals("-", first(facade.buildBasicInfoData(Collections.singletonList(8L)), "list").get("gender"));
        assertEquals("", first(facade.buildHeaderTitleData(Collections.singletonList(8L)), "personList").get("name"));

        // After clearing, employee 8's own data is read again, and the gender is Male.
        facade.clearEmployeeContext();
        assertEquals("Male", first(facade.buildBasicInfoData(Collections.singletonList(8L)), "list").get("gender"));
    }

    @Test
    void jobProfileWithAPageOfIncumbents() {
        // Employee 8, whose relation starts later, comes before employee 7. Employee 7's two
        // relations still give one entry, and deleted employee 9 is left out.
        List<Long> incumbents = facade.queryIncumbentEmpIds("position", 501L);
        assertEquals(Arrays.asList(8L, 7L), incumbents);

        // Page 1 of size 10 is requested. The requirements list the diploma name, the age
        // requirement and "-" for a third one that position 501 does not fill.
        Map<String, Object> profile = facade.buildJobProfileData(facade.loadPosition(501L), "position", incumbents, 1, 10);
        assertEquals("Leads", profile.get("duty"));
        List<Map<String, Object>> requirements = (List<Map<String, Object>>) profile.get("requirements");
        assertEquals(Arrays.asList("Bachelor", "30", "-"), Arrays.asList(requirements.get(0).get("value"), requirements.get(1).get("value"), requirements.get(2).get("value")));
        List<Map<String, Object>> cards = (List<Map<String, Object>>) profile.get("incumbents");
        // Employee 8 has no job relation, so the level shows 无职级 and work age 0 prints as "0".
        // Employee 7's card uses the gender number, level.grade L2.G5, and company age 5.25 shown
        // as 5.3, not the 5.2 of the basic section.
        assertEquals(Arrays.asList("Bob", "M", "无职级", "0"), Arrays.asList(cards.get(0).get("name"), cards.get(0).get("gender"), cards.get(0).get("jobLevel"), cards.get(0).get("workAge")));
        assertEquals(Arrays.asList("F", "L2.G5", "5.3"), Arrays.asList(cards.get(1).get("gender"), cards.get(1).get("jobLevel"), cards.get(1).get("comAge")));
        // By job 601 only employee 7 is an incumbent, because employee 8's relation names job 602.
        assertEquals(Collections.singletonList(7L), facade.queryIncumbentEmpIds("job", 601L));
        assertEquals("Manages", facade.buildJobProfileData(facade.loadJob(601L), "job", Collections.singletonList(7L), 1, 10).get("duty"));
        // An unknown position id loads as null.
        assertNull(facade.loadPosition(0L));
    }

    @Test
    void incumbentPagesAreClampedToTheExistingOnes() {
        // These 23 ids, 101 to 123, have no employee data behind them, so only the paging is
        // exercised.
        List<Long> ids = new ArrayList<>();
        for (long id = 101; id <= 123; id++) {
            ids.add(id);
        }
        // Page 5 of size 10 is clamped to the last page. The total is 23, so there are ceil(23/10)
        // = 3 pages, and page 3 holds ids 121 to 123 as strings.
        Map<String, Object> last = facade.buildJobProfileData(facade.loadPosition(501L), "position", ids, 5, 10);
        assertEquals(Arrays.asList(3, 3, 23), Arrays.asList(last.get("incumbentPage"), last.get("incumbentTotalPage"), last.get("incumbentTotal")));
        List<Map<String, Object>> cards = (List<Map<String, Object>>) last.get("incumbents");
        assertEquals(Arrays.asList("121", "123"), Arrays.asList(cards.get(0).get("employeeId"), cards.get(2).get("employeeId")));
        assertEquals(3, cards.size());
        // Page 0 is raised to page 1, which holds a full 10 cards.
        Map<String, Object> firstPage = facade.buildJobProfileData(facade.loadPosition(501L), "position", ids, 0, 10);
        assertEquals(1, firstPage.get("incumbentPage"));
        assertEquals(10, ((List<?>) firstPage.get("incumbents")).size());
        // With a null job the profile map holds only two entries.
        assertEquals(2, facade.buildJobProfileData(null, "job", ids, 1, 10).size());
    }
}
