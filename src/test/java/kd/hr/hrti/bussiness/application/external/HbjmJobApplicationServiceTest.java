/*
 * Exercises HbjmJobApplicationService's queries over the job scheme, sequence, family and class
 * tables. Relation rows are found by scheme id, with an optional second id list that narrows them.
 * Existence checks need the exact id combination. The hr record lookups keep only rows flagged as
 * current. A fresh dataset is loaded before each test.
 */
package kd.hr.hrti.bussiness.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityStore;

class HbjmJobApplicationServiceTest {
    private final HbjmJobApplicationService service = new HbjmJobApplicationService();

    @BeforeEach
    void load() {
        // This is the field set the current-record lookups accept. Rows lacking part of it show
        // which flags each lookup checks.
        String current = "'datastatus':'1','iscurrentversion':'1','status':'C','enable':'1'";
        EntityStore.loadData("{'hbjm_jobseqscm':[{'id':1,'jobscm':{'id':401},'jobseq':{'id':411}},{'id':2,'jobscm':{'id':401},'jobseq':{'id':412}},{'id':3,'jobscm':{'id':402},'jobseq':{'id':413}}],"
                + "'hbjm_jobfamilyscm':[{'id':11,'jobscm':{'id':401},'jobseq':{'id':412},'jobfamily':{'id':421}},{'id':12,'jobscm':{'id':401},'jobseq':{'id':412},'jobfamily':{'id':422}}],"
                + "'hbjm_jobclassscm':[{'id':21,'jobscm':{'id':401},'jobfamily':{'id':421},'jobclass':{'id':431}},{'id':22,'jobscm':{'id':402},'jobfamily':{'id':422},'jobclass':{'id':432}}],"
                + "'hbjm_jobfamilyhr':[{'id':421,'jobseq':{'id':412}," + current + "},{'id':422,'jobseq':{'id':412},'datastatus':'1','iscurrentversion':'0'}],"
                + "'hbjm_jobclasshr':[{'id':431,'jobfamily':{'id':421}," + current + "},{'id':432,'jobfamily':{'id':421},'datastatus':'1','iscurrentversion':'1','status':'A'}],"
                + "'hbjm_jobhr':[{'id':601,'name':'Manager','jobseq':{'id':411},'jobscm':{'id':401}," + current + "},{'id':602,'iscurrentversion':'0','status':'C','enable':'1'}],"
                + "'hbpm_positionhr':[{'id':501,'iscurrentversion':'1'},{'id':502,'iscurrentversion':'0'}]}");
    }

    /**
     * Keeps row order, so the assertions check order as well as membership.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Stream.of(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void relationsOfSchemesToSequencesFamiliesAndClasses() {
        assertEquals(Arrays.asList(1L, 2L), ids(service.getScmAndSeqRelation(Collections.singletonList(401L))));
        assertEquals(Arrays.asList(11L, 12L), ids(service.getSeqAndFamilyRelation(Collections.singletonList(401L))));
        // The second list narrows scheme 401's family relations to family 422, which leaves row
        // 12.
        assertEquals(Arrays.asList(12L), ids(service.getSeqAndFamilyRelation(Collections.singletonList(401L), Collections.singletonList(422L))));
        assertEquals(Arrays.asList(21L, 22L), ids(service.getFamilyAndClassRelation(Arrays.asList(401L, 402L))));
        assertEquals(Arrays.asList(22L), ids(service.getFamilyAndClassRelation(Arrays.asList(401L, 402L), Collections.singletonList(432L))));
        // Relation rows expose referenced ids by dotted path. The job rows below expose jobseq
        // directly as a long instead.
        assertEquals(412L, service.getSeqAndFamilyRelation(Collections.singletonList(401L))[0].getLong("jobseq.id"));
    }

    @Test
    void existenceChecksNeedTheExactCombination() {
        assertTrue(service.scmAndSeqIsExists(401L, 411L));
        // Sequence 411 is linked only to scheme 401, so scheme 402 fails.
        assertFalse(service.scmAndSeqIsExists(402L, 411L));
        assertTrue(service.scmAndFamilyIsExists(401L, 412L, 421L));
        // Family 421 sits under sequence 412, not 411, so this triple does not match.
        assertFalse(service.scmAndFamilyIsExists(401L, 411L, 421L));
        assertTrue(service.scmAndClassIsExists(401L, 421L, 431L));
        assertFalse(service.scmAndClassIsExists(401L, 422L, 431L));
        assertTrue(service.postIsExists(501L));
        // Post 502 exists but is not the current version.
        assertFalse(service.postIsExists(502L));
    }

    @Test
    void currentFamilyClassAndJobRecords() {
        assertEquals(Arrays.asList(421L), ids(service.getFamilyBySeq(Collections.singletonList(412L))));
        // Class 432 has status A and no enable flag, yet it is still returned, so this lookup does
        // not require the status C and enable 1 pair.
        assertEquals(Arrays.asList(431L, 432L), ids(service.getClassByFamily(Collections.singletonList(421L))));
        // The hr data lookup rejects 432, which lacks the status C and enable 1 of the current
        // field set.
        assertEquals(Arrays.asList(431L), ids(service.getClassHrData(Arrays.asList(431L, 432L))));
        DynamicObject[] jobs = service.getJobHrData(Arrays.asList(601L, 602L));
        // Job 602 is not the current version and has no datastatus, so only 601 comes back.
        assertEquals(Arrays.asList(601L), ids(jobs));
        assertEquals(411L, jobs[0].getLong("jobseq"));
        assertEquals("Manager", jobs[0].getString("name"));
    }
}
