/*
 * Reads an employee's education, work, training, skill, language, patent, project, qualification
 * and reward or punishment rows through QueryServiceHelper, and turns each row into a plain map of
 * display strings for a talent portrait. Each public query builds an employee filter and runs one
 * or two entity queries. It sorts rows newest first with undated rows ahead, converts fields
 * through shared helpers for names, positions and yyyy or yyyy.MM dates, and wraps the list under
 * one key. Single-employee queries return null when every queried entity is empty, while the
 * patent batch returns an empty map, so callers must handle both. Apart from a static lookup
 * filled once at class load, the class holds no state, so its methods can be called in any order.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 人才画像-基础数据查询领域服务
 * 提供教育经历、工作经历、培训记录、语言能力、技能等数据查询功能
 */
public class HrpiPortraitDomainService {

    private static final Log logger = LogFactory.getLog(HrpiPortraitDomainService.class);

    // ==================== 教育经历 ====================
    private static final String EDU_ENTITY = "hrpi_pereduexp";
    /**
     * Graduate school id checked in getSchoolName; a match makes the displayed name come from the
     * free-text schoolrecord field instead of the school reference.
     */
    private static final long OTHER_SCHOOL_ID = 1386848073895945216L;
    /**
     * Every property path read from education rows below, such as graduateschool.id or
     * schoolrecord, appears in this list; adding a new read means adding its path here too.
     */
    private static final String EDU_FIELDS = "id,employee,graduateschool,graduateschool.id,graduateschool.name,education,education.name,major,admissiondate,gradutiondate,ishighestdegree,schoolrecord";

    // ==================== 工作经历 ====================
    private static final String POS_ENTITY = "hrpi_empposorgrel";
    /**
     * Position rows fetch both position.name and job.name so the job name can stand in when the
     * position name is blank.
     */
    private static final String POS_FIELDS = "id,employee,adminorg,adminorg.name,position,position.name,job,job.name,startdate,enddate,iscurrentdata,isdeleted";
    private static final String PRE_WORK_ENTITY = "hrpi_preworkexp";
    /**
     * Prior-employment fields are plain text columns, read with getString directly rather than
     * through name paths.
     */
    private static final String PRE_WORK_FIELDS = "id,employee,unitname,department,position,startdate,enddate";

    // ==================== 培训记录 ====================
    private static final String TRAIN_ENTITY = "hrpi_emptrainfile";
    /**
     * traintype.id decides the type code and startdate drives the in-memory ordering, so both must
     * stay in this list.
     */
    private static final String TRAIN_FIELDS = "id,name,traintype.id,traintype.name,startdate";
    /**
     * Compared in mapTrainTypeCode: a matching id gives the code internal or external, and any
     * other id gives other.
     */
    private static final long TRAIN_TYPE_INTERNAL = 1010L;
    private static final long TRAIN_TYPE_EXTERNAL = 1020L;

    // ==================== 技能 ====================
    private static final String SKILL_ENTITY = "hrpi_rsmproskl";
    /**
     * familiarityid.name supplies the skill level text, and createtime decides the newest-first
     * order.
     */
    private static final String SKILL_FIELDS = "id,employee,name,familiarityid,familiarityid.name,createtime";

    // ==================== 语言 ====================
    private static final String LANG_ENTITY = "hrpi_perlgability";
    /**
     * iswork is read as a boolean that marks a work language.
     */
    private static final String LANG_FIELDS = "id,employee,language,language.name,iswork,createtime";

    // ==================== 专利 ====================
    private static final String PATENT_ENTITY = "hrpi_rsmpatinv";
    /**
     * employee.id is required because queryPatentsBatch groups rows by it; patentcategoryid.id
     * feeds mapCategoryType.
     */
    private static final String PATENT_FIELDS = "id,employee,employee.id,patentname,patentcategoryid,patentcategoryid.id,patentcategoryid.name,patentnumber,createtime";

    // ==================== 项目经历 ====================
    private static final String PROJECT_ENTITY = "hrpi_empproexp";
    /**
     * No skill fields are fetched here; each project item gets an empty skills list instead.
     */
    private static final String PROJECT_FIELDS = "id,employee,name,role,startdate,enddate";

