/*
 * Tests ReviewResultApplicationService over talent review results of employees 7 and 8. Each
 * result names an activity and a finish date, holds a grid JSON in gridmap_tag, and has a
 * positionnumber that selects the grid block with that customNumber. The selected block's number
 * and name become gridBlockNo and resultLabel. For example, positionnumber 2 picks block 02,
 * labelled Solid. The tests cover the initial view, the batch form, one activity's detail, and the
 * listing of results up to a date.
 */
package kd.hr.hrti.bussiness.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityStore;

@SuppressWarnings("unchecked")
class ReviewResultApplicationServiceTest {
    /**
     * Three blocks pair customNumber 1, 2 and 3 with number 01, 02 and 03, and block 1 has no
     * name. The outer single quotes make the JSON load as a text field.
     */
    private static final String GRID = "'{\"gridData\":{\"gridBlocks\":[{\"number\":\"01\",\"customNumber\":\"1\"},"
            + "{\"number\":\"02\",\"customNumber\":\"2\",\"name\":{\"text\":\"Solid\"}},{\"number\":\"03\",\"customNumber\":\"3\",\"name\":{\"text\":\"Star\"}}]}}'";
    private final ReviewResultApplicationService service = new ReviewResultApplicationService();

    @BeforeEach
    void load() {
        // Employee 7 has two results of activity 1 at positions 2 and 9 with different finish
        // dates, one of activity 2, and one of activity 3 with neither a date nor a grid. Employee
        // 8 has one result whose grid is an empty object.
        EntityStore.loadData("{'hrti_reviewresult':["
                + "{'id':1,'employee':{'id':7},'activityid':1,'activityname':'Act A','actfinishdate':'2025-12-01','xdimname':'Perf','ydimname':'Pot','positionnumber':'2','gridmap_tag':" + GRID + "},"
                + "{'id':2,'employee':{'id':7},'activityid':1,'activityname':'Act A','actfinishdate':'2025-11-01','positionnumber':'9','gridmap_tag':" + GRID + "},"
                + "{'id':3,'employee':{'id':7},'activityid':2,'activityname':'Act B','actfinishdate':'2024-12-01','positionnumber':'3','gridmap_tag':" + GRID + "},"
                + "{'id':4,'employee':{'id':7},'activityid':3,'activityname':'Act C','positionnumber':'1'},"
                + "{'id':5,'employee':{'id':8},'activityid':4,'activityname':'Act D','actfinishdate':'2025-01-01','positionnumber':'1','gridmap_tag':'{}'}]}");
    }

    @Test
    void initDataListsActivitiesNewestFirstAndExpandsTheNewest() {
        Map<String, Object> data = service.getReviewInitData(7L);

        List<Map<String, Object>> activities = (List<Map<String, Object>>) data.get("activities");
        // There is one entry per activity id, newest finish first, and the undated activity 3
        // comes last. The newest activity becomes the default, and it yields one grid result:
        // block 02, summary "activity name：label", axis names from xdimname and ydimname.
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(activities.get(0).get("id"), activities.get(1).get("id"), activities.get(2).get("id")));
        assertEquals("Act B", activities.get(1).get("name"));
        assertEquals("1", data.get("defaultActivityId"));
        List<Map<String, Object>> grid = (List<Map<String, Object>>) data.get("gridMapResults");
        assertEquals(1, grid.size());
        assertEquals("02", grid.get(0).get("gridBlockNo"));
        assertEquals("Solid", grid.get(0).get("resultLabel"));
        assertEquals("Act A：Solid", grid.get(0).get("summary"));
        assertEquals("Perf", grid.get(0).get("xAxisName"));
        assertEquals("Pot", grid.get(0).get("yAxisName"));

        // The batch has no entry for employee 9, who has no results, and employee 8's empty grid
        // gives an empty gridMapResults list.
        Map<Long, Map<String, Object>> batch = service.getReviewInitDataBatch(Arrays.asList(7L, 8L, 9L));
        assertEquals(2, batch.size());
        assertEquals(0, ((List<?>) batch.get(8L).get("gridMapResults")).size());
        assertNull(service.getReviewInitData(9L));
    }

    @Test
    void detailOfOneActivityAndResultsUpToADate() {
        // The detail of activity 2 expands result 3 at position 3 to block 03, labelled Star.
        List<Map<String, Object>> grid = (List<Map<String, Object>>) service.getReviewActivityDetail(7L, "2").get("gridMapResults");

        assertEquals(1, grid.size());
        assertEquals("03", grid.get(0).get("gridBlockNo"));
        assertEquals("Act B：Star", grid.get(0).get("summary"));
        assertNull(service.getReviewActivityDetail(9L, "1"));
        // Given a cutoff date, only result 3, finished before it, is kept, and the undated result
        // 4 is left out. Given null, all four results of employee 7 are returned.
        DynamicObject[] upTo = service.listReviewResult(7L, EntityStore.parseDate("2025-01-01"));
        assertEquals(1, upTo.length);
        assertEquals(3L, upTo[0].getLong("id"));
        assertEquals(4, service.listReviewResult(7L, null).length);
    }
}
