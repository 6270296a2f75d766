/*
 * Answers capacity-storage queries and records an employee's expected and actual capability ranks.
 * A query map is first validated in stages: allowed keys, Long types, database existence and
 * consistency of the job hierarchy. Only then are general storages looked up by country and
 * organization, and professional storages by job sequence, family, class, job and post; their item
 * IDs are merged. Every query entry point builds an optional base-data filter from createOrgId and
 * passes it to each domain-service call. The rank update methods check the employee, the item and
 * its rank, and the business scenario, in that order. Only after all three pass do they insert or
 * update one record keyed by employee and item. The only state shared between calls is the
 * constant key whitelist; each method creates its own domain services.
 */
package kd.hr.hrti.bussiness.application;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hrti.bussiness.application.external.HbjmJobApplicationService;
import kd.hr.hrti.bussiness.domain.businessscenario.service.BusinessScenarioDomainService;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageRangeTypeEnum;
import kd.hr.hrti.bussiness.domain.capacity.service.CapacityStorageDomainService;
import kd.hr.hrti.bussiness.domain.caprankexpet.service.CapRankExpectDomainService;
import kd.hr.hrti.bussiness.domain.caprankresult.service.CapRankResultDomainService;
import kd.hr.hrti.common.api.CommonResult;
import kd.hr.hrti.common.api.ResultCode;
import kd.hr.hrti.common.util.CommUtils;

public class CapacityApplicationService {
    /**
     * Resource project key passed to every ResManager.loadKDString call, so that localized
     * messages are looked up in that project's resources.
     */
    private static final String packageKey = "hrmp-hrti-business";
    private static final Log logger = LogFactory.getLog(CapacityApplicationService.class);
    /**
     * Whitelist of the nine keys that queryCapacityStorageItem accepts. haveErrorKey rejects any
     * other key before types or values are examined. The set is filled once in the static block
     * and only read afterwards.
     */
    private static final Set<String> allParamKey = new HashSet(16);

    static {
        allParamKey.add("countryId");
        allParamKey.add("orgId");
        allParamKey.add("jobScmId");
        allParamKey.add("jobSeqId");
        allParamKey.add("jobFamilyId");
        allParamKey.add("jobClassId");
        allParamKey.add("jobId");
        allParamKey.add("postId");
        allParamKey.add("createOrgId");
    }

