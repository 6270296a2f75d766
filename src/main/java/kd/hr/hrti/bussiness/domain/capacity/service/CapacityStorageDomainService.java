/*
 * Loads capability storage records from hrti_capacitystorage by combining an optional caller
 * filter with fixed conditions: status C, enable 1, and a type chosen per method. General and
 * management storages match on exact country and organization, or on having neither. Professional
 * storages match on post, or on job sequence plus range type. Existence checks for country, HR
 * admin organization and bos organization IDs, plus a current-version job lookup, give callers the
 * inputs they need to pick a storage.
 */
package kd.hr.hrti.bussiness.domain.capacity.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageRangeTypeEnum;
import kd.hr.hrti.bussiness.domain.capacity.enums.CapacityStorageTypeEnum;

/**
 * 能力素质库公共数据查询
 *
 */
public class CapacityStorageDomainService {
    private static final HRBaseServiceHelper CAP_STORAGE_HELPER = new HRBaseServiceHelper("hrti_capacitystorage");

    /**
     * 查人员条件下符合条件的素质库
     */
    public DynamicObject[] getGeneralCapStorage(Long countryId,Long orgId,QFilter baseDataFilter) {
        // A null ID does not widen the match but requires that field to be empty. For example,
        // countryId 5 with a null orgId finds only storages for country 5 that have no
        // organization.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("type","in",Lists.newArrayList(
                CapacityStorageTypeEnum.GENERAL.getNumber(),CapacityStorageTypeEnum.MANAGEAL.getNumber())));
        if (countryId != null){
            qFilters.add(new QFilter("country.fbasedataid", "=",countryId));
        } else {
            qFilters.add(new QFilter("country.fbasedataid","is null",null));
        }
        if (orgId != null){
            qFilters.add(new QFilter("capacityorg.fbasedataid", "=",orgId));
        } else {
            qFilters.add(new QFilter("capacityorg.fbasedataid","is null",null));
        }
        if (baseDataFilter != null){
            qFilters.add(baseDataFilter);
        }
        // Every query here ends with the same status and enable conditions, so records in other
        // states are never returned.
        qFilters.add(new QFilter("status", "=", "C"));
        qFilters.add(new QFilter("enable", "=", '1'));
        // Loads the capability item entries with their number and type, plus country, organization
        // and isadministrator, which the no-scope variant below does not load.
        return BusinessDataServiceHelper.load("hrti_capacitystorage",
                "name,type,number,description,entryentity.capitem,entryentity.capitem.number," +
                        "entryentity.capitem.type,country,capacityorg,isadministrator",qFilters.toArray(new QFilter[0]));
    }
    /**
     * Always requires both country and organization to be empty, whatever the caller passes, and
     * loads only name, type, number, description and item fields.
     */
    public DynamicObject[] getGeneralCapacityStorage(QFilter baseDataFilter) {
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("type","in",Lists.newArrayList(
                CapacityStorageTypeEnum.GENERAL.getNumber(),CapacityStorageTypeEnum.MANAGEAL.getNumber())));
        if (baseDataFilter != null){
            qFilters.add(baseDataFilter);
        }
        qFilters.add(new QFilter("country.fbasedataid", "is null",null));
        qFilters.add(new QFilter("capacityorg.fbasedataid", "is null",null));
        qFilters.add(new QFilter("status", "=", "C"));
        qFilters.add(new QFilter("enable", "=", '1'));
        return BusinessDataServiceHelper.load("hrti_capacitystorage",
                "name,type,number,description,entryentity.capitem,entryentity.capitem.number," +
                        "entryentity.capitem.type",qFilters.toArray(new QFilter[0]));
    }

    /**
     * 根据岗位获取素质库
     */
    public DynamicObject[] getProfessionalCapacityStorageByPost(Long postId,QFilter baseDataFilter) {
        // Professional storages with the post range type whose post list contains postId; the in
        // condition with a single ID matches records that link this post among others.
        List<QFilter> filter = new ArrayList<>();
        if (baseDataFilter != null)  filter.add(baseDataFilter);
        filter.add(new QFilter("type", "=", CapacityStorageTypeEnum.PROFESSIONAL.getNumber()));
        filter.add(new QFilter("rangetype", "=", CapacityStorageRangeTypeEnum.POST.getNumber()));
        filter.add(new QFilter("status", "=", "C"));
        filter.add(new QFilter("enable", "=", '1'));
        filter.add(new QFilter("post.fbasedataid", "in", postId));
        // Job scheme, sequence, family and class IDs are loaded together with the capability
        // items, so one load returns both the item list and the job classification.
        return BusinessDataServiceHelper.load("hrti_capacitystorage",
                "id,number,jobscm.fbasedataid,capstorjobseq.fbasedataid,capstorjobfamily.fbasedataid,capstorjobclass.fbasedataid ," +
                        "entryentity.capitem ,entryentity.capitem.number,entryentity.capitem.type,post.fbasedataid,capjob.fbasedataid", filter.toArray(new QFilter[0]));
    }

    /**
     * 根据职位序列和范围类型获取素质库
     */
    public DynamicObject[] getProfessionalCapacityStorage(Long jobSeqId, String number, QFilter baseDataFilter) {
        // Professional storages for one job sequence; the range type number comes from the caller
        // instead of being fixed, unlike the post variant above.
        List<QFilter> filter = new ArrayList<>();
        if (baseDataFilter != null)  filter.add(baseDataFilter);
        filter.add(new QFilter("type", "=", CapacityStorageTypeEnum.PROFESSIONAL.getNumber()));
        filter.add(new QFilter("rangetype", "=", number));
        filter.add(new QFilter("status", "=", "C"));
        filter.add(new QFilter("enable", "=", '1'));
        filter.add(new QFilter("capstorjobseq.fbasedataid", "=", jobSeqId));
        return BusinessDataServiceHelper.load("hrti_capacitystorage",
                "id,name,number,type,description,capstorjobseq.fbasedataid,capstorjobfamily.fbasedataid,capstorjobclass.fbasedataid,entryentity.capitem ," +
                        "entryentity.capitem.number,entryentity.capitem.type,post.fbasedataid,capjob.fbasedataid", filter.toArray(new QFilter[0]));
    }

    /**
     * 查询国家在数据库中是否存在
     */
    public boolean checkCountryIdInDB(Long countryId) {
        // True when at least one bd_country row has this ID; only the id field is loaded, just to
        // count rows.
        List<QFilter> filter = new ArrayList<>();
        filter.add(new QFilter("id", "=", countryId));
        DynamicObject[] ids = BusinessDataServiceHelper.load("bd_country", "id", filter.toArray(new QFilter[0]));
        if (ids.length >= 1){
            return true;
        }
        return false;
    }

    /**
     * 查询部门在数据库中是否存在
     */
    public boolean checkOrgIdInDB(Long orgId) {
        List<QFilter> filter = new ArrayList<>();
        filter.add(new QFilter("id", "=", orgId));
        DynamicObject[] ids = BusinessDataServiceHelper.load("haos_adminorghr", "id", filter.toArray(new QFilter[0]));
        // Same existence test against the HR admin organization entity, with an added empty-array
        // check before the length test.
        if (HRArrayUtils.isNotEmpty(ids) && ids.length >= 1){
            return true;
        }
        return false;
    }

    /**
     * 查询部门在bos中是否存在
     */
    public boolean checkBosOrgInDB(Long orgId) {
        List<QFilter> filter = new ArrayList<>();
        filter.add(new QFilter("id", "=", orgId));
        // Checks bos_org rather than the HR admin organization entity, so one ID can pass one
        // check and fail the other.
        DynamicObject[] ids = BusinessDataServiceHelper.load("bos_org", "id", filter.toArray(new QFilter[0]));
        if (HRArrayUtils.isNotEmpty(ids) && ids.length >= 1){
            return true;
        }
        return false;
    }

    /**
     * 根据职务id查询职务数据
     */
    public DynamicObject[] queryJobDataById(Long jobId) {
        List<QFilter> filter = new ArrayList<>();
        filter.add(new QFilter("id", "=", jobId));
        // Only the current version of the job is returned, with its scheme, sequence, family and
        // class.
        filter.add(new QFilter("iscurrentversion", "=", "1"));
        return BusinessDataServiceHelper.load("hbjm_jobhr", "id,jobscm,jobseq,jobfamily,jobclass", filter.toArray(new QFilter[0]));
    }
}
