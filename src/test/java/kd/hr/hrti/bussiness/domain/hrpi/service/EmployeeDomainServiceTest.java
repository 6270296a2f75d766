/*
 * Checks EmployeeDomainService, which reads employee records across hrpi entities, either for one
 * employee or keyed by employee id. getCardField merges the employee, assignment, service-length,
 * employment, contact, credential, job, education, position and workplace rows into one flat map
 * for each employee that is not deleted. Some lookups pick the current, primary or highest-degree
 * row, while the queryAll ones also return rows that are not current. Lists come newest first by
 * startdate or admissiondate. An employee without matching rows gets no map entry.
 */
package kd.hr.hrti.bussiness.domain.hrpi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.EntityStore;

class EmployeeDomainServiceTest {
    /**
     * Ann (7) has rows in most entities, while Bob (8) has only a few.
     */
    private static final List<Long> IDS = Arrays.asList(7L, 8L);
    private final EmployeeDomainService service = new EmployeeDomainService();

    @BeforeEach
    void load() {
        // Marks a position row as current and not deleted.
        String current = "'iscurrentdata':'1','isdeleted':'0'";
        EntityStore.loadData("{'hrpi_employee':[{'id':7,'assignment':{'id':70},'name':'Ann','empnumber':'E7','age':30,'gender':{'id':1020,'name':'Female','number':'F'},'isdeleted':'0'},"
                + "{'id':8,'assignment':{'id':80},'name':'Bob','empnumber':'E8','headsculpture':'','isdeleted':'0'},{'id':9,'name':'Gone','isdeleted':'1'}],"
                + "'hrpi_assignment':[{'id':70,'employee':{'id':7},'adminorg':{'id':1,'name':'HQ','number':'HQ'},'isprimary':'1'}],"
                + "'hrpi_perserlen':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'comserviceyear':5.5,'iscurrentdata':'1'}],"
                + "'hrpi_empentrel':[{'id':1,'employee':{'id':7},'laborrelstatus':{'id':1,'name':'Active','number':'A'},'startdate':'2020-01-01','ishired':'1','istrial':'0','iscurrentdata':'1'},"
                + "{'id':2,'employee':{'id':7},'laborrelstatus':{'id':9,'name':'Left'},'iscurrentdata':'0'}],"
                + "'hrpi_percontact':[{'id':1,'employee':{'id':7},'phone':'123'}],"
                + "'hrpi_percre':[{'id':1,'employee':{'id':7},'number':'X1','ismajor':'1'},{'id':2,'employee':{'id':7},'number':'X2','ismajor':'0'}],"
                + "'hrpi_empjobrel':[{'id':1,'employee':{'id':7},'job':{'id':601,'name':'Clerk'},'joblevel':{'id':1,'name':'L1'},'startdate':'2019-01-01','iscurrentdata':'1'},"
                + "{'id':2,'employee':{'id':7},'job':{'id':602,'name':'Lead'},'joblevel':{'id':2,'name':'L2'},'startdate':'2022-01-01','iscurrentdata':'1'},"
                + "{'id':3,'employee':{'id':7},'job':{'id':603},'startdate':'2017-01-01','iscurrentdata':'0'}],"
                + "'hrpi_pereduexp':[{'id':1,'employee':{'id':7},'education':{'id':1,'name':'Bachelor'},'isfulltime':'0','ishighestdegree':'1','admissiondate':'2008-09-01'},"
                + "{'id':2,'employee':{'id':7},'education':{'id':2,'name':'Master'},'isfulltime':'1','ishighestdegree':'1','admissiondate':'2012-09-01'},"
                + "{'id':3,'employee':{'id':8},'education':{'id':1,'name':'Bachelor'},'ishighestdegree':'0','admissiondate':'2010-09-01'}],"
                + "'hrpi_empposorgrel':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'adminorg':{'id':2,'name':'Sales','number':'S'},'position':{'id':501,'name':'Head'},"
                + "'job':{'id':602,'name':'Lead'},'workplace':{'id':91,'name':'Shanghai'},'startdate':'2022-01-01','posstatus':{'id':1010},'isprimary':'1'," + current + "},"
                + "{'id':2,'employee':{'id':8},'position':{'id':501},'job':{'id':601},'startdate':'2024-01-01','posstatus':{'id':1020},'isprimary':'1'," + current + "},"
                + "{'id':3,'employee':{'id':7},'position':{'id':500},'startdate':'2018-01-01','posstatus':{'id':1010},'iscurrentdata':'0','isdeleted':'0'}],"
                + "'hbss_workplace':[{'id':91,'name':'Shanghai','number':'SH','country':{'id':86,'name':'China','number':'CN'}}],"
                + "'hrpi_perregion':[{'id':1,'employee':{'id':8},'politicalstatus':{'id':1,'name':'Member'}}],"
                + "'hrpi_empproexp':[{'id':1,'employee':{'id':7},'name':'Old','startdate':'2020-01-01'},{'id':2,'employee':{'id':7},'name':'New','startdate':'2024-01-01'}]}");
    }