    /**
     * Validates the parameter map and returns a map with code, message and data keys. On success,
     * data is an ArrayList of distinct capacity item IDs from general and professional storages,
     * in no fixed order because they pass through a HashSet. The key and type checks must run
     * before checkParamInDbAndRelation: longTypeValue turns any non-Long value into null, so a
     * wrongly typed ID such as Integer 5 would otherwise count as absent and silently widen the
     * query instead of failing.
     */
    public Map<String, Object> queryCapacityStorageItem(Map<String, Object> params) {
        if (params == null) {
            CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("参数不允许为空", "CapacityApplicationService_0", packageKey, new Object[0]));
            return parseCommonResultToMap(failed);
        }
        List<String> errorKeyList = haveErrorKey(params);
        if (!CollectionUtils.isEmpty(errorKeyList)) {
            CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("以下参数key有误：{0}", "CapacityApplicationService_16", packageKey, new Object[]{errorKeyList.toString()}));
            return parseCommonResultToMap(failed);
        }
        logger.info("queryCapacityStorageItem方法入参：" + params.toString());
        String strNames = checkParamType(params);
        if (!StringUtils.isEmpty(strNames)) {
            CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("参数的类型有误如下：{0}。请重新输入。", "CapacityApplicationService_1", packageKey, new Object[]{strNames}));
            return parseCommonResultToMap(failed);
        }
        Map<String, Object> failed = checkParamInDbAndRelation(params);
        if (failed != null) {
            return failed;
        }

        // A createOrgId of 0 is handled like an absent one: no base-data filter is built, and the
        // storage queries receive null, so they are not narrowed by creating organization.
        Long createOrgId = longTypeValue(params.get("createOrgId"));
        QFilter baseDataFilter = null;
        if (createOrgId != null && createOrgId != 0L) {
            baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("hrti_capacitystorage", createOrgId);
        }

        // The two lookups run independently. General items come from country and organization,
        // professional items from the job hierarchy and post, and either list may be empty.
        List<Long> generalItemIds = queryGeneralCapacityStorageItemIds(longTypeValue(params.get("countryId")),
                longTypeValue(params.get("orgId")), baseDataFilter);


        List<Long> professionalItemIds = queryProfessionalCapacityStorageItemIds(longTypeValue(params.get("jobSeqId")),
                longTypeValue(params.get("jobFamilyId")),
                longTypeValue(params.get("jobClassId")),
                longTypeValue(params.get("jobId")),
                longTypeValue(params.get("postId")), baseDataFilter);

        // Merging through a set drops items found by both lookups; for example, general [3, 5] and
        // professional [5, 8] give the three IDs 3, 5 and 8.
        Set<Long> itemSet = new HashSet<>();
        itemSet.addAll(generalItemIds);
        itemSet.addAll(professionalItemIds);
        ArrayList<Long> allItemIds = Lists.newArrayList(itemSet);
        CommonResult<ArrayList<Long>> success = CommonResult.success(allItemIds);
        return parseCommonResultToMap(success);
    }

    /**
     * Collects every key that is not in allParamKey, in the map's iteration order. An empty map
     * yields an empty list and passes the check.
     */
    private List<String> haveErrorKey(Map<String, Object> params) {
        List<String> errorKey = new ArrayList<>(8);
        for (String key : params.keySet()) {
            if (!allParamKey.contains(key)) {
                errorKey.add(key);
            }
        }
        return errorKey;
    }

    /**
     * Returns null when every check passes, or a ready failure map at the first check that fails.
     * Country, organization and creating-organization IDs are checked for existence only when
     * present. For the job fields: if none of sequence, family, class, job or post is given, the
     * method passes at once. Family or class given without sequence, job or post is rejected. A
     * given job must exist, and any given sequence, family or class must equal the job's own
     * value. A given post must exist, and the presence pattern must finally be hierarchical.
     */
    private Map<String, Object> checkParamInDbAndRelation(Map<String, Object> params) {
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        CapacityStorageDomainService capacityStorageDomainService = new CapacityStorageDomainService();
        Long countryId = longTypeValue(params.get("countryId"));
        if (countryId != null) {
            if (!capacityStorageDomainService.checkCountryIdInDB(countryId)) {
                CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("国家/地区内码不存在，请重新输入。", "CapacityApplicationService_2", packageKey, new Object[0]));
                return parseCommonResultToMap(failed);
            }
        }

        Long orgId = longTypeValue(params.get("orgId"));
        if (orgId != null) {
            if (!capacityStorageDomainService.checkOrgIdInDB(orgId)) {
                CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("行政组织内码不存在，请重新输入。", "CapacityApplicationService_3", packageKey, new Object[0]));
                return parseCommonResultToMap(failed);
            }
        }

        Long createOrgId = longTypeValue(params.get("createOrgId"));
        if (createOrgId != null) {
            if (!capacityStorageDomainService.checkBosOrgInDB(createOrgId)) {
                CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("创建组织内码不存在，请重新输入。", "CapacityApplicationService_4", packageKey, new Object[0]));
                return parseCommonResultToMap(failed);
            }
        }

        Long jobSeqId = longTypeValue(params.get("jobSeqId"));
        Long jobFamilyId = longTypeValue(params.get("jobFamilyId"));
        Long jobClassId = longTypeValue(params.get("jobClassId"));
        Long jobId = longTypeValue(params.get("jobId"));
        Long postId = longTypeValue(params.get("postId"));
        if (jobSeqId == null && jobFamilyId == null && jobClassId == null && jobId == null && postId == null) {
            return null;
        }

        if (jobSeqId == null && jobId == null && postId == null) {
            CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("请满足如下查询条件之一：1.职位序列不为空；2.职位不为空；3.岗位不为空", "CapacityApplicationService_5", packageKey, new Object[0]));
            return parseCommonResultToMap(failed);
        }

        // Only the first row returned for the job supplies its sequence, family and class for the
        // comparisons below.
        if (jobId != null) {
            DynamicObject[] jobDatas = capacityStorageDomainService.queryJobDataById(jobId);
            if (jobDatas.length == 0) {
                CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("职位内码不存在", "CapacityApplicationService_6", packageKey, new Object[0]));
                return parseCommonResultToMap(failed);
            }
            Long jobseqIdRight = jobDatas[0].getLong("jobseq_id");
            Long jobFamilyIdRight = jobDatas[0].getLong("jobfamily_id");
            Long jobClassIdRight = jobDatas[0].getLong("jobclass_id");
            if (jobSeqId != null) {
                if (!jobSeqId.equals(jobseqIdRight)) {
                    CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("职位对应的职位序列与入参职位序列不匹配", "CapacityApplicationService_17", packageKey, new Object[0]));
                    return parseCommonResultToMap(failed);
                }
            }
            if (jobFamilyId != null) {
                if (!jobFamilyId.equals(jobFamilyIdRight)) {
                    CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("职位对应的职位族与入参职位族不匹配", "CapacityApplicationService_8", packageKey, new Object[0]));
                    return parseCommonResultToMap(failed);
                }
            }
            if (jobClassId != null) {
                if (!jobClassId.equals(jobClassIdRight)) {
                    CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("职位对应的职位类与入参职位类不匹配", "CapacityApplicationService_10", packageKey, new Object[0]));
                    return parseCommonResultToMap(failed);
                }
            }
        }
        if (postId != null) {
            if (!hbjmJobApplicationService.postIsExists(postId)) {
                CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("岗位在基础资料中未找到。", "CapacityApplicationService_14", packageKey, new Object[0]));
                return parseCommonResultToMap(failed);
            }
        }
        // Encodes the presence of sequence, family and class as three characters and rejects any
        // pattern containing "01", meaning a lower level given without the level above it.
        // Accepted patterns are 000, 100, 110 and 111. Rejected patterns include 010, 001, 011 and
        // 101, where class is given while family is missing.
        String appendStr = "";
        appendStr = jobSeqId == null ? appendStr + "0" : appendStr + "1";
        appendStr = jobFamilyId == null ? appendStr + "0" : appendStr + "1";
        appendStr = jobClassId == null ? appendStr + "0" : appendStr + "1";
        if (appendStr.contains("01")) {
            CommonResult<Object> failed = CommonResult.failed(ResultCode.BAD_REQUEST, ResManager.loadKDString("参数不符合查询专业能力库数据的条件，请重新输入", "CapacityApplicationService_15", packageKey, new Object[0]));
            return parseCommonResultToMap(failed);
        }
        return null;
    }

    /**
     * Flattens a CommonResult into the plain map that queryCapacityStorageItem returns, with
     * exactly the keys code, message and data.
     */
    private Map<String, Object> parseCommonResultToMap(CommonResult commonResult) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("code", commonResult.getCode());
        resultMap.put("message", commonResult.getMessage());
        resultMap.put("data", commonResult.getData());
        return resultMap;
    }

    /**
     * Returns whole storage objects rather than item IDs, using the same filter and the same
     * general/professional split as queryCapacityStorageItem. There is no parameter validation
     * here: params must not be null, and values that are not Long count as absent. The two result
     * lists are simply concatenated, with no duplicate removal.
     */
    public List<DynamicObject> queryCapacityStorage(Map<String, Object> params) {
        Long createOrgId = longTypeValue(params.get("createOrgId"));
        QFilter baseDataFilter = null;
        if (createOrgId != null && createOrgId != 0L) {
            baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("hrti_capacitystorage", createOrgId);
        }
        List<DynamicObject> generalStorages = queryGeneralCapacityStorage(longTypeValue(params.get("countryId")),
                longTypeValue(params.get("orgId")), baseDataFilter);

        Long jobScmId = longTypeValue(params.get("jobScmId"));
        Long jobseqId = longTypeValue(params.get("jobSeqId"));
        Long jobFamilyId = longTypeValue(params.get("jobFamilyId"));
        Long jobClassId = longTypeValue(params.get("jobClassId"));
        Long jobId = longTypeValue(params.get("jobId"));
        Long postId = longTypeValue(params.get("postId"));

        List<DynamicObject> professionalStorages = queryProfessionalCapacityStorage(jobseqId, jobFamilyId, jobClassId,
                jobId, postId, baseDataFilter);

        List<DynamicObject> allList = new ArrayList<>();
        allList.addAll(generalStorages);
        allList.addAll(professionalStorages);
        return allList;
    }

    /**
     * Checks all nine keys in a fixed order and returns a comma-separated list of those whose
     * value is present but not a Long, or an empty string when all pass. Absent or null values
     * pass. For example, {orgId: "12", jobId: 7L, postId: 9} yields "orgId,postId": the String and
     * the Integer fail while the Long passes.
     */
    private String checkParamType(Map<String, Object> params) {
        String paramNames = "";
        paramNames = appendLongErrorParam(paramNames, params.get("countryId"), "countryId");
        paramNames = appendLongErrorParam(paramNames, params.get("orgId"), "orgId");
        paramNames = appendLongErrorParam(paramNames, params.get("jobScmId"), "jobScmId");
        paramNames = appendLongErrorParam(paramNames, params.get("jobSeqId"), "jobSeqId");
        paramNames = appendLongErrorParam(paramNames, params.get("jobFamilyId"), "jobFamilyId");
        paramNames = appendLongErrorParam(paramNames, params.get("jobClassId"), "jobClassId");
        paramNames = appendLongErrorParam(paramNames, params.get("jobId"), "jobId");
        paramNames = appendLongErrorParam(paramNames, params.get("postId"), "postId");
        paramNames = appendLongErrorParam(paramNames, params.get("createOrgId"), "createOrgId");

        return paramNames;
    }

    /**
     * Adds the key only when obj is non-null and not a Long; every other case returns paramNames
     * unchanged.
     */
    private String appendLongErrorParam(String paramNames, Object obj, String key) {
        if (obj == null) {
            return paramNames;
        }
        if (!(obj instanceof Long)) {
            return appendKey(paramNames, key);
        }
        return paramNames;
    }

    /**
     * The "," part is passed only when the list already holds a key, so the first key gets no
     * leading separator.
     */
    private String appendKey(String paramNames, String key) {
        if (StringUtils.isEmpty(paramNames)) {
            return CommUtils.appendStr(new String[]{paramNames, key});
        }
        return CommUtils.appendStr(new String[]{paramNames, ",", key});
    }

    /**
     * Returns the value only if it already is a Long. Null and every other type, including Integer
     * and numeric strings, become null instead of being converted.
     */
    private Long longTypeValue(Object object) {
        if (object instanceof Long) {
            return (Long) object;
        }
        return null;
    }


    /**
     * Item IDs of the general storages, deduplicated by getCapacityStorageItemId.
     */
    public List<Long> queryGeneralCapacityStorageItemIds(Long countryId, Long orgId, QFilter baseDataFilter) {
        List<DynamicObject> generalCapacityStorageItemObjs = queryGeneralCapacityStorage(countryId, orgId, baseDataFilter);
        return getCapacityStorageItemId(generalCapacityStorageItemObjs);
    }

    /**
     * Storages tied to the country or organization are fetched only when at least one of the two
     * is given. The second domain call always runs, so a call with both IDs null still returns
     * whatever getGeneralCapacityStorage yields for the filter. Both arrays are appended without
     * deduplication.
     */
    public List<DynamicObject> queryGeneralCapacityStorage(Long countryId, Long orgId, QFilter baseDataFilter) {
        CapacityStorageDomainService capacityStorageDomainService = new CapacityStorageDomainService();
        List<DynamicObject> list = new ArrayList<>();
        if (countryId != null || orgId != null) {
            DynamicObject[] generalCapStorage = capacityStorageDomainService.getGeneralCapStorage(countryId, orgId, baseDataFilter);
            list.addAll(Lists.newArrayList(generalCapStorage));
        }
        DynamicObject[] generalCapacityStorage = capacityStorageDomainService.getGeneralCapacityStorage(baseDataFilter);
        list.addAll(Lists.newArrayList(generalCapacityStorage));

        return list;
    }

    /**
     * Reads each storage's entryentity rows and collects their capitem_id values into a set, so an
     * item listed by several storages or rows is returned once. Storages without rows add nothing.
     */
    private List<Long> getCapacityStorageItemId(List<DynamicObject> list) {
        Set<Long> itemSet = new HashSet<>();
        for (DynamicObject storageDynamicObject : list) {
            DynamicObjectCollection entryentity = storageDynamicObject.getDynamicObjectCollection("entryentity");
            if (entryentity.size() == 0) {
                continue;
            }
            for (DynamicObject item : entryentity) {
                itemSet.add(item.getLong("capitem_id"));
            }
        }

        return Lists.newArrayList(itemSet);
    }

    /**
     * Item IDs of the storages chosen by queryProfessionalCapacityStorage, deduplicated in the
     * same way as the general ones.
     */
    public List<Long> queryProfessionalCapacityStorageItemIds(Long jobSeqId, Long jobFamilyId, Long jobClassId,
                                                              Long jobId, Long postId, QFilter baseDataFilter) {
        List<DynamicObject> professionalItems = queryProfessionalCapacityStorage(jobSeqId, jobFamilyId, jobClassId,
                jobId, postId, baseDataFilter);
        return getCapacityStorageItemId(professionalItems);
    }

    /**
     * Chooses the lookup by which IDs are positive. Sequence or job without a post gives job-range
     * storages only. Post without sequence or job gives post-range storages only. When both are
     * given, the result concatenates job-range storages without a post, post storages, and
     * job-and-post storages naming this post. Any other case, including family or class given
     * alone, returns an empty list.
     */
    public List<DynamicObject> queryProfessionalCapacityStorage(Long jobSeqId, Long jobFamilyId, Long jobClassId,
                                                                Long jobId, Long postId, QFilter baseDataFilter) {


        // A negative post ID counts as neither absent nor present. So jobId 5 with postId -1
        // matches none of the three branches and returns an empty list.
        boolean jobSeqIdNotNull = idIsNotNull(jobSeqId);
        boolean jobParamNotNull = jobSeqIdNotNull || idIsNotNull(jobId);
        if (jobParamNotNull && idIsNull(postId)) {
            return getJobCapacityStorage(jobSeqId, jobFamilyId, jobClassId, jobId, postId, false, baseDataFilter);
        }

        if (idIsNull(jobSeqId) && idIsNull(jobId) && idIsNotNull(postId)) {
            return getPostCapacityStorageItem(postId, baseDataFilter);
        }
        if (jobParamNotNull && idIsNotNull(postId)) {
            List<DynamicObject> jobItemObjs = getJobCapacityStorage(jobSeqId, jobFamilyId, jobClassId, jobId, postId,
                    false, baseDataFilter);
            List<DynamicObject> postItemObjs = getPostCapacityStorageItem(postId, baseDataFilter);
            List<DynamicObject> jobAndPostItemObjs = getJobCapacityStorage(jobSeqId, jobFamilyId, jobClassId, jobId, postId,
                    true, baseDataFilter);
            List<DynamicObject> list = new ArrayList<>();
            list.addAll(jobItemObjs);
            list.addAll(postItemObjs);
            list.addAll(jobAndPostItemObjs);
            return list;
        }
        return new ArrayList<>();
    }


    /**
     * Treats null and 0 as absent. A negative value is not absent here, yet idIsNotNull also
     * rejects it, so -1 satisfies neither helper.
     */
    private boolean idIsNull(Long id) {
        if (id == null || id == 0L) {
            return true;
        }
        return false;
    }

    /**
     * Only strictly positive IDs count as present: 7 is present, while 0, -1 and null are not.
     */
    private boolean idIsNotNull(Long id) {
        if (id != null && id > 0L) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only the storages fetched for the post whose job sequence, family and class ranges are
     * all empty.
     */
    private List<DynamicObject> getPostCapacityStorageItem(Long postId, QFilter baseDataFilter) {
        CapacityStorageDomainService capacityStorageDomainService = new CapacityStorageDomainService();
        DynamicObject[] capacityStorage = capacityStorageDomainService.getProfessionalCapacityStorageByPost(postId, baseDataFilter);
        return Arrays.stream(capacityStorage)
                .filter(getNotIncludeFieldPredicate("capstorjobseq"))
                .filter(getNotIncludeFieldPredicate("capstorjobfamily"))
                .filter(getNotIncludeFieldPredicate("capstorjobclass"))
                .collect(Collectors.toList());
    }

    /**
     * If the job ID is positive and sequence, family and class are all null or 0, fills those
     * three from the first row of the job's HR data before matching. If no row is found, they keep
     * the values passed in. equalPostId is passed on unchanged.
     */
    public List<DynamicObject> getJobCapacityStorage(Long jobSeqId, Long jobFamilyId, Long jobClassId, Long jobId,
                                                     Long postId, boolean equalPostId, QFilter baseDataFilter) {
        HbjmJobApplicationService hbjmJobApplicationService = new HbjmJobApplicationService();
        if (idIsNull(jobSeqId) && idIsNull(jobFamilyId) && idIsNull(jobClassId) && idIsNotNull(jobId)) {
            DynamicObject[] jobHrData = hbjmJobApplicationService.getJobHrData(Lists.newArrayList(jobId));
            if (jobHrData.length > 0) {
                jobSeqId = jobHrData[0].getLong("jobseq");
                jobFamilyId = jobHrData[0].getLong("jobfamily");
                jobClassId = jobHrData[0].getLong("jobclass");
            }
        }
        return getCapacityItemByJobId(jobSeqId, jobFamilyId, jobClassId, jobId, postId, equalPostId, baseDataFilter);
    }

    /**
     * Fetches the professional storages for the job sequence and range type, which is JOB or, when
     * equalPostId is true, JOBANDPOST. It then collects up to four tiers from that array:
     * sequence, family, class and job level. The tiers require different empty/non-empty
     * combinations of the family, class and job fields, so no storage is added twice. In every
     * tier, the post field must be empty for the job range, or must contain postId for the
     * job-and-post range.
     */
    private List<DynamicObject> getCapacityItemByJobId(Long jobSeqId, Long jobFamilyId, Long jobClassId,
                                                       Long jobId, Long postId, boolean equalPostId, QFilter baseDataFilter) {
        CapacityStorageDomainService capacityStorageDomainService = new CapacityStorageDomainService();
        List<DynamicObject> itemDynamicObjectList = new ArrayList<>();

        String number = CapacityStorageRangeTypeEnum.JOB.getNumber();
        if (equalPostId) {
            number = CapacityStorageRangeTypeEnum.JOBANDPOST.getNumber();
        }
        DynamicObject[] professionDynamicObjects = capacityStorageDomainService.getProfessionalCapacityStorage(jobSeqId, number, baseDataFilter);
        if (professionDynamicObjects.length > 0) {
            /**
             * 先filter职位序列和入参职位序列相等，而且职位序列范围中职位族、职位类和职位集合都为空的
             * 职位序列结束
             */
            Stream<DynamicObject> scmAndSeqStream = Arrays.stream(professionDynamicObjects)
                    .filter(getNotIncludeFieldPredicate("capstorjobfamily"))
                    .filter(getNotIncludeFieldPredicate("capstorjobclass"))
                    .filter(getNotIncludeFieldPredicate("capjob"));
            if (equalPostId) {
                scmAndSeqStream = scmAndSeqStream.filter(getIncludeFieldIdPredicate(postId, "post"));
            } else {
                scmAndSeqStream = scmAndSeqStream.filter(getNotIncludeFieldPredicate("post"));
            }
            List<DynamicObject> scmAndSeqCapacityStorage = scmAndSeqStream.collect(Collectors.toList());
            itemDynamicObjectList.addAll(scmAndSeqCapacityStorage);

            /**
             * 再filter职位序列和入参职位序列相等，职位族在工作范围的“职位族”字段中，而且职位类为空、职位集合都为空的
             * 职位族结束
             */
            if (idIsNotNull(jobFamilyId)) {
                // Family tier: runs only with a positive family ID and requires that family in the
                // storage's family range, with empty class and job ranges.
                Stream<DynamicObject> familyStream = Arrays.stream(professionDynamicObjects)
                        .filter(getIncludeFieldIdPredicate(jobFamilyId, "capstorjobfamily"))
                        .filter(getNotIncludeFieldPredicate("capstorjobclass"))
                        .filter(getNotIncludeFieldPredicate("capjob"));
                if (equalPostId) {
                    familyStream = familyStream.filter(getIncludeFieldIdPredicate(postId, "post"));
                } else {
                    familyStream = familyStream.filter(getNotIncludeFieldPredicate("post"));
                }
                List<DynamicObject> familyCapacityStorage = familyStream.collect(Collectors.toList());
                itemDynamicObjectList.addAll(familyCapacityStorage);
            }

            /**
             * 再filter职位序列和入参序列ID相等,职位类在工作范围的职位类字段中，职位族在工作范围的职位族字段中,职位集合为空的
             * 职位类结束
             */
            if (idIsNotNull(jobFamilyId) && idIsNotNull(jobClassId)) {
                // Class tier: requires both family and class to match, so a positive class ID
                // without a family ID skips this tier entirely.
                Stream<DynamicObject> classStream = Arrays.stream(professionDynamicObjects)
                        .filter(getIncludeFieldIdPredicate(jobFamilyId, "capstorjobfamily"))
                        .filter(getIncludeFieldIdPredicate(jobClassId, "capstorjobclass"))
                        .filter(getNotIncludeFieldPredicate("capjob"));
                if (equalPostId) {
                    classStream = classStream.filter(getIncludeFieldIdPredicate(postId, "post"));
                } else {
                    classStream = classStream.filter(getNotIncludeFieldPredicate("post"));
                }
                List<DynamicObject> classCapacityStorage = classStream.collect(Collectors.toList());
                itemDynamicObjectList.addAll(classCapacityStorage);
            }

            /**
             * 最后filter职位序列和入参序列ID相等，还有职位类在工作范围的职位类字段中，职位族在工作范围的职位族字段中，job在工作范围的职位集合中
             * 职位结束
             */
            if (idIsNotNull(jobId)) {
                // Job tier: the job must be in the job range, and family and class must also
                // match, but only for whichever of those IDs is positive. For example, jobId 7
                // with family 3 and class 0 checks family 3 and job 7 and ignores the class range.
                Stream<DynamicObject> jobStream = Arrays.stream(professionDynamicObjects);
                if (idIsNotNull(jobFamilyId)) {
                    jobStream = jobStream.filter(getIncludeFieldIdPredicate(jobFamilyId, "capstorjobfamily"));
                }
                if (idIsNotNull(jobClassId)) {
                    jobStream = jobStream.filter(getIncludeFieldIdPredicate(jobClassId, "capstorjobclass"));
                }
                jobStream = jobStream.filter(getIncludeFieldIdPredicate(jobId, "capjob"));
                if (equalPostId) {
                    jobStream = jobStream.filter(getIncludeFieldIdPredicate(postId, "post"));
                } else {
                    jobStream = jobStream.filter(getNotIncludeFieldPredicate("post"));
                }

                List<DynamicObject> jobCapacityStorage = jobStream.collect(Collectors.toList());
                itemDynamicObjectList.addAll(jobCapacityStorage);
            }
        }
        return itemDynamicObjectList;
    }

    /**
     * Accepts a storage only when the named field holds an empty collection. The field must hold a
     * MulBasedataDynamicObjectCollection; any other value makes the cast throw.
     */
    private Predicate<DynamicObject> getNotIncludeFieldPredicate(String field) {

        return dynamicObject -> {
            MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) dynamicObject.get(field);
            if (collection.size() == 0) {
                return true;
            }
            return false;
        };
    }


    /**
     * Accepts a storage when any entry of the named field has fbasedataid_id equal to the given
     * ID. It is used for family, class, job and post fields alike. The
     * primitive long is boxed before equals, so 7L matches an entry whose ID is 7.
     */
    private Predicate<DynamicObject> getIncludeFieldIdPredicate(Long id, String field) {
        return dynamicObject -> {
            MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) dynamicObject.get(field);
            for (DynamicObject obj : collection) {
                long basedataId = obj.getLong("fbasedataid_id");
                if (id.equals(basedataId)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Validates the input, then saves the employee's expected rank for one capacity item. Returns
     * false without writing if any check fails; each check helper returns true on failure. If a
     * record for the same employee and item exists, only its rank and business scenario are
     * changed and it is saved again; otherwise a new record is created.
     */
    public boolean updateCapRankExpect(Long employee, Long capItem, Long capItemRank, Long businessScenario) {
        CapRankExpectDomainService capRankExpectDomainService = new CapRankExpectDomainService();
        CapRankResultDomainService capRankResultDomainService = new CapRankResultDomainService();
        if (checkEmployee(employee)) {
            return false;
        }
        if (checkItemparam(capItem, capItemRank)) {
            return false;
        }
        if (checkBusinessScenario(businessScenario)) {
            return false;
        }
        // The entity name passed here decides which table is read. When several rows match, only
        // data[0] is updated.
        DynamicObject[] data = capRankResultDomainService.queryPersonCapRankData("hrti_caprankexpect",
                employee, capItem);
        if (data.length == 0) {
            capRankExpectDomainService.saveOne(employee, capItem, capItemRank, businessScenario);
        } else {
            DynamicObject dynamicObject = data[0];
            dynamicObject.set("capitemrank_id", capItemRank);
            dynamicObject.set("busiscen_id", businessScenario);
            capRankExpectDomainService.saveOne(dynamicObject);
        }
        return true;
    }

    /**
     * Follows the same flow as updateCapRankExpect, reading and writing the rank-result entity
     * instead.
     */
    public boolean updateCapRankResult(Long employee, Long capItem, Long capItemRank, Long businessScenario) {
        CapRankResultDomainService capRankResultDomainService = new CapRankResultDomainService();
        if (checkEmployee(employee)) {
            return false;
        }
        if (checkItemparam(capItem, capItemRank)) {
            return false;
        }
        if (checkBusinessScenario(businessScenario)) {
            return false;
        }
        DynamicObject[] data = capRankResultDomainService.queryPersonCapRankData("hrti_caprankresult",
                employee, capItem);
        if (data.length == 0) {
            capRankResultDomainService.saveOne(employee, capItem, capItemRank, businessScenario);
        } else {
            DynamicObject dynamicObject = data[0];
            dynamicObject.set("capitemrank_id", capItemRank);
            dynamicObject.set("busiscen_id", businessScenario);
            capRankResultDomainService.saveOne(dynamicObject);
        }
        return true;
    }

    /**
     * Returns true, after logging the reason, when the item or rank is unusable. This covers four
     * cases: the remote hbss capacity service returns no item, the item's enable flag is not "1",
     * it has no rankList, or capItemRank matches none of its rankId values. For example, with
     * ranks 11 and 12, capItemRank 12 returns false (valid) and capItemRank 13 returns true.
     */
    private boolean checkItemparam(Long capItem, Long capItemRank) {
        Map<String, Object> itemMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hbss", "IHBSSCapacityService", "queryCapacityItem", new Object[]{capItem});
        if (CollectionUtils.isEmpty(itemMap)) {
            logger.info(ResManager.loadKDString("能力素质项不存在。", "CapacityApplicationService_20", packageKey, new Object[0]));
            return true;
        }
        String enable = (String) itemMap.get("enable");
        if (!"1".equals(enable)) {
            logger.info(ResManager.loadKDString("能力素质项不可用。", "CapacityApplicationService_21", packageKey, new Object[0]));
            return true;
        }
        if (itemMap.get("rankList") == null) {
            logger.info(ResManager.loadKDString("能力素质项缺少能力等级。", "CapacityApplicationService_22", packageKey, new Object[0]));
            return true;
        }
        boolean haveItem = false;
        List<HashMap> rankList = (List<HashMap>)itemMap.get("rankList");
        // The loop does not stop at a match; one hit is enough for haveItem to stay true.
        for(HashMap map : rankList) {
            Long rankId = (Long)map.get("rankId");
            if (capItemRank.equals(rankId)) {
                haveItem = true;
            }
        }
        if (!haveItem) {
            logger.info(ResManager.loadKDString("能力素质项的能力等级与参数的能力等级不相符。", "CapacityApplicationService_23", packageKey, new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning invalid, when no business scenario exists for the given primary key.
     */
    private boolean checkBusinessScenario(Long businessScenario) {
        BusinessScenarioDomainService businessScenarioDomainService = new BusinessScenarioDomainService();
        DynamicObject businessScenarioDy = businessScenarioDomainService.queryOneByPkValue(businessScenario);
        if (HRObjectUtils.isEmpty(businessScenarioDy)) {
            logger.info("未注册数据来源");
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning invalid, when the remote hrpi service returns no employee or the
     * employee's businessstatus is anything other than "1".
     */
    private boolean checkEmployee(Long employee) {
        Map<String, Object> employeeDy = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService", "getEmployee", new Object[]{employee});
        if (CollectionUtils.isEmpty(employeeDy)) {
            logger.info(employee + "对应的企业人不存在");
            return true;
        } else {
            String businessStatus = (String) employeeDy.get("businessstatus");
            if (!"1".equals(businessStatus)) {
                logger.info(employee + "对应的企业人不生效");
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the array returned for the employee in a new ArrayList, whatever its length.
     */
    public List<DynamicObject> getCapRankExpect(Long employee) {
        CapRankExpectDomainService capRankExpectDomainService = new CapRankExpectDomainService();
        return Lists.newArrayList(capRankExpectDomainService.getOneByEmployee(employee));
    }

    /**
     * Same as getCapRankExpect, but for rank results.
     */
    public List<DynamicObject> getCapRankResult(Long employee) {
        CapRankResultDomainService capRankResultDomainService = new CapRankResultDomainService();
        return Lists.newArrayList(capRankResultDomainService.getOneByEmployee(employee));
    }
}