    // ==================== 专业资质 ====================
    private static final String OCP_QUAL_ENTITY = "hrpi_perocpqual";
    /**
     * Both qualification entities use the same field layout, so queryProfessionalQual reads their
     * rows with identical code and merges them into one list.
     */
    private static final String OCP_QUAL_FIELDS = "id,employee,qualification,qualification.name,qualevel,qualevel.name,gettime,createtime";
    private static final String PRACT_QUAL_ENTITY = "hrpi_perpractqual";
    private static final String PRACT_QUAL_FIELDS = "id,employee,qualification,qualification.name,qualevel,qualevel.name,gettime,createtime";

    // ==================== 奖惩经历 ====================
    private static final String RP_ENTITY = "hrpi_perrprecord";
    /**
     * flag holds the reward or punishment marker as text and is tested against 1 and 0 in
     * queryRewardPunishment.
     */
    private static final String RP_FIELDS = "id,employee,type,type.name,flag,level,level.name,rewarddate,content";

    // ==================== 教育经历 ====================

    /**
     * 查询教育经历
     * @param employeeId 员工ID
     * @return Map包含eduList
     */
    public Map<String, Object> queryEduExperience(long employeeId) {
        // Matches rows whose employee reference equals the given id.
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);
        // No order is requested from the query because the rows are sorted in memory below.
        DynamicObjectCollection records = QueryServiceHelper.query(EDU_ENTITY, EDU_FIELDS,
                new QFilter[]{empFilter}, null);

        // Null, rather than an empty eduList, tells the caller there is no education data at all.
        if (records == null || records.isEmpty()) {
            return null;
        }

