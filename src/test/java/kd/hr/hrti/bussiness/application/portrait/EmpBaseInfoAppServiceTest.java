/*
 * Builds employee 7's card from LabelPortraitAppServiceTest's label dataset, with extra employee
 * fields and hrpi tables spliced in by string replacement. It checks names, organisation,
 * employment status, highest degree, service years, age, avatar and both tag lists.
 */
package kd.hr.hrti.bussiness.application.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.EntityStore;

@SuppressWarnings("unchecked")
class EmpBaseInfoAppServiceTest {
    @Test
    void cardFieldsHighestDegreeAndTags() {
        // The replacement extends employee 7's row and adds settings, assignment, service length,
        // entry relation, education and position tables. The label scene and results stay as in
        // LABELS.
        EntityStore.loadData(LabelPortraitAppServiceTest.LABELS.replace("{'id':7,'iscurrentversion':'1','datastatus':'1'}",
                "{'id':7,'iscurrentversion':'1','datastatus':'1','isdeleted':'0','assignment':{'id':70},'name':'Ann','enname':'Anna','empnumber':'E7','age':30}],"
                        + "'$settings':{'imageServer':'http://img/'},'hrpi_assignment':[{'id':70,'employee':{'id':7}}],"
                        + "'hrpi_perserlen':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'comserviceyear':3.25,'iscurrentdata':'1'}],"
                        + "'hrpi_empentrel':[{'id':1,'employee':{'id':7},'ishired':true,'istrial':true,'iscurrentdata':'1'}],"
                        + "'hrpi_pereduexp':[{'id':1,'employee':{'id':7},'education':{'id':3,'name':'Master'},'ishighestdegree':'1'}],"
                        + "'hrpi_empposorgrel':[{'id':1,'employee':{'id':7},'assignment':{'id':70},'adminorg':{'id':1,'name':'Sales'},"
                        + "'position':{'id':2,'name':'Head'},'isprimary':'1','iscurrentdata':'1','isdeleted':'0'}"));

        Map<String, Object> card = new EmpBaseInfoAppService().buildEmpBaseInfo(7L);

        assertEquals(Arrays.asList("Ann", "Anna", "E7", "Sales", "Head"), Arrays.asList(card.get("nameCn"), card.get("nameEn"),
                card.get("empNumber"), card.get("departmentName"), card.get("positionName")));
        // A service length of 3.25 shows as 3.3, with one decimal.
        assertEquals(Arrays.asList(2, "Master", "3.3年", "30岁"), Arrays.asList(card.get("employmentStatus"), card.get("highestDegree"),
                card.get("serviceYears"), card.get("age")));
        // With no photo, the avatar is the default image path appended to the imageServer setting.
        assertEquals("http://img/images/pc/emotion/default_person_82_82.png", card.get("avatarUrl"));
        // The two rule-sourced label results become ruleTags, and the PAGE-sourced Medium becomes
        // the manual tag.
        assertEquals(2, ((List<?>) card.get("ruleTags")).size());
        assertEquals("Medium", ((List<Map<String, Object>>) card.get("manualTags")).get(0).get("name"));
        // Employee 9 is not in the data, so no card is built.
        assertNull(new EmpBaseInfoAppService().buildEmpBaseInfo(9L));
    }
}
