/*
 * Exercises the capability storage queries of CapacityApplicationService against in-memory data
 * that EntityStore.loadData puts in place before every test. The general storages are filtered by
 * country, admin org and creating org. The professional storages are tied to a job sequence,
 * family, class, job or post. The helpers give each of their storages the id 100 plus the id of
 * its single capacity item. The tests read item sets from the map answer (code, message, data),
 * the 400 messages for bad parameters, and the storage lists returned by the lower-level methods.
 */
package kd.hr.hrti.bussiness.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityStore;

class CapacityApplicationServiceTest {
    private final CapacityApplicationService service = new CapacityApplicationService();

    @BeforeEach
    void load() {
        // Storage 4 has status A instead of C and no creating org, and its item 4 is absent from
        // every expected result. Position 503 is not the current version and is rejected as not
        // found.
        EntityStore.loadData("{'bd_country':[{'id':86}],'haos_adminorghr':[{'id':100}],'bos_org':[{'id':10},{'id':11}],"
                + "'hbjm_jobhr':[{'id':602,'jobseq':{'id':412},'jobfamily':{'id':421},'jobclass':{'id':431},'iscurrentversion':'1','status':'C','enable':'1'}],"
                + "'hbpm_positionhr':[{'id':502,'iscurrentversion':'1'},{'id':503,'iscurrentversion':'0'}],"
                + "'hrti_capacitystorage':["
                + general(1, "1", "[]", "[]", 10) + general(2, "2", "[86]", "[]", 10) + general(3, "1", "[86]", "[100]", 10)
                + general(5, "1", "[]", "[]", 11)
                + professional(10, "1", "[412]", "[]", "[]", "[]", "[]") + professional(11, "1", "[412]", "[421]", "[]", "[]", "[]")
                + professional(12, "1", "[412]", "[421]", "[431]", "[]", "[]") + professional(13, "1", "[412]", "[421]", "[431]", "[602]", "[]")
                + professional(14, "1", "[412]", "[]", "[]", "[603]", "[]") + professional(15, "2", "[]", "[]", "[]", "[]", "[502]")
                + professional(16, "3", "[412]", "[421]", "[]", "[]", "[502]") + professional(17, "3", "[412]", "[]", "[]", "[]", "[504]")
                + "{'id':4,'type':'1','status':'A','enable':'1','country':[],'capacityorg':[],'entryentity':[{'capitem':{'id':4}}]}]}");
    }

    /**
     * Replaces each digit run with a base data reference, so "[86]" becomes
     * [{'fbasedataid':{'id':86}}] and "[]" stays an empty array.
     */
    private static String refs(String ids) {
        return ids.replaceAll("(\\d+)", "{'fbasedataid':{'id':$1}}");
    }

    /**
     * Builds one enabled storage with status C for a general-kind type ("1" or "2") with the id
     * 100 + item and one entry for the item. The trailing comma lets several calls be concatenated
     * inside the JSON array.
     */
    private static String general(int item, String type, String countries, String orgs, int createOrg) {
        return "{'id':" + (100 + item) + ",'type':'" + type + "','status':'C','enable':'1','createorg':{'id':" + createOrg + "},'country':" + refs(countries)
                + ",'capacityorg':" + refs(orgs) + ",'entryentity':[{'capitem':{'id':" + item + "}}]},";
    }

    /**
     * The range argument follows CapacityStorageRangeTypeEnum: 1 for job, 2 for post, 3 for both.
     * The entry list names the item twice, and the expected id lists still hold each item only
     * once.
     */
    private static String professional(int item, String range, String seq, String family, String jobClass, String job, String post) {
        return "{'id':" + (100 + item) + ",'type':'3','rangetype':'" + range + "','status':'C','enable':'1','createorg':{'id':10},'capstorjobseq':" + refs(seq)
                + ",'capstorjobfamily':" + refs(family) + ",'capstorjobclass':" + refs(jobClass) + ",'capjob':" + refs(job)
                + ",'post':" + refs(post) + ",'entryentity':[{'capitem':{'id':" + item + "}},{'capitem':{'id':" + item + "}}]},";
    }

    /**
     * Arguments alternate key, value. Keys must be Strings or the cast throws, and an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    private HashSet<Long> items(Map<String, Object> result) {
        assertEquals(200L, result.get("code"), String.valueOf(result.get("message")));
        return new HashSet<>((List<Long>) result.get("data"));
    }

    /**
     * Expects a 400 answer and hands back its message for comparison.
     */
    private String message(Map<String, Object> params) {
        Map<String, Object> result = service.queryCapacityStorageItem(params);
        assertEquals(400L, result.get("code"));
        return (String) result.get("message");
    }