        // Copied into a list so it can be sorted; nullsFirst with reverseOrder puts rows without
        // an admission date first, then the latest admissions, e.g. 2015, 2010, 2006.
        List<DynamicObject> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparing(
                r -> r.getDate("admissiondate"),
                Comparator.nullsFirst(Comparator.reverseOrder())));

        List<Map<String, Object>> eduList = new ArrayList<>(sorted.size());
        for (DynamicObject record : sorted) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("schoolName", getSchoolName(record));
            item.put("degree", getEducationName(record));
            item.put("major", record.getString("major"));
            // Only the year is shown for education dates; a missing date becomes an empty string.
            item.put("startDate", formatDateYyyy(record.getDate("admissiondate")));
            item.put("endDate", formatDateYyyy(record.getDate("gradutiondate")));
            item.put("isHighest", record.getBoolean("ishighestdegree"));
            eduList.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("eduList", eduList);
        return result;
    }

    /**
     * The education property may hold a referenced object, or the row may carry only the
     * education.name path; the object is tried first and the path is the fallback.
     */
    private String getEducationName(DynamicObject record) {
        Object education = record.get("education");
        if (education instanceof DynamicObject) {
            return ((DynamicObject) education).getString("name");
        }
        return record.getString("education.name");
    }

    private String getSchoolName(DynamicObject record) {
        // A school id equal to OTHER_SCHOOL_ID takes the name from schoolrecord text rather than
        // the reference; both branches turn null into an empty string, so schoolName is never
        // null.
        long schoolId = record.getLong("graduateschool.id");
        if (schoolId == OTHER_SCHOOL_ID) {
            String otherSchool = record.getString("schoolrecord");
            return otherSchool != null ? otherSchool : "";
        }
        String name = record.getString("graduateschool.name");
        return name != null ? name : "";
    }

    // ==================== 工作经历 ====================

    /**
     * 查询工作经历
     * @param employeeId 员工ID
     * @return Map包含workList
     */
    public Map<String, Object> queryWorkExperience(long employeeId) {
        // Fetched once per call and shared by every position row when deciding whether an end date
        // marks an open-ended assignment.
        Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();

        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);
        // Keeps only position rows whose isdeleted value equals the string 0.
        QFilter notDeletedFilter = new QFilter("isdeleted", QCP.equals, "0");
        // Ordered by startdate descending in the query, so position rows arrive newest first and
        // are not sorted again.
        DynamicObjectCollection posRecords = QueryServiceHelper.query(POS_ENTITY, POS_FIELDS,
                new QFilter[]{empFilter, notDeletedFilter}, "startdate desc");

        // Prior work reuses the employee filter but not the deletion filter.
        DynamicObjectCollection preWorkRecords = QueryServiceHelper.query(PRE_WORK_ENTITY, PRE_WORK_FIELDS,
                new QFilter[]{empFilter}, "startdate desc");

        boolean posEmpty = (posRecords == null || posRecords.isEmpty());
        boolean preEmpty = (preWorkRecords == null || preWorkRecords.isEmpty());
        // Null is returned only when both sources are empty; a single empty source just adds no
        // items.
        if (posEmpty && preEmpty) {
            return null;
        }

        List<Map<String, Object>> workList = new ArrayList<>();

        // Position rows are added first and prior-employment rows after them, so the list is
        // grouped by source rather than merged by date.
        if (!posEmpty) {
            for (DynamicObject record : posRecords) {
                Map<String, Object> item = new HashMap<>(8);
                String deptName = record.getString("adminorg.name");
                String posName = record.getString("position.name");
                // When the position reference has no name, the job name is used instead.
                if (posName == null || posName.isEmpty()) {
                    posName = record.getString("job.name");
                }
                String position = buildPosition(deptName, posName);
                Date startDate = record.getDate("startdate");
                Date endDate = record.getDate("enddate");
                // An end date at or after the system maximum date marks the assignment as ongoing,
                // and 至今 is shown in place of the end month.
                boolean isCurrent = isSysMaxDate(endDate, sysMaxDate);
                String startStr = formatDateYyyyMm(startDate);
                String endStr = isCurrent ? "至今" : formatDateYyyyMm(endDate);

                // Example: a start in March 2019 with an open-ended end gives 2019.03-至今.
                item.put("period", startStr + "-" + endStr);
                item.put("position", position);
                item.put("isCurrent", isCurrent);
                // isBeforeJoin is false for this employer's position rows and true for
                // prior-employment rows.
                item.put("isBeforeJoin", false);
                workList.add(item);
            }
        }

        if (!preEmpty) {
            for (DynamicObject record : preWorkRecords) {
                Map<String, Object> item = new HashMap<>(8);
                String unitName = record.getString("unitname");
                String department = record.getString("department");
                String posName = record.getString("position");
                // Unit, department and position are joined with dashes, and blank parts are
                // skipped.
                String position = buildPreWorkPosition(unitName, department, posName);
                Date startDate = record.getDate("startdate");
                Date endDate = record.getDate("enddate");

                // Prior jobs are never flagged as current; a missing end date leaves the text
                // after the separator empty, e.g. 2015.07 - .
                item.put("period", formatDateYyyyMm(startDate) + " - " + formatDateYyyyMm(endDate));
                item.put("position", position);
                item.put("isCurrent", false);
                item.put("isBeforeJoin", true);
                workList.add(item);
            }
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("workList", workList);
        return result;
    }

    // ==================== 培训记录 ====================

    /**
     * 查询培训记录
     * @param employeeId 员工ID
     * @return Map包含list
     */
    public Map<String, Object> queryTrainingRecords(long employeeId) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);

        DynamicObjectCollection records = QueryServiceHelper.query(TRAIN_ENTITY, TRAIN_FIELDS,
                new QFilter[]{empFilter}, null);

        if (records == null || records.isEmpty()) {
            return null;
        }

        List<DynamicObject> sorted = new ArrayList<>(records);
        // Newest start date first, with undated training placed ahead of dated ones.
        sorted.sort(Comparator.comparing(
                r -> r.getDate("startdate"),
                Comparator.nullsFirst(Comparator.reverseOrder())));

        List<Map<String, Object>> list = new ArrayList<>(sorted.size());
        for (DynamicObject record : sorted) {
            String name = record.getString("name");
            String traintypeName = record.getString("traintype.name");

            boolean nameEmpty = (name == null || name.isEmpty());
            boolean typeEmpty = (traintypeName == null || traintypeName.isEmpty());

            // A row is kept when it has a name or a type name; rows missing both are dropped
            // without notice.
            if (!nameEmpty || !typeEmpty) {
                Map<String, Object> item = new HashMap<>(4);
                item.put("name", name != null ? name : "");

                // The type id alone decides typeCode, independent of the type name text.
                Long traintypeId = record.getLong("traintype.id");
                item.put("typeName", traintypeName != null ? traintypeName : "");
                item.put("typeCode", mapTrainTypeCode(traintypeId));

                list.add(item);
            }
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("list", list);
        return result;
    }

    /**
     * Maps the training type id to internal, external or other; null and unknown ids both give
     * other.
     */
    private String mapTrainTypeCode(Long traintypeId) {
        if (traintypeId == null) {
            return "other";
        }
        if (traintypeId.longValue() == TRAIN_TYPE_INTERNAL) {
            return "internal";
        }
        if (traintypeId.longValue() == TRAIN_TYPE_EXTERNAL) {
            return "external";
        }
        return "other";
    }

    // ==================== 语言和技能 ====================

    /**
     * 查询语言能力和技能数据
     * @param employeeId 员工ID
     * @return Map包含skills和languages
     */
    public Map<String, Object> queryLangAndSkill(long employeeId) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);

        // Skills and languages are queried separately with no order and sorted in memory by
        // createtime.
        DynamicObjectCollection skillRecords = QueryServiceHelper.query(SKILL_ENTITY, SKILL_FIELDS,
                new QFilter[]{empFilter}, null);

        DynamicObjectCollection langRecords = QueryServiceHelper.query(LANG_ENTITY, LANG_FIELDS,
                new QFilter[]{empFilter}, null);

        boolean skillEmpty = (skillRecords == null || skillRecords.isEmpty());
        boolean langEmpty = (langRecords == null || langRecords.isEmpty());
        // Null only when both are empty; otherwise both keys are present, and one of them may hold
        // an empty list.
        if (skillEmpty && langEmpty) {
            return null;
        }

        // 处理技能
        List<Map<String, Object>> skills = new ArrayList<>();
        if (!skillEmpty) {
            List<DynamicObject> sortedSkills = new ArrayList<>(skillRecords);
            // Latest createtime first, with undated rows ahead of all dated ones.
            sortedSkills.sort(Comparator.comparing(
                    r -> r.getDate("createtime"),
                    Comparator.nullsFirst(Comparator.reverseOrder())));
            for (DynamicObject record : sortedSkills) {
                Map<String, Object> item = new HashMap<>(4);
                // The skill name passes through as it is and may be null, unlike the level and
                // language name, which fall back to empty strings.
                item.put("name", record.getString("name"));
                String levelName = record.getString("familiarityid.name");
                item.put("level", levelName != null ? levelName : "");
                skills.add(item);
            }
        }

        // 处理语言
        List<Map<String, Object>> languages = new ArrayList<>();
        if (!langEmpty) {
            List<DynamicObject> sortedLangs = new ArrayList<>(langRecords);
            sortedLangs.sort(Comparator.comparing(
                    r -> r.getDate("createtime"),
                    Comparator.nullsFirst(Comparator.reverseOrder())));
            for (DynamicObject record : sortedLangs) {
                Map<String, Object> item = new HashMap<>(4);
                String langName = record.getString("language.name");
                item.put("name", langName != null ? langName : "");
                item.put("isWorkLanguage", record.getBoolean("iswork"));
                languages.add(item);
            }
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("skills", skills);
        result.put("languages", languages);
        return result;
    }

    // ==================== 专利 ====================

    // 专利分类ID到类型编码的映射
    private static final Map<Long, String> CATEGORY_TYPE_MAP = new HashMap<>();
    static {
        // Filled once in this static initializer and only read afterwards, by mapCategoryType.
        CATEGORY_TYPE_MAP.put(1010L, "invention");
        CATEGORY_TYPE_MAP.put(1020L, "utility");
        CATEGORY_TYPE_MAP.put(1030L, "design");
        CATEGORY_TYPE_MAP.put(1040L, "international");
    }

    /**
     * 查询专利（单个员工）
     * @param employeeId 员工ID
     * @return Map包含patents
     */
    public Map<String, Object> queryPatents(long employeeId) {
        // Delegates to the batch query with a one-element list; the result is null when the
        // employee has no patents, because the batch map then has no entry for that id.
        Map<Long, Map<String, Object>> batchResult = queryPatentsBatch(Collections.singletonList(employeeId));
        return batchResult.get(employeeId);
    }

    /**
     * 批量查询员工专利
     * @param employeeIds 员工ID列表
     * @return Map<员工ID, Map包含patents>
     */
    public Map<Long, Map<String, Object>> queryPatentsBatch(List<Long> employeeIds) {
        // Null or empty input returns an empty map without running any query.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }

        // One IN query fetches patents for all requested employees at once.
        QFilter empFilter = new QFilter("employee", QCP.in, employeeIds);
        DynamicObjectCollection records = QueryServiceHelper.query(PATENT_ENTITY, PATENT_FIELDS,
                new QFilter[]{empFilter}, null);

        if (records == null || records.isEmpty()) {
            return new HashMap<>(0);
        }

        // 按员工ID分组
        Map<Long, List<DynamicObject>> grouped = new HashMap<>();
        for (DynamicObject record : records) {
            // Rows are grouped by employee.id, so employees without patents get no key in the
            // result map.
            long empId = record.getLong("employee.id");
            grouped.computeIfAbsent(empId, k -> new ArrayList<>()).add(record);
        }

        // 构建结果
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(grouped.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : grouped.entrySet()) {
            List<DynamicObject> empRecords = entry.getValue();
            // Each group is sorted in place, newest createtime first with undated rows ahead; the
            // grouping lists are fresh ArrayLists built above.
            empRecords.sort(Comparator.comparing(
                    r -> r.getDate("createtime"),
                    Comparator.nullsFirst(Comparator.reverseOrder())));

            List<Map<String, Object>> list = new ArrayList<>(empRecords.size());
            for (DynamicObject record : empRecords) {
                Map<String, Object> item = new HashMap<>(8);
                item.put("name", record.getString("patentname"));
                String categoryName = record.getString("patentcategoryid.name");
                item.put("category", categoryName != null ? categoryName : "");
                String patentNo = record.getString("patentnumber");
                item.put("patentNo", patentNo != null ? patentNo : "");

                // The category id is stored both raw as categoryId and mapped to a type code.
                Long categoryId = record.getLong("patentcategoryid.id");
                item.put("type", mapCategoryType(categoryId));
                item.put("categoryId", categoryId);
                list.add(item);
            }

            Map<String, Object> result = Maps.newHashMap();
            result.put("patents", list);
            resultMap.put(entry.getKey(), result);
        }

        return resultMap;
    }

    /**
     * Null gives an empty string, a listed id gives its code (e.g. 1030 gives design), and any
     * other id gives its own digits (e.g. 1050 gives 1050).
     */
    private String mapCategoryType(Long categoryId) {
        if (categoryId == null) {
            return "";
        }
        String mapped = CATEGORY_TYPE_MAP.get(categoryId);
        return mapped != null ? mapped : String.valueOf(categoryId);
    }

    // ==================== 项目经历 ====================

    /**
     * 查询项目经历
     * @param employeeId 员工ID
     * @return Map包含data
     */
    public Map<String, Object> queryProjectExperience(long employeeId) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);

        // Ordered by startdate descending in the query, so no in-memory sort follows and undated
        // rows fall wherever the database orders nulls.
        DynamicObjectCollection records = QueryServiceHelper.query(PROJECT_ENTITY, PROJECT_FIELDS,
                new QFilter[]{empFilter}, "startdate desc");

        if (records == null || records.isEmpty()) {
            return null;
        }

        List<Map<String, Object>> list = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("name", record.getString("name"));
            item.put("role", record.getString("role"));
            item.put("startDate", formatDateYyyyMm(record.getDate("startdate")));
            item.put("endDate", formatDateYyyyMm(record.getDate("enddate")));
            // skills is always an empty list for each project.
            item.put("skills", new ArrayList<>());
            list.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("data", list);
        return result;
    }

    // ==================== 专业资质（证书） ====================

    /**
     * 查询专业资质（职业资格 + 执业资格）
     * @param employeeId 员工ID
     * @return Map包含qualList
     */
    public Map<String, Object> queryProfessionalQual(long employeeId) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);

        DynamicObjectCollection ocpRecords = QueryServiceHelper.query(OCP_QUAL_ENTITY, OCP_QUAL_FIELDS,
                new QFilter[]{empFilter}, null);

        DynamicObjectCollection practRecords = QueryServiceHelper.query(PRACT_QUAL_ENTITY, PRACT_QUAL_FIELDS,
                new QFilter[]{empFilter}, null);

        boolean ocpEmpty = (ocpRecords == null || ocpRecords.isEmpty());
        boolean practEmpty = (practRecords == null || practRecords.isEmpty());
        // Null only when both qualification sources are empty.
        if (ocpEmpty && practEmpty) {
            return null;
        }

        // 合并数据
        List<QualItem> allItems = new ArrayList<>();

        // Rows from both entities become QualItem objects so that a single sort can order them
        // together, whatever their source.
        if (!ocpEmpty) {
            for (DynamicObject record : ocpRecords) {
                allItems.add(new QualItem(
                        record.getString("qualification.name"),
                        record.getString("qualevel.name"),
                        record.getDate("createtime")));
            }
        }

        if (!practEmpty) {
            for (DynamicObject record : practRecords) {
                allItems.add(new QualItem(
                        record.getString("qualification.name"),
                        record.getString("qualevel.name"),
                        record.getDate("createtime")));
            }
        }

        // 按创建时间降序排序
        allItems.sort(Comparator.comparing((QualItem item) -> item.createtime,
                Comparator.nullsFirst(Comparator.reverseOrder())));

        // After the combined newest-first sort, the source entity is not kept; each output item
        // carries only the name, plus the level text under detail.
        List<Map<String, Object>> qualList = new ArrayList<>(allItems.size());
        for (QualItem item : allItems) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("name", item.name != null ? item.name : "");
            map.put("detail", item.level != null ? item.level : "");
            qualList.add(map);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("qualList", qualList);
        return result;
    }

    /**
     * Holds the three values needed from either qualification entity: name and level text for
     * output, and createtime for ordering.
     */
    private static class QualItem {
        final String name;
        final String level;
        final Date createtime;

        QualItem(String name, String level, Date createtime) {
            this.name = name;
            this.level = level;
            this.createtime = createtime;
        }
    }

    // ==================== 奖惩经历 ====================

    /**
     * 查询奖惩经历
     * @param employeeId 员工ID
     * @return Map包含records
     */
    public Map<String, Object> queryRewardPunishment(long employeeId) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeId);

        DynamicObjectCollection records = QueryServiceHelper.query(RP_ENTITY, RP_FIELDS,
                new QFilter[]{empFilter}, null);

        if (records == null || records.isEmpty()) {
            return null;
        }

        // Newest reward date first; records without a date come before all dated ones.
        List<DynamicObject> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparing(
                r -> r.getDate("rewarddate"),
                Comparator.nullsFirst(Comparator.reverseOrder())));

        List<Map<String, Object>> list = new ArrayList<>(sorted.size());
        for (DynamicObject record : sorted) {
            Map<String, Object> item = new HashMap<>(8);
            String typeName = record.getString("type.name");
            String levelName = record.getString("level.name");
            String dateStr = formatDateYyyy(record.getDate("rewarddate"));
            String content = record.getString("content");
            String flag = record.getString("flag");

            String typeValue;
            // Flag text 1 means reward and 0 means punishment; any other value, including null,
            // gives an empty type.
            if ("1".equals(flag)) {
                typeValue = "reward";
            } else if ("0".equals(flag)) {
                typeValue = "punish";
            } else {
                typeValue = "";
            }

            // Example: a type named Commendation with a 2021 date becomes Commendation(2021); with
            // no date, formatDateYyyy returns an empty string and the bare type name is kept.
            String name = typeName;
            if (dateStr != null && !dateStr.isEmpty()) {
                name = typeName + "(" + dateStr + ")";
            }

            // The description joins level and content with a full-width comma and leaves out
            // whichever is blank, e.g. level A and content B give A，B.
            StringBuilder desc = new StringBuilder();
            if (levelName != null && !levelName.isEmpty()) {
                desc.append(levelName);
            }
            if (content != null && !content.isEmpty()) {
                if (desc.length() > 0) {
                    desc.append("，");
                }
                desc.append(content);
            }

            item.put("name", name);
            item.put("description", desc.toString());
            item.put("type", typeValue);
            list.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("records", list);
        return result;
    }

    // ==================== 工具方法 ====================

    private boolean isSysMaxDate(Date date, Date sysMaxDate) {
        // A null end date or a null system maximum both count as not current.
        if (date == null || sysMaxDate == null) {
            return false;
        }
        // The test is at-or-after rather than equality, so an end date later than the system
        // maximum also counts as open-ended.
        return !date.before(sysMaxDate);
    }

    /**
     * Joins department and position with a dash and skips null or empty parts, e.g. Sales and null
     * give Sales, and two blanks give an empty string.
     */
    private String buildPosition(String dept, String pos) {
        StringBuilder sb = new StringBuilder();
        if (dept != null && !dept.isEmpty()) {
            sb.append(dept);
        }
        if (pos != null && !pos.isEmpty()) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(pos);
        }
        return sb.toString();
    }

    /**
     * Same joining rule over three parts in order: unit, department, position.
     */
    private String buildPreWorkPosition(String unit, String dept, String pos) {
        StringBuilder sb = new StringBuilder();
        if (unit != null && !unit.isEmpty()) {
            sb.append(unit);
        }
        if (dept != null && !dept.isEmpty()) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(dept);
        }
        if (pos != null && !pos.isEmpty()) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(pos);
        }
        return sb.toString();
    }

    /**
     * Year-only text through HRDateTimeUtils; null gives an empty string, which
     * queryRewardPunishment relies on to detect a missing date.
     */
    private String formatDateYyyy(Date date) {
        if (date == null) {
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy");
    }

    /**
     * Year and month separated by a dot, e.g. March 2019 gives 2019.03; null gives an empty
     * string.
     */
    private String formatDateYyyyMm(Date date) {
        if (date == null) {
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy.MM");
    }
}
