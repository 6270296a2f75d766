/*
 * Read-only lookups over job-model data. They cover three scheme relation tables, hbjm_jobseqscm,
 * hbjm_jobfamilyscm and hbjm_jobclassscm, plus family, class, job and position rows. Each method
 * builds QFilter conditions that must all hold and returns either the loaded rows or whether any
 * row matched. The selected fields show the chain the relations follow, with family rows carrying
 * jobseq and class rows carrying jobfamily, each scoped by jobscm. No state is held, so calls are
 * independent.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @DESCRIPTION: 职务模型服务调用类
 */
public class HbjmJobApplicationService {


    /**
     * Returns every sequence relation row whose scheme is in scmIds, loaded with only the jobscm
     * and jobseq fields, across all sequences.
     */
    public DynamicObject[] getScmAndSeqRelation(List<Long> scmIds) {
        return  BusinessDataServiceHelper.load("hbjm_jobseqscm","jobscm,jobseq",
                new QFilter[]{
                        new QFilter("jobscm","in",scmIds)
                });
    }

    /**
     * Loads only id for rows that match both scheme and sequence. Any non-zero count gives true,
     * so duplicate relation rows still give true.
     */
    public boolean scmAndSeqIsExists(Long scmId,Long seqId) {
        DynamicObject[] ids = BusinessDataServiceHelper.load("hbjm_jobseqscm", "id",
                new QFilter[]{
                        new QFilter("jobscm", "=", scmId),
                        new QFilter("jobseq","=",seqId)
                });
        if(ids.length == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * One level below getScmAndSeqRelation: returns family relation rows, each with its sequence,
     * for the given schemes.
     */
    public DynamicObject[] getSeqAndFamilyRelation(List<Long> scmIds) {
        return  BusinessDataServiceHelper.load("hbjm_jobfamilyscm","jobscm,jobseq,jobfamily",
                new QFilter[]{
                        new QFilter("jobscm","in",scmIds)
                });
    }


    /**
     * True only when the exact scheme, sequence and family triple exists in hbjm_jobfamilyscm.
     */
    public boolean scmAndFamilyIsExists(Long jobScmId,Long jobSeqId,Long jobFamilyId) {
        DynamicObject[] ids = BusinessDataServiceHelper.load("hbjm_jobfamilyscm", "id",
                new QFilter[]{
                        new QFilter("jobscm", "=", jobScmId),
                        new QFilter("jobseq", "=", jobSeqId),
                        new QFilter("jobfamily", "=", jobFamilyId)
                });
        if(ids.length == 0){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Narrows the same query to families in familyIds as well. A row must match a scheme from the
     * first list and a family from the second.
     */
    public DynamicObject[] getSeqAndFamilyRelation(List<Long> scmIds,List<Long> familyIds) {
        return  BusinessDataServiceHelper.load("hbjm_jobfamilyscm","jobscm,jobseq,jobfamily",
                new QFilter[]{
                        new QFilter("jobscm","in",scmIds),
                        new QFilter("jobfamily","in",familyIds)
                });
    }

    /**
     * Reads family records, not relations. It keeps only rows with datastatus 1 and
     * iscurrentversion 1 and matches sequences through the nested jobseq.id path.
     */
    public DynamicObject[] getFamilyBySeq(List<Long> seqIds) {
        return  BusinessDataServiceHelper.load("hbjm_jobfamilyhr", "id , boid , createorg , number , name ,jobseq",
                new QFilter[]{
                        new QFilter("datastatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", "1")
                        ,
                        new QFilter("jobseq.id","in",seqIds)
                });
    }

    /**
     * Class relation rows for the schemes, each carrying the family it sits under.
     */
    public DynamicObject[] getFamilyAndClassRelation(List<Long> scmIds) {
        QFilter scmIdsFilter = new QFilter("jobscm","in",scmIds);
        return  BusinessDataServiceHelper.load("hbjm_jobclassscm","jobscm,jobfamily,jobclass",
                new QFilter[]{
                        scmIdsFilter
                });
    }

    /**
     * True only when the exact scheme, family and class triple exists in hbjm_jobclassscm.
     */
    public boolean scmAndClassIsExists(Long jobScmId,Long jobFamilyId,Long jobClassId) {
        DynamicObject[] ids = BusinessDataServiceHelper.load("hbjm_jobclassscm", "id",
                new QFilter[]{
                        new QFilter("jobscm", "=", jobScmId),
                        new QFilter("jobfamily","=",jobFamilyId),
                        new QFilter("jobclass", "=", jobClassId)
                });
        if(ids.length == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Both lists apply together: a row must match a scheme and a class from jobClassIds.
     */
    public DynamicObject[] getFamilyAndClassRelation(List<Long> scmIds,List<Long> jobClassIds) {
        QFilter scmIdsFilter = new QFilter("jobscm","in",scmIds);
        QFilter jobClassIdsFilter = new QFilter("jobclass","in",jobClassIds);
        return  BusinessDataServiceHelper.load("hbjm_jobclassscm","jobscm,jobfamily,jobclass",
                new QFilter[]{
                    scmIdsFilter,jobClassIdsFilter
                });
    }

    /**
     * Current-version class records with datastatus 1 for the given families, returning parent,
     * jobclasslevel, family and sequence alongside name and number.
     */
    public DynamicObject[] getClassByFamily(List<Long> familyIds) {
        QFilter familyIdsFilter = new QFilter("jobfamily", "in", familyIds);
        return BusinessDataServiceHelper.load("hbjm_jobclasshr", "id , boid , createorg , number , name,jobclasslevel,parent,jobfamily,jobseq",
                new QFilter[]{
                        new QFilter("datastatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", "1"),
                        familyIdsFilter
                });

    }

    /**
     * Four filters apply together: current version, status C, enable 1, and the class ids.
     */
    public DynamicObject[] getClassHrData(List<Long> classIds) {
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter classIdFilter = new QFilter("id", "in", classIds);
        return BusinessDataServiceHelper.load("hbjm_jobclasshr", "id,name,number,parent",
                new QFilter[]{
                        hisVersionFilter,
                        statusFilter,
                        enableFilter,
                        classIdFilter
                });
    }

    /**
     * Uses HRBaseServiceHelper.queryOriginalArray on hbjm_jobhr with the same version, status and
     * enable filters. It matches job ids directly and returns each job's class, family, sequence,
     * scheme and createorg.
     */
    public DynamicObject[] getJobHrData(List<Long> jobId){
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter jobIdFilter = new QFilter("id", "in", jobId);
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return jobHelper.queryOriginalArray("id,name,number,jobclass,jobfamily,jobseq,jobscm,createorg",
                new QFilter[]{
                        hisVersionFilter,
                        statusFilter,
                        enableFilter,
                        jobIdFilter
                });
    }




    /**
     * A position id that only exists in non-current versions yields false.
     */
    public boolean postIsExists(Long postId) {
        DynamicObject[] ids =   BusinessDataServiceHelper.load("hbpm_positionhr", "id",
                new QFilter[]{
                        new QFilter("id", "=", postId),
                        new QFilter("iscurrentversion", "=", "1")
                });
        if(ids.length == 0){
            return false;
        }else{
            return true;
        }
    }
}