    @Test
    void itemsOfGeneralAndProfessionalStoragesForAValidatedMap() {
        // Items 1 and 3 are the general ones kept for country 86, org 100 and creating org 10.
        // Item 2 has type 2 and item 5 was created by org 11. Professional items 10–13 follow job
        // 602's sequence 412, family 421 and class 431, 15 follows post 502, and 16 names both.
        // Item 14 names job 603 and item 17 names post 504.
        Map<String, Object> result = service.queryCapacityStorageItem(params("jobId", 602L, "postId", 502L,
                "countryId", 86L, "orgId", 100L, "createOrgId", 10L));

        assertEquals("操作成功", result.get("message"));
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L, 10L, 11L, 12L, 13L, 15L, 16L)), items(result));
        // An empty map still answers, with items 1 and 5: the type-1 general storages that
        // restrict neither country nor org, from either creating org.
        assertEquals(new HashSet<>(Arrays.asList(1L, 5L)), items(service.queryCapacityStorageItem(params())));
    }

    @Test
    void rejectsMissingMapUnknownKeysWrongTypesAndUnknownIds() {
        // In order, the expected rejections are: a null map, a key in the wrong case, a String and
        // an Integer where Longs are expected (reported as orgId,postId), ids absent from the
        // country, admin org, creating org and job data, and the non-current position 503.
        assertEquals("参数不允许为空", message(null));
        assertEquals("以下参数key有误：[jobid]", message(params("jobid", 602L)));
        assertEquals("参数的类型有误如下：orgId,postId。请重新输入。", message(params("orgId", "100", "jobId", 602L, "postId", 502)));
        assertEquals("国家/地区内码不存在，请重新输入。", message(params("countryId", 99L)));
        assertEquals("行政组织内码不存在，请重新输入。", message(params("orgId", 99L)));
        assertEquals("创建组织内码不存在，请重新输入。", message(params("createOrgId", 99L)));
        assertEquals("职位内码不存在", message(params("jobId", 999L)));
        assertEquals("岗位在基础资料中未找到。", message(params("postId", 503L)));
    }

    @Test
    void checksTheJobRelationAndTheSequenceFamilyClassPattern() {
        // A job family alone is refused because none of a sequence, a job or a post is given.
        assertEquals("请满足如下查询条件之一：1.职位序列不为空；2.职位不为空；3.岗位不为空", message(params("jobFamilyId", 421L)));
        // Job 602 carries sequence 412, family 421 and class 431, so any other value given next to
        // it is rejected with the matching message.
        assertEquals("职位对应的职位序列与入参职位序列不匹配", message(params("jobId", 602L, "jobSeqId", 411L)));
        assertEquals("职位对应的职位族与入参职位族不匹配", message(params("jobId", 602L, "jobFamilyId", 420L)));
        assertEquals("职位对应的职位类与入参职位类不匹配", message(params("jobId", 602L, "jobClassId", 430L)));
        // A sequence with a class but no family is refused, and so is a post with a family.
        assertEquals("参数不符合查询专业能力库数据的条件，请重新输入", message(params("jobSeqId", 412L, "jobClassId", 431L)));
        assertEquals("参数不符合查询专业能力库数据的条件，请重新输入", message(params("postId", 502L, "jobFamilyId", 421L)));
        // A full sequence, family and class chain gives the general items 1 and 5 plus
        // professional items 10, 11 and 12. Item 13 also names job 602, and no job is given here.
        assertEquals(new HashSet<>(Arrays.asList(1L, 5L, 10L, 11L, 12L)),
                items(service.queryCapacityStorageItem(params("jobSeqId", 412L, "jobFamilyId", 421L, "jobClassId", 431L))));
    }

    @Test
    void professionalTiersFollowTheGivenSequenceFamilyClassAndJob() {
        // The arguments are sequence, family, class, job, post and a sixth value. Sequence 412
        // alone gives item 10, adding family 421 gives 10 and 11, and 412 with class 431 but no
        // family still gives only 10.
        assertEquals(Arrays.asList(10L), service.queryProfessionalCapacityStorageItemIds(412L, null, null, null, null, null));
        assertEquals(new HashSet<>(Arrays.asList(10L, 11L)),
                new HashSet<>(service.queryProfessionalCapacityStorageItemIds(412L, 421L, null, null, null, null)));
        assertEquals(Arrays.asList(10L), service.queryProfessionalCapacityStorageItemIds(412L, null, 431L, null, null, null));
        // Job 602 alone gives 10–13, through the sequence, family and class it belongs to. Giving
        // 412 and 431 next to job 602 keeps 10 and 13 but drops 11 and 12, which name family 421.
        // Adding post -1 to job 602 empties the list.
        assertEquals(new HashSet<>(Arrays.asList(10L, 11L, 12L, 13L)),
                new HashSet<>(service.queryProfessionalCapacityStorageItemIds(null, null, null, 602L, null, null)));
        assertEquals(new HashSet<>(Arrays.asList(10L, 13L)),
                new HashSet<>(service.queryProfessionalCapacityStorageItemIds(412L, null, 431L, 602L, null, null)));
        assertEquals(new ArrayList<>(), service.queryProfessionalCapacityStorageItemIds(null, null, null, 602L, -1L, null));
    }

    @Test
    void storagesThemselvesForGeneralAndProfessionalQueries() {
        // The result is ordered with the general storages 101 and 105 first, then the professional
        // storages 110 and 111.
        assertEquals(Arrays.asList(101L, 105L, 110L, 111L), ids(service.queryCapacityStorage(params("jobSeqId", 412L, "jobFamilyId", 421L))));
        // By country 86 the result is 102, 101, 105 in that order. Storage 103 appears only once
        // org 100 is also given, as the item set on the next line shows.
        assertEquals(Arrays.asList(102L, 101L, 105L), ids(service.queryGeneralCapacityStorage(86L, null, null)));
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L, 5L)), new HashSet<>(service.queryGeneralCapacityStorageItemIds(86L, 100L, null)));
        // With job 602, post 502 and true, only 116 is returned, the range-3 storage that names
        // both.
        assertEquals(Arrays.asList(116L), ids(service.getJobCapacityStorage(null, null, null, 602L, 502L, true, null)));
        assertEquals(Arrays.asList(115L), ids(service.queryProfessionalCapacityStorage(null, null, null, null, 502L, null)));
    }

    /**
     * Keeps list order so that the order of the returned storages can be asserted.
     */
    private static List<Long> ids(List<DynamicObject> storages) {
        return storages.stream().map(storage -> storage.getLong("id")).collect(Collectors.toList());
    }
}
