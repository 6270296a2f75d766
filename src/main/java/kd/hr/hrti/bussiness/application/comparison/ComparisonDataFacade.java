/*
 * Acts as the single entry point for the person-position comparison. It owns one assembler per
 * section, forwards each build call to it, and loads position or job records and incumbent ids. It
 * also holds a per-batch cache of card fields, per-region records and full-time-split
 * highest-degree maps. prepareEmployeeContext fills the cache and clearEmployeeContext empties it;
 * the assemblers built with this facade read it through the getCtx getters, which fall back to
 * direct queries while it is empty. The cache is plain instance state, so one instance holds one
 * batch at a time, and the intended order is prepare, build sections, clear.
 */
package kd.hr.hrti.bussiness.application.comparison;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;

/**
 * 人岗对比入口协调器（Facade 模式）
 *
 * 职责：
 * 1. 持有所有 Assembler 的引用
 * 2. 缓存当前批次员工的共享数据（cardField、行政信息作用域、最高学历），供各 Assembler 复用
 */
public class ComparisonDataFacade {

    // ========== Assembler 实例 ==========
    private final EmployeeDomainService employeeDomainService;
    private final HeaderTitleAssembler headerTitleAssembler;
    private final EmployeeEditAssembler employeeEditAssembler;
    private final BasicInfoAssembler basicInfoAssembler;
    private final EducationAssembler educationAssembler;
    private final EmpPosOrgRelAssembler empPosOrgRelAssembler;
    private final RankGradeAssembler rankGradeAssembler;
    private final PerformanceAssembler performanceAssembler;
    private final TalentTagAssembler talentTagAssembler;
    private final TalentInventoryAssembler talentInventoryAssembler;
    private final ReservePoolAssembler reservePoolAssembler;
    private final SuccessionPlanAssembler successionPlanAssembler;
    private final QualificationAssembler qualificationAssembler;
    private final PatentAssembler patentAssembler;
    private final JobProfileAssembler jobProfileAssembler;

    // ========== 员工数据缓存（按批次复用） ==========
    /**
     * 当前批次的 cardField 缓存
     * 在 prepareEmployeeContext 中批量预取后存入，各 assembler 优先读此缓存
     */
    private Map<Long, Map<String, Object>> ctxCardField;
    /**
     * Per-region record by employee id; filled only by prepareEmployeeContext and null otherwise.
     */
    private Map<Long, DynamicObject> ctxPerRegion;
    /**
     * 当前批次的 HighestDegreeMap 缓存（按是否全日制拆分）
     * 由 prepareEmployeeContext 批量预取，cardField 查询与各 Assembler 共享同一份数据
     */
    private Map<Long, Map<Boolean, DynamicObject>> ctxHighestDegreeMap;

    // ========== 构造函数 ==========

    public ComparisonDataFacade() {
        this.employeeDomainService = new EmployeeDomainService();
        // These three assemblers receive this facade and read employee data through the getCtx
        // getters; the others are given no reference to it.
        this.headerTitleAssembler = new HeaderTitleAssembler(this);
        this.employeeEditAssembler = new EmployeeEditAssembler(this);
        this.basicInfoAssembler = new BasicInfoAssembler(this);
        this.educationAssembler = new EducationAssembler();
        this.empPosOrgRelAssembler = new EmpPosOrgRelAssembler();
        this.rankGradeAssembler = new RankGradeAssembler();
        this.performanceAssembler = new PerformanceAssembler();
        this.talentTagAssembler = new TalentTagAssembler();
        this.talentInventoryAssembler = new TalentInventoryAssembler();
        this.reservePoolAssembler = new ReservePoolAssembler();
        this.successionPlanAssembler = new SuccessionPlanAssembler();
        this.qualificationAssembler = new QualificationAssembler();
        this.patentAssembler = new PatentAssembler();
        this.jobProfileAssembler = new JobProfileAssembler();
    }

    // ========== 缓存批量预取与清理 ==========