    @Test
    void cardFieldsMergeEveryRecordOfTheEmployee() {
        // Employee 9 has isdeleted "1", so the map holds only 7 and 8.
        Map<Long, Map<String, Object>> cards = service.getCardField(Arrays.asList(7L, 8L, 9L));

        assertEquals(2, cards.size());
        Map<String, Object> ann = cards.get(7L);
        // gender gives its name, and gender_id and gender_number come from the same reference.
        assertEquals(Arrays.asList("Ann", "E7", 30, "Female", 1020L, "F"), Arrays.asList(ann.get("name"), ann.get("number"), ann.get("age"),
                ann.get("gender"), ann.get("gender_id"), ann.get("gender_number")));
        // These come from the current hrpi_empentrel row, since the "Left" row is not current, and
        // from the ismajor credential X1.
        assertEquals(Arrays.asList("Active", true, false, "123", "X1"), Arrays.asList(ann.get("laborrelstatus"), ann.get("ishired"), ann.get("istrial"),
                ann.get("phone"), ann.get("identitynumber")));
        // L2 comes from the 2022 job row, the later of two current ones. Education is Master, the
        // full-time one of two highest-degree rows. affiliateadminorg comes through assignment 70,
        // and comserviceyear stays a BigDecimal.
        assertEquals(Arrays.asList("L2", "Master", true, "HQ", new BigDecimal("5.5")), Arrays.asList(ann.get("joblevel"), ann.get("education"),
                ann.get("isfulltime"), ann.get("affiliateadminorg"), ann.get("comserviceyear")));
        // adminorg (Sales) comes from the position row and differs from the assignment's HQ.
        // location and its country come through workplace 91 in hbss_workplace.
        assertEquals(Arrays.asList("Sales", "Head", "Lead", "Shanghai", "China", 86L), Arrays.asList(ann.get("adminorg"), ann.get("position"),
                ann.get("job"), ann.get("location"), ann.get("location_country"), ann.get("location_country_id")));
        assertEquals("2022-01-01", ann.get("startdate"));
        // Bob's empty headsculpture becomes the default image path, here with no server prefix.
        assertEquals("images/pc/emotion/default_person_82_82.png", cards.get(8L).get("headsculpture"));
        // Bob's position row has no adminorg, and no key is written for it.
        assertFalse(cards.get(8L).containsKey("adminorg"));
        // A list holding only deleted employees gives an empty map.
        assertEquals(0, service.getCardField(Collections.singletonList(9L)).size());
    }

    @Test
    void recordLookupsOfOneEmployee() {
        // A plain query on any named entity, with a field list and a filter, here on employee 7.
        assertEquals("123", service.listPersonAttachs("hrpi_percontact", "id,phone", new QFilter("employee", "=", 7L))[0].getString("phone"));
        assertEquals(1L, service.getEmpentrel(7L).getLong("id"));
        // Bob has no hrpi_empentrel row.
        assertNull(service.getEmpentrel(8L));
        DynamicObject[] posRels = service.queryAllEmpPosOrgRel(7L);
        // Both of Ann's position rows come back, including the 2018 row that is not current, and
        // the 2022 row comes first.
        assertEquals(2, posRels.length);
        assertEquals("Head", posRels[0].getString("position.name"));
        // All three job rows come back, including the one that is not current.
        assertEquals(3, service.queryAllEmpJobRel(7L).length);
        // Both employees hold position 501 on current rows. Bob, who started in 2024, comes before
        // Ann, who started in 2022.
        assertEquals(Arrays.asList(8L, 7L), service.queryEmpIdsByPositionId(501L));
        assertEquals(Collections.singletonList(7L), service.queryEmpIdsByJobId(602L));
        // No row has position 0, so the list is empty.
        assertEquals(0, service.queryEmpIdsByPositionId(0L).size());
    }

    @Test
    void recordLookupsKeyedByEmployee() {
        // The second argument is null. Only Ann has employment-relation and contact rows.
        assertEquals(Collections.singleton(7L), service.queryEmpEntRelMap(IDS, null).keySet());
        assertEquals(Collections.singleton(7L), service.queryPerContactsMap(IDS, null).keySet());
        assertEquals("X1", service.queryPrimaryPerCreMap(IDS, null).get(7L).getString("number"));
        // Bob's only education row is not marked as a highest degree.
        assertEquals(Collections.singleton(7L), service.queryHighestDegree(IDS, null).keySet());
        // Ann's two highest-degree rows are split by isfulltime.
        Map<Boolean, DynamicObject> degrees = service.queryHighestDegreeMapSplitByFullTime(IDS).get(7L);
        assertEquals("Master", degrees.get(true).getString("education.name"));
        assertEquals("Bachelor", degrees.get(false).getString("education.name"));
        // Ann's two current job rows. Her row that is not current and Bob, who has no job rows,
        // add nothing.
        assertEquals(2, service.getEmpJobRelCurrentByEmpIds(IDS, "employee,job").length);
        // The one row per person is the latest current one, job 602 from 2022.
        assertEquals(602L, service.getEmpJobRelGroupByPersonId(IDS).get(7L).getLong("job.id"));
        List<DynamicObject> jobRels = service.getEmpJobRelListGroupByPersonId(IDS).get(7L);
        assertEquals(Arrays.asList(602L, 601L), Arrays.asList(jobRels.get(0).getLong("job.id"), jobRels.get(1).getLong("job.id")));
        assertEquals("Member", service.queryPerRegionMap(IDS).get(8L).getString("politicalstatus.name"));
        // The 2012 admission comes before the 2008 one.
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(service.queryAllEduExp(IDS).get(7L).get(0).getLong("id"), service.queryAllEduExp(IDS).get(7L).get(1).getLong("id")));
        assertEquals(2, service.queryAllEmpPosOrgRelByEmpIds(IDS).get(7L).size());
        assertNull(service.queryAllEmpPosOrgRelByEmpIds(IDS).get(8L));
        // "New" (2024) comes before "Old" (2020).
        assertEquals("New", service.queryAllEmpProExp(IDS).get(7L).get(0).getString("name"));
    }
}