    /**
     * 批量预取员工基础数据并缓存，减少重复查询
     */
    public void prepareEmployeeContext(List<Long> employeeIds) {
        // Null or empty input returns without touching the cache, so data from an earlier batch
        // stays in place.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return;
        }
        // Must run before getCardField, because the degree map is passed into that call.
        ctxHighestDegreeMap = employeeDomainService.queryHighestDegreeMapSplitByFullTime(employeeIds);
        ctxCardField = employeeDomainService.getCardField(employeeIds, ctxHighestDegreeMap);
        ctxPerRegion = employeeDomainService.queryPerRegionMap(employeeIds);
    }

    /**
     * Call after each batch; the getters return any non-null cached map without checking which ids
     * it covers.
     */
    public void clearEmployeeContext() {
        ctxCardField = null;
        ctxPerRegion = null;
        ctxHighestDegreeMap = null;
    }

    /**
     * 获取当前批次的 HighestDegreeMap
     * 各 Assembler 调用此方法获取共享数据，缓存优先
     */
    Map<Long, Map<Boolean, DynamicObject>> getCtxHighestDegreeMap(List<Long> employeeIds) {
        // The cached map is returned even when employeeIds differ from the prepared batch, so ids
        // outside that batch find no entry.
        if (ctxHighestDegreeMap != null) {
            return ctxHighestDegreeMap;
        }
        return employeeDomainService.queryHighestDegreeMapSplitByFullTime(employeeIds);
    }

    /**
     * 获取当前批次的 CardField 数据
     * 各 Assembler 优先调用此方法，缓存优先
     */
    Map<Long, Map<String, Object>> getCtxCardField(List<Long> employeeIds) {
        if (ctxCardField != null) {
            return ctxCardField;
        }
        // The uncached fallback uses the one-argument getCardField, without a precomputed degree
        // map.
        return employeeDomainService.getCardField(employeeIds);
    }

    /**
     * 获取当前批次的行政信息作用域（PerRegion）数据
     * 各 Assembler 优先调用此方法，缓存优先
     */
    Map<Long, DynamicObject> getCtxPerRegion(List<Long> employeeIds) {
        if (ctxPerRegion != null) {
            return ctxPerRegion;
        }
        return employeeDomainService.queryPerRegionMap(employeeIds);
    }

    // ========== 数据加载方法 ==========

    /**
     * 加载岗位信息（返回 DynamicObject，供各 Assembler 按需取值）
     *
     * @param positionId 岗位ID
     * @return 岗位动态对象
     */
    public DynamicObject loadPosition(Long positionId) {
        // A null or zero id returns null without a load; otherwise one record is loaded from
        // entity hbpm_positionhrf7.
        if (positionId == null || positionId == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(positionId, "hbpm_positionhrf7");
    }

    /**
     * 加载职务信息（返回 DynamicObject）
     *
     * @param jobId 职务ID
     * @return 职务动态对象
     */
    public DynamicObject loadJob(Long jobId) {
        // A null or zero id returns null; otherwise one record is loaded from entity hbjm_jobhr.
        if (jobId == null || jobId == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(jobId, "hbjm_jobhr");
    }

    /**
     * 查询在任者ID列表
     * @param type 类型：job=职务，其他按岗位查询
     * @param id 岗位/职务ID
     * @return 在任者ID列表
     */
    public List<Long> queryIncumbentEmpIds(String type, Long id) {
        // Any type other than exactly "job", including null, is looked up by position.
        if ("job".equals(type)) {
            return employeeDomainService.queryEmpIdsByJobId(id);
        } else {
            return employeeDomainService.queryEmpIdsByPositionId(id);
        }
    }

    // ========== 组装方法（委托给各 Assembler） ==========

    /**
     * 构建头部标题数据
     */
    public Map<String, Object> buildHeaderTitleData(List<Long> employeeIds) {
        return headerTitleAssembler.buildHeaderTitleData(employeeIds);
    }

    /**
     * 构建基本信息数据
     */
    public Map<String, Object> buildBasicInfoData(List<Long> employeeIds) {
        return basicInfoAssembler.buildBasicInfoData(employeeIds);
    }

    /**
     * 构建教育背景数据
     */
    public Map<String, Object> buildEducationData(List<Long> employeeIds) {
        return educationAssembler.buildEducationData(employeeIds);
    }

    /**
     * 构建当前岗位+组织数据
     */
    public Map<String, Object> buildEmpPosOrgRelData(List<Long> employeeIds) {
        return empPosOrgRelAssembler.buildEmpPosOrgRelData(employeeIds);
    }

    /**
     * 构建职级数据
     */
    public Map<String, Object> buildRankGradeData(List<Long> employeeIds) {
        return rankGradeAssembler.buildRankGradeData(employeeIds);
    }

    /**
     * 构建绩效数据
     */
    public Map<String, Object> buildPerformanceData(List<Long> employeeIds) {
        return performanceAssembler.buildPerformanceData(employeeIds);
    }

    /**
     * 构建标签数据
     */
    public Map<String, Object> buildTalentTagData(List<Long> employeeIds) {
        return talentTagAssembler.buildTalentTagData(employeeIds);
    }

    /**
     * 构建人才盘点数据
     */
    public Map<String, Object> buildTalentInventoryData(List<Long> employeeIds) {
        return talentInventoryAssembler.buildTalentInventoryData(employeeIds);
    }

    /**
     * 构建人才池数据
     */
    public Map<String, Object> buildReservePoolData(List<Long> employeeIds) {
        return reservePoolAssembler.buildReservePoolData(employeeIds);
    }

    /**
     * 构建继任计划数据
     */
    public Map<String, Object> buildSuccessionPlanData(List<Long> employeeIds) {
        return successionPlanAssembler.buildSuccessionPlanData(employeeIds);
    }

    /**
     * 构建项目经验数据
     */
    public Map<String, Object> buildProjectExperienceData(List<Long> employeeIds) {
        // Project experience is built by the assembler that also builds current position and
        // organization data.
        return empPosOrgRelAssembler.buildProjectExperienceData(employeeIds);
    }

    /**
     * 构建资质证书数据
     */
    public Map<String, Object> buildQualificationData(List<Long> employeeIds) {
        return qualificationAssembler.buildQualificationData(employeeIds);
    }

    /**
     * 构建专利数据
     */
    public Map<String, Object> buildPatentData(List<Long> employeeIds) {
        return patentAssembler.buildPatentData(employeeIds);
    }

    /**
     * 构建员工编辑页数据
     */
    public Map<String, Object> buildEmployeeEditData(List<Long> employeeIds) {
        return employeeEditAssembler.buildEmployeeEditData(employeeIds);
    }

    // ========== 人岗画像 ==========

    /**
     * 构建人岗画像数据
     *
     * @param dy 岗位或职务动态对象
     * @param type 类型：position=岗位, job=职务
     * @param allEmpIds 全部在任者ID列表（不分页）
     * @param page 当前页
     * @param pageSize 每页条数
     * @return 人岗画像数据
     */
    public Map<String, Object> buildJobProfileData(DynamicObject dy, String type, List<Long> allEmpIds, int page, int pageSize) {
        // The full incumbent list and the paging values are forwarded unchanged.
        return jobProfileAssembler.buildJobProfileData(dy, type, allEmpIds, page, pageSize);
    }
}
