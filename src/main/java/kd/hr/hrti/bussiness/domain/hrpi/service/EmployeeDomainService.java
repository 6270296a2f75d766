/*
 * Assembles employee profile data from HR person tables into one map per employee, keyed by
 * employee id, and offers batch lookups that index related records by employee. getCardField is
 * the main path. First, setEmployeeAndAttInfo creates a map for each live employee row and merges
 * in the current employment relation, contacts, current job qualification, major credential and
 * highest degree. Then getCardFieldsByAssignment adds assignment and service-length values, and
 * setEmpPosInfo adds the current primary position and the workplace country. All steps write into
 * the same result map, so later steps overwrite keys set earlier, such as startdate, enddate and
 * job. setBaseData turns each referenced base-data object into name, _number and _id entries.
 */
package kd.hr.hrti.bussiness.domain.hrpi.service;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Holds no mutable state; every method builds its own HRBaseServiceHelper per call and queries
 * anew.
 */
public class EmployeeDomainService {
    private static final Log LOG = LogFactory.getLog(EmployeeDomainService.class);

    /**
     * Passes the single filter to BusinessDataServiceHelper.load for whatever entity serviceName
     * names and returns the loaded objects unchanged.
     */
    public DynamicObject[] listPersonAttachs(String serviceName, String selectProperties, QFilter qFilter) {
        return BusinessDataServiceHelper.load(serviceName, selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Reads only the current (iscurrentdata = 1) employment relation of the employee and returns a
     * single object rather than an array.
     */
    public DynamicObject getEmpentrel(long employeeId) {
        return new HRBaseServiceHelper("hrpi_empentrel").loadOne("id,employee,entrydate,ishired,laborreltype,laborrelstatus", new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentdata", "=", "1")});
    }

    /**
     * Returns the employee's position relations, current and past, whose posstatus id is in the
     * fixed list; unlike queryEmpIdsByPositionId it applies no iscurrentdata or isdeleted filter
     * and imposes no order.
     */
    public DynamicObject[] queryAllEmpPosOrgRel(long employeeId) {
        HRBaseServiceHelper personExpService = new HRBaseServiceHelper("hrpi_empposorgrel");
        return personExpService.query("startdate,enddate,postype_id,iscurrentdata,job.name,position.name,posstatus", new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("posstatus.id", "in", new Long[]{1010L})
        });
    }

    /**
     * Returns every job qualification row of the employee with no current-data filter, so
     * historical job levels come back alongside the current one, unsorted.
     */
    public DynamicObject[] queryAllEmpJobRel(long employeeId) {
        QFilter empIdQFilter = new QFilter("employee", "=", employeeId);
        HRBaseServiceHelper empJobService = new HRBaseServiceHelper("hrpi_empjobrel");
        return empJobService.query("startdate,enddate,joblevel.name", new QFilter[]{empIdQFilter});
    }

    /**
     * 通过职位id查询人员id集合
     *
     * @param positionId 职位id
     * @return 人员id集合
     */
    public List<Long> queryEmpIdsByPositionId(Long positionId) {
        // A null or zero position id short-circuits to an empty, mutable list without any query.
        if (positionId == null || positionId == 0L) {
            return new ArrayList<>();
        }
        // Only current, undeleted position relations are read; startdate is selected so
        // collectDistinctEmpIds can order employees by it.
        DynamicObject[] empPosOrgRels = new HRBaseServiceHelper("hrpi_empposorgrel")
                .query("employee.id,startdate",
                        new QFilter[]{new QFilter("position.id", "=", positionId),
                                new QFilter("iscurrentdata", "=", "1"),
                                new QFilter("isdeleted", "=", "0")
                        });
        return collectDistinctEmpIds(empPosOrgRels);
    }

    /**
     * 通过职务id查询人员id集合
     *
     * @param jobId 职务id
     * @return 人员id集合
     */
    public List<Long> queryEmpIdsByJobId(Long jobId) {
        // Same guard as queryEmpIdsByPositionId: a null or zero job id yields an empty list with
        // no query.
        if (jobId == null || jobId == 0L) {
            return new ArrayList<>();
        }
        // Matches on job.id instead of position.id with otherwise identical filters, so an
        // employee holding several positions with this job appears only once after
        // collectDistinctEmpIds.
        DynamicObject[] empPosOrgRels = new HRBaseServiceHelper("hrpi_empposorgrel")
                .query("employee.id,startdate",
                        new QFilter[]{new QFilter("job.id", "=", jobId),
                                new QFilter("iscurrentdata", "=", "1"),
                                new QFilter("isdeleted", "=", "0")
                        });
        return collectDistinctEmpIds(empPosOrgRels);
    }

    /**
     * 从任职经历数组中收集并排序不重复的人员ID列表
     *
     * @param empPosOrgRels 任职经历动态实体数组，包含employee.id和startdate等字段
     * @return 排序后的不重复人员ID列表，按开始日期降序排列，过滤掉ID为0的记录
     * 
     * 处理流程：
     * 1. 空值检查：如果输入数组为空，返回空列表
     * 2. 排序处理：按startdate字段降序排列，null值排在最后
     * 3. 提取数据：提取employee.id字段
     * 4. 数据过滤：过滤掉ID为0的记录（无效的员工ID）
     * 5. 去重处理：提取不重复的ID列表
     */
    private List<Long> collectDistinctEmpIds(DynamicObject[] empPosOrgRels) {
        // A null or empty array gives an empty list.
        if (HRArrayUtils.isEmpty(empPosOrgRels)) {
            return new ArrayList<>();
        }
        // Stream.sorted is stable and distinct keeps the first occurrence, so each employee is
        // placed by their latest start date. Example: rows (A, t3), (B, no date), (A, t1), (C, t2)
        // with t3 > t2 > t1 sort to A(t3), C(t2), A(t1), B, and mapping plus distinct gives [A, C,
        // B].
        return Arrays.stream(empPosOrgRels)
                .sorted(Comparator.comparing(dy -> dy.getDate("startdate"),
                        Comparator.nullsLast(Comparator.reverseOrder())))
                .map(dy -> dy.getLong("employee.id"))
                .filter(id -> id != 0L) // 过滤掉ID为0的记录
                .distinct()
                .collect(Collectors.toList());

    }

    /**
     * 获取卡片字段信息
     *
     * @param empIds 员工ID列表
     * @return 卡片字段信息
     */
    public Map<Long, Map<String, Object>> getCardField(List<Long> empIds) {
        // Delegates with a null preloaded map, so the highest-degree records are queried from the
        // database.
        return getCardField(empIds, null);
    }

    /**
     * 获取卡片字段信息
     *
     * @param empIds                    员工ID列表
     * @param preLoadedHighestDegreeMap 预先加载的最高学位经历（可为null）
     * @return 卡片字段信息
     */
    public Map<Long, Map<String, Object>> getCardField(List<Long> empIds,
                                                       Map<Long, Map<Boolean, DynamicObject>> preLoadedHighestDegreeMap) {
        // The outer map is a concurrent map; the inner per-employee maps are plain HashMaps, so
        // null field values such as a missing birthday are stored only in the inner maps.
        Map<Long, Map<String, Object>> resultMap = Maps.newConcurrentMap();
        // Must run first: it creates the per-employee entries, and every later step only fills
        // entries that already exist.
        Set<Long> assignmentIds = setEmployeeAndAttInfo(empIds, resultMap, preLoadedHighestDegreeMap);
        // No live employee row matched, so the assignment and position queries are skipped
        // entirely.
        if (CollectionUtils.isEmpty(resultMap)) {
            return resultMap;
        }
        // Order matters: setEmpPosInfo runs last and overwrites startdate, enddate and the job
        // keys written earlier from the employment relation and the job qualification.
        getCardFieldsByAssignment(assignmentIds, resultMap);
        setEmpPosInfo(resultMap, assignmentIds);
        return resultMap;
    }

    /**
     * 批量查询人员信息，并设置属性值
     *
     * @param empIds                    员工ID列表
     * @param resultMap                 存放员工卡片信息
     * @param preLoadedHighestDegreeMap 预先加载的最高学位经历（可为null）
     * @return 任职信息ID
     */
    private Set<Long> setEmployeeAndAttInfo(List<Long> empIds, Map<Long, Map<String, Object>> resultMap,
                                            Map<Long, Map<Boolean, DynamicObject>> preLoadedHighestDegreeMap) {
        String empField = "id,assignment,name,enname,empnumber,headsculpture,birthday,age,nationality,gender" +
                ",folk,globalperson,procreatstatus,marriagestatus";
        // Duplicate ids collapse in the hash set, and deleted employees are excluded, so an id
        // without a live row gets no entry and is ignored by every later merge.
        DynamicObject[] empDys = new HRBaseServiceHelper("hrpi_employee").query(empField, new QFilter[]{new QFilter("id", "in", Sets.newHashSet(empIds)), new QFilter("isdeleted", "=", "0")});
        if (HRArrayUtils.isEmpty(empDys)) {
            // Returning here leaves resultMap empty, which getCardField treats as the signal to
            // stop.
            return Sets.newHashSet();
        }
        // Assignment ids are gathered from every employee row; they drive the assignment,
        // service-length and position queries later.
        Set<Long> assignmentIds = Arrays.stream(empDys).map(empDy -> empDy.getLong("assignment.id")).collect(Collectors.toSet());
        Arrays.stream(empDys).forEach(empDy -> {
            long empId = empDy.getLong("id");
            // resultMap comes fresh from getCardField, so the default new map is normally used; an
            // existing entry would be reused and extended.
            Map<String, Object> empInfo = resultMap.getOrDefault(empId, Maps.newHashMap());
            empInfo.put("name", empDy.getString("name"));
            empInfo.put("enname", empDy.getString("enname"));
            empInfo.put("empnumber", empDy.getString("empnumber"));
            // The employee number is stored under both empnumber and number, so either key can be
            // read.
            empInfo.put("number", empDy.getString("empnumber"));
            String headPicture = empDy.getString("headsculpture");
            // An empty headsculpture is replaced with a fixed default image path.
            empInfo.put("headsculpture", HRStringUtils.isEmpty(headPicture) ? "images/pc/emotion/default_person_82_82.png" : headPicture);
            setBaseData("gender", empDy.getDynamicObject("gender"), empInfo);
            setBaseData("nationality", empDy.getDynamicObject("nationality"), empInfo);
            setBaseData("folk", empDy.getDynamicObject("folk"), empInfo);
            setBaseData("marriagestatus", empDy.getDynamicObject("marriagestatus"), empInfo);
            setBaseData("procreatstatus", empDy.getDynamicObject("procreatstatus"), empInfo);
            empInfo.put("globalperson_id", empDy.getLong("globalperson.id"));
            empInfo.put("age", empDy.getInt("age"));
            empInfo.put("birthday", empDy.getDate("birthday"));
            resultMap.put(empId, empInfo);
        });
        // Passing null for properties selects the default field list of queryEmpEntRelMap; the
        // isNotEmpty check skips relations of employees that have no entry.
        Map<Long, DynamicObject> empEntRelMap = queryEmpEntRelMap(empIds, null);
        empEntRelMap.forEach((empId, empEntRelDy) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            if (HRMapUtils.isNotEmpty(objectMap)) {
                setBaseData("laborrelstatus", empEntRelDy.getDynamicObject("laborrelstatus"), objectMap);
                setBaseData("laborreltype", empEntRelDy.getDynamicObject("laborreltype"), objectMap);
                setBaseData("enterprise", empEntRelDy.getDynamicObject("enterprise"), objectMap);
                // These startdate and enddate values are replaced later by the primary position
                // relation's dates in setEmpPosInfo when such a relation exists.
                objectMap.put("startdate", empEntRelDy.getDate("startdate"));
                objectMap.put("enddate", empEntRelDy.getDate("enddate"));
                objectMap.put("entrydate", empEntRelDy.getDate("entrydate"));
                objectMap.put("ishired", empEntRelDy.getBoolean("ishired"));
                objectMap.put("istrial", empEntRelDy.getBoolean("istrial"));
            }
        });
        Map<Long, DynamicObject> perContactsMap = queryPerContactsMap(empIds, null);
        perContactsMap.forEach((empId, perContactsDy) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            if (HRMapUtils.isNotEmpty(objectMap)) {
                objectMap.put("phone", perContactsDy.getString("phone"));
                objectMap.put("peremail", perContactsDy.getString("peremail"));
            }
        });
        // Gives one current job qualification per employee: the one with the latest startdate, as
        // chosen by getEmpJobRelGroupByPersonId.
        Map<Long, DynamicObject> empJobRelObjMap = getEmpJobRelGroupByPersonId(empIds);
        empJobRelObjMap.forEach((empId, empJobRelDy) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            if (HRMapUtils.isNotEmpty(objectMap)) {
                setBaseData("joblevel", empJobRelDy.getDynamicObject("joblevel"), objectMap);
                setBaseData("jobseq", empJobRelDy.getDynamicObject("jobseq"), objectMap);
                setBaseData("jobgrade", empJobRelDy.getDynamicObject("jobgrade"), objectMap);
                setBaseData("jobclass", empJobRelDy.getDynamicObject("jobclass"), objectMap);
                setBaseData("jobfamily", empJobRelDy.getDynamicObject("jobfamily"), objectMap);
                // The job key written here is overwritten by setEmpPosInfo when the employee has a
                // current primary position relation.
                setBaseData("job", empJobRelDy.getDynamicObject("job"), objectMap);
                objectMap.put("jobstartdate", empJobRelDy.getDate("startdate"));
            }
        });
        // Only the major credential (ismajor = 1) is read; its number becomes identitynumber.
        Map<Long, DynamicObject> primaryPerCreMap = queryPrimaryPerCreMap(empIds, null);
        primaryPerCreMap.forEach((empId, primaryPerCreDy) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            if (HRMapUtils.isNotEmpty(objectMap)) {
                setBaseData("credentialstype", primaryPerCreDy.getDynamicObject("credentialstype"), objectMap);
                objectMap.put("identitynumber", primaryPerCreDy.getString("number"));
            }
        });
        // 使用预加载的数据或从数据库查询
        Map<Long, Map<Boolean, DynamicObject>> highestDegreeMap = preLoadedHighestDegreeMap != null
                ? preLoadedHighestDegreeMap
                : queryHighestDegreeMapSplitByFullTime(empIds);
        highestDegreeMap.forEach((empId, degreeByFullTime) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            if (HRMapUtils.isNotEmpty(objectMap)) {
                // The full-time highest degree wins, and the part-time record is used only when no
                // full-time one exists. Example: {true: X, false: Y} gives X, and {false: Y} gives
                // Y.
                DynamicObject highestDegreeDy = degreeByFullTime.get(Boolean.TRUE);
                if (highestDegreeDy == null) {
                    highestDegreeDy = degreeByFullTime.get(Boolean.FALSE);
                }
                if (highestDegreeDy == null) {
                    // Returning inside forEach only skips this employee; the remaining employees
                    // are still processed.
                    return;
                }

                setBaseData("graduateschool", highestDegreeDy.getDynamicObject("graduateschool"), objectMap);
                setBaseData("education", highestDegreeDy.getDynamicObject("education"), objectMap);
                setBaseData("degree", highestDegreeDy.getDynamicObject("degree"), objectMap);
                objectMap.put("admissiondate", highestDegreeDy.getDate("admissiondate"));
                objectMap.put("gradutiondate", highestDegreeDy.getDate("gradutiondate"));
                objectMap.put("isfulltime", highestDegreeDy.getBoolean("isfulltime"));
                objectMap.put("major", highestDegreeDy.getString("major"));
            }
        });
        return assignmentIds;
    }

    /**
     * 批量查询任职信息，并设置属性值
     *
     * @param assignmentIds 任职信息ID
     * @param resultMap     总结果集，存放所有的数据
     */
    private void setAssignmentAttInfo(Collection<Long> assignmentIds, Map<Long, Map<String, Object>> resultMap) {
        // Reads current service-length rows for the assignments and copies the three year figures
        // as BigDecimal; rows are matched to maps by employee.id, not by assignment.
        DynamicObject[] perSerLensInfo = new HRBaseServiceHelper("hrpi_perserlen").query("employee,comserviceyear,workyear,socialworkage", new QFilter[]{
                new QFilter("assignment", "in", assignmentIds),
                new QFilter("iscurrentdata", "=", "1")
        });
        if (HRArrayUtils.isEmpty(perSerLensInfo)) {
            // With no rows, the maps simply lack the comserviceyear, workyear and socialworkage
            // keys.
            return;
        }
        for (DynamicObject dy : perSerLensInfo) {
            if (dy != null) {
                Long employeeId = dy.getLong("employee.id");
                Map<String, Object> objectMap = resultMap.get(employeeId);
                // If several current rows belong to one employee, the last one read determines the
                // stored values.
                if (HRMapUtils.isNotEmpty(objectMap)) {
                    objectMap.put("comserviceyear", dy.getBigDecimal("comserviceyear"));
                    objectMap.put("workyear", dy.getBigDecimal("workyear"));
                    objectMap.put("socialworkage", dy.getBigDecimal("socialworkage"));
                }
            }
        }
    }

    /**
     * @Description: 获取任职经历相关信息
     */
    private void setEmpPosInfo(Map<Long, Map<String, Object>> resultMap, Set<Long> assignmentIds) {
        //只取当前人员的，现任和主任职经历
        DynamicObject[] primaryEmpPosDys = new HRBaseServiceHelper("hrpi_empposorgrel").query("id,employee,company,adminorg,position,job,startdate,enddate,workplace,contractworkplace,postype,posstatus,"
                + "orgrelseq,isprimary,location", new QFilter[]{new QFilter("assignment", "in", assignmentIds),
                new QFilter("iscurrentdata", "=", "1"),
                new QFilter("isprimary", "=", "1"),
                new QFilter("isdeleted", "=", "0")});
        // Keyed by employee id; if an employee has several current primary rows, the later one
        // read replaces the earlier.
        Map<Long, DynamicObject> empIdEmpPosMapping =
                Stream.of(primaryEmpPosDys).collect(Collectors.toMap(dy -> dy.getLong("employee.id")
                        , dy -> dy, (oldValue, newValue) -> newValue));
        // Collects the workplace id of every chosen row, possibly repeated; the list is empty only
        // when no primary row was found, and then the workplace load is skipped.
        List<Long> workPlaceIds = empIdEmpPosMapping.values().stream()
                .map(dy -> dy.getLong("workplace.id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> workPlacesMap = new HashMap<>(resultMap.size());
        if (!CollectionUtils.isEmpty(workPlaceIds)) {
            // Workplaces are loaded with country so that the country name, id and number can be
            // read through the reference.
            DynamicObject[] workPlaces = BusinessDataServiceHelper.load("hbss_workplace", "id,name,number,country",
                    new QFilter[]{new QFilter("id", "in", workPlaceIds)});
            workPlacesMap = Stream.of(workPlaces).collect(Collectors.toMap(dy -> dy.getLong("id")
                    , dy -> dy));
        }
        // Copied into an effectively final local because workPlacesMap is reassigned above and the
        // lambda can only capture effectively final variables.
        Map<Long, DynamicObject> finalWorkPlacesMap = workPlacesMap;
        empIdEmpPosMapping.forEach((empId, primaryEmpPosOrgRel) -> {
            Map<String, Object> objectMap = resultMap.get(empId);
            // Employees without an entry in resultMap are skipped.
            if (HRMapUtils.isEmpty(objectMap)) {
                return;
            }
            if (primaryEmpPosOrgRel != null) {
                // get is used for id, orgrelseq and the dates, so their stored object types pass
                // into the map unchanged.
                objectMap.put("empposorgrel_id", primaryEmpPosOrgRel.get("id"));
                objectMap.put("orgrelseq", primaryEmpPosOrgRel.get("orgrelseq"));
                objectMap.put("startdate", primaryEmpPosOrgRel.get("startdate"));
                objectMap.put("enddate", primaryEmpPosOrgRel.get("enddate"));
                setBaseData("company", primaryEmpPosOrgRel.getDynamicObject("company"), objectMap);
                setBaseData("adminorg", primaryEmpPosOrgRel.getDynamicObject("adminorg"), objectMap);
                setBaseData("position", primaryEmpPosOrgRel.getDynamicObject("position"), objectMap);
                setBaseData("job", primaryEmpPosOrgRel.getDynamicObject("job"), objectMap);
                setBaseData("posstatus", primaryEmpPosOrgRel.getDynamicObject("posstatus"), objectMap);
                setBaseData("postype", primaryEmpPosOrgRel.getDynamicObject("postype"), objectMap);
                // The workplace reference is stored under the location key, which gives location,
                // location_number and location_id.
                setBaseData("location", primaryEmpPosOrgRel.getDynamicObject("workplace"), objectMap);
                objectMap.put("isprimary", primaryEmpPosOrgRel.getBoolean("isprimary"));
                long workPlaceId = primaryEmpPosOrgRel.getLong("workplace.id");
                DynamicObject workPlaceDy = finalWorkPlacesMap.get(workPlaceId);
                if (workPlaceDy != null) {
                    // Country details come from the separately loaded workplace, not from the
                    // position row, and are set only when that workplace was found.
                    objectMap.put("location_country", workPlaceDy.getLocaleString("country.name").getLocaleValue());
                    objectMap.put("location_country_id", workPlaceDy.get("country.id"));
                    objectMap.put("location_country_number", workPlaceDy.get("country.number"));
                }
            }
        });
    }

    /**
     * @Description: 通过任职信息获取卡片信息数据
     */
    private void getCardFieldsByAssignment(Collection<Long> assignmentIds, Map<Long, Map<String, Object>> resultMap) {
        // Each assignment row carries its employee, and that employee id locates the map to fill.
        DynamicObject[] assignmentInfo = new HRBaseServiceHelper("hrpi_assignment").query("id,employee,org,isprimary,country,adminorg,persongroup", new QFilter[]{new QFilter("id", "in", assignmentIds)});
        // An empty result also skips the service-length step that follows the loop.
        if (HRArrayUtils.isEmpty(assignmentInfo)) {
            return;
        }
        for (DynamicObject assignmentDy : assignmentInfo) {
            Long employeeId = assignmentDy.getLong("employee.id");
            Map<String, Object> objectMap = resultMap.get(employeeId);
            if (HRMapUtils.isEmpty(objectMap)) {
                continue;
            }
            Long assignmentId = assignmentDy.getLong("id");
            objectMap.put("assignment_id", assignmentId);
            setBaseData("org", assignmentDy.getDynamicObject("org"), objectMap);
            // The assignment's adminorg is stored under affiliateadminorg, which keeps it apart
            // from the adminorg key that setEmpPosInfo writes from the primary position relation.
            setBaseData("affiliateadminorg", assignmentDy.getDynamicObject("adminorg"), objectMap);
            setBaseData("persongroup", assignmentDy.getDynamicObject("persongroup"), objectMap);
            setBaseData("country", assignmentDy.getDynamicObject("country"), objectMap);
            objectMap.put("assignment_isprimary", assignmentDy.getBoolean("isprimary"));
        }

        //批量获取任职信息
        setAssignmentAttInfo(assignmentIds, resultMap);
    }

    /**
     * @Description: 拼装人员卡片信息公共方法
     */
    private void setBaseData(String mapKey, DynamicObject baseData, Map<String, Object> map) {
        // A null reference writes nothing, so the map has no key for that field.
        if (null != baseData) {
            // Property presence is checked on the object's type, so base data without name or
            // number still gets an _id entry. Example: a gender object with both yields gender,
            // gender_number and gender_id.
            DataEntityPropertyCollection properties = baseData.getDataEntityType().getProperties();
            if (null != properties.get("name")) {
                Object name = baseData.get("name");
                // A multilingual name uses the current locale value and falls back to the zh_CN
                // value when that is empty; a plain name is read as a string.
                if (name instanceof ILocaleString) {
                    String localeValue = ((ILocaleString) name).getLocaleValue();
                    if (HRStringUtils.isEmpty(localeValue)) {
                        localeValue = ((ILocaleString) name).getLocaleValue_zh_CN();
                    }
                    map.put(mapKey, localeValue);
                } else {
                    map.put(mapKey, baseData.getString("name"));
                }
            }
            if (null != properties.get("number")) {
                map.put(mapKey + "_number", baseData.getString("number"));
            }
            map.put(mapKey + "_id", baseData.getLong("id"));
        }
    }

    /**
     * @Description: 查询任人员雇佣关系表记录
     */
    public Map<Long, DynamicObject> queryEmpEntRelMap(Collection<Long> employeeIds, String properties) {
        // A null or empty properties string selects the default fields used by
        // setEmployeeAndAttInfo; the map key is read from employee.id of each row.
        properties = HRStringUtils.isNotEmpty(properties) ? properties : "employee,laborrelstatus,laborreltype,enterprise,"
                + "startdate,enddate,entrydate,ishired,istrial";
        // Only current relations (iscurrentdata = 1) are read.
        DynamicObject[] empEntRelInfo = new HRBaseServiceHelper("hrpi_empentrel").query(properties, new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", "1")});
        if (empEntRelInfo == null || empEntRelInfo.length == 0) {
            return new HashMap<>(0);
        }

        // When an employee has duplicate rows, the last one read wins; nothing found yields an
        // empty mutable map rather than null.
        return Stream.of(empEntRelInfo).collect(Collectors.toMap(empEntRelDy -> empEntRelDy.getLong("employee.id"), empEntRelDy -> empEntRelDy, (oldValue, newValue) -> newValue));

    }

    /**
     * @Description: 查询人员联系信息记录
     */
    public Map<Long, DynamicObject> queryPerContactsMap(Collection<Long> employeeIds, String properties) {
        // Contacts are read with no current-data filter; a null or empty properties string selects
        // the default fields.
        properties = HRStringUtils.isNotEmpty(properties) ? properties : "id,employee,phone,peremail";
        DynamicObject[] perContactInfo = new HRBaseServiceHelper("hrpi_percontact").query(properties, new QFilter[]{new QFilter("employee", "in", employeeIds)});
        if (perContactInfo == null || perContactInfo.length == 0) {
            return new HashMap<>(0);
        }
        // The last contact row read per employee is kept.
        return Stream.of(perContactInfo).collect(Collectors.toMap(perContact -> perContact.getLong("employee.id"), perContact -> perContact, (oldValue, newValue) -> newValue));
    }

    /**
     * @Description: 查询人员证件信息主证件信息
     */
    public Map<Long, DynamicObject> queryPrimaryPerCreMap(Collection<Long> employeeIds, String properties) {
        properties = HRStringUtils.isNotEmpty(properties) ? properties : "id,employee,credentialstype,number";
        // Only major credentials (ismajor = 1) are read.
        DynamicObject[] primaryPerCreInfo = new HRBaseServiceHelper("hrpi_percre").query(properties, new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("ismajor", "=", "1")});
        if (primaryPerCreInfo == null || primaryPerCreInfo.length == 0) {
            return new HashMap<>(0);
        }
        // The last major credential row read per employee is kept.
        return Stream.of(primaryPerCreInfo).collect(Collectors.toMap(primaryPerCreDy -> primaryPerCreDy.getLong("employee.id"), primaryPerCreDy -> primaryPerCreDy, (oldValue, newValue) -> newValue));
    }

    /**
     * @Description: 查询人员的最高学历信息
     */
    public Map<Long, DynamicObject> queryHighestDegree(Collection<Long> employeeIds, String properties) {
        properties = HRStringUtils.isNotEmpty(properties) ? properties : "id,employee,graduateschool,education,"
                + "degree,admissiondate,gradutiondate,major,isfulltime";
        // Unlike queryHighestDegreeMapSplitByFullTime, this keeps one record per employee
        // regardless of isfulltime: the last one read.
        DynamicObject[] preEduExpDys = new HRBaseServiceHelper("hrpi_pereduexp").query(properties, new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("ishighestdegree", "=", "1")});
        if (preEduExpDys == null || preEduExpDys.length == 0) {
            return new HashMap<>(0);
        }
        return Stream.of(preEduExpDys).collect(Collectors.toMap(preEduExpDy -> preEduExpDy.getLong("employee.id"), preEduExpDy -> preEduExpDy, (oldValue, newValue) -> newValue));
    }


    /**
     * 查询人员的最高学位经历，按人员ID和是否全日制分组
     * 同一人员、同一是否全日制下只保留第一条记录
     *
     * @param employeeIds 人员ID集合
     * @return 最高学位经历Map，Key为人员ID，Value为Map<是否全日制, DynamicObject>
     * 例如：{employeeId1: {true: 全日制学位经历, false: 非全日制学位经历}, ...}
     */
    public Map<Long, Map<Boolean, DynamicObject>> queryHighestDegreeMapSplitByFullTime(Collection<Long> employeeIds) {
        // A null or empty id collection returns an empty map without querying.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }
        DynamicObject[] preEduExpDys = new HRBaseServiceHelper("hrpi_pereduexp").query(
                "id,employee,graduateschool,education,degree,admissiondate,gradutiondate,major,isfulltime",
                new QFilter[]{new QFilter("employee", "in", employeeIds),
                        new QFilter("ishighestdegree", "=", "1")});
        if (preEduExpDys == null || preEduExpDys.length == 0) {
            return new HashMap<>(0);
        }

        // Presized to the number of requested ids, which bounds the number of entries.
        Map<Long, Map<Boolean, DynamicObject>> resultMap = new HashMap<>(employeeIds.size());
        for (DynamicObject dy : preEduExpDys) {
            Long empId = dy.getLong("employee.id");
            boolean isFullTime = dy.getBoolean("isfulltime");

            // putIfAbsent keeps the first record read for each employee and isfulltime pair and
            // discards later duplicates. Example: rows X (full-time), Y (full-time) and Z
            // (part-time) for one employee give {true: X, false: Z}.
            resultMap.computeIfAbsent(empId, k -> new HashMap<>(2))
                    .putIfAbsent(isFullTime, dy);
        }

        return resultMap;
    }

    public DynamicObject[] getEmpJobRelCurrentByEmpIds(List<Long> employeeIds, String selectProperties) {
        // A null or empty list returns an empty array, never null, so callers can stream the
        // result directly.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper hrpiEmpjobrel = new HRBaseServiceHelper("hrpi_empjobrel");
        QFilter filter = new QFilter("employee", "in", employeeIds);
        // and merges the current-data condition into the single filter, and toArray supplies the
        // QFilter[] the helper methods take.
        filter.and(new QFilter("iscurrentdata", "=", "1"));
        // An empty selectProperties goes through loadDynamicObjectArray with no field list;
        // otherwise only the named fields are queried.
        return HRStringUtils.isEmpty(selectProperties)
                ? hrpiEmpjobrel.loadDynamicObjectArray(filter.toArray())
                : hrpiEmpjobrel.query(selectProperties, filter.toArray());
    }

    /**
     * 通过人员id批量获取人员当前任职资格，并处理业务逻辑获取最新的当前人员信息
     *
     * @param employeeIds 人员ID列表
     * @return 人员分组获取当前任职资格 Map<人员ID,动态对象hrpi_empjobrel实体>
     */
    public Map<Long, DynamicObject> getEmpJobRelGroupByPersonId(List<Long> employeeIds) {
        // Uses the fixed field list that setEmployeeAndAttInfo reads from each record.
        DynamicObject[] empJobRels = getEmpJobRelCurrentByEmpIds(employeeIds,  "employee,job,jobseq,joblevel,jobgrade,jobclass,jobfamily,startdate,enddate");
        // On duplicate employees, the merge keeps the later startdate, a tie keeps the row read
        // first, and a null date on one side yields the other. Example: v1 at t1 and v2 at t2 with
        // t2 > t1 gives v2; both null gives v2.
        return Arrays.stream(empJobRels).collect(
                Collectors.toMap(
                        empJobRelObj -> empJobRelObj.getLong("employee.id"),
                        empJobRelObj -> empJobRelObj,
                        (v1, v2) -> {
                            //根据生效日期判断是哪个任职资格是最新的，就用最新的生效的数据
                            Date d1 = v1.getDate("startdate");
                            Date d2 = v2.getDate("startdate");
                            if (d1 == null)
                                return v2;
                            if (d2 == null)
                                return v1;
                            return d2.after(d1) ? v2 : v1;
                        }
                )
        );
    }

    /**
     * 批量获取人员当前任职资格，并按人员ID分组返回按生效日期降序排序的列表
     *
     * @param employeeIds 人员ID列表
     * @return Map，key为人员ID，value为该人员的任职资格列表（按生效日期降序排序）
     */
    public Map<Long, List<DynamicObject>> getEmpJobRelListGroupByPersonId(List<Long> employeeIds) {
        DynamicObject[] empJobRels = getEmpJobRelCurrentByEmpIds(employeeIds, "employee,job,jobseq,joblevel,jobgrade,jobclass,jobfamily,startdate,enddate");
        // Empty input gives an empty array and so an empty map; groupingBy collects mutable lists,
        // which are sorted in place below.
        Map<Long, List<DynamicObject>> grouped = Stream.of(empJobRels).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        // 每个分组内按 startdate 降序排序（最新的在前）
        grouped.values().forEach(list -> list.sort((a, b) -> {
            Date d1 = a.getDate("startdate");
            Date d2 = b.getDate("startdate");
            // Rows without a startdate sort after dated rows, and two undated rows compare as
            // equal.
            if (d1 == null && d2 == null) {
                return 0;
            }
            if (d1 == null) {
                return 1;
            }
            if (d2 == null) {
                return -1;
            }
            // 降序：d2.compareTo(d1) 意味着 d2 大时返回正数，从而排在前面
            return d2.compareTo(d1);
        }));
        return grouped;
    }

    public Map<Long, DynamicObject> queryPerRegionMap(Collection<Long> employeeIds) {
        DynamicObject[] perRegionDys = new HRBaseServiceHelper("hrpi_perregion")
                .query("id,employee,politicalstatus", new QFilter[]{new QFilter("employee", "in", employeeIds)});
        if (perRegionDys == null || perRegionDys.length == 0) {
            return new HashMap<>(0);
        }
        // The last region row read per employee is kept.
        return Stream.of(perRegionDys).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * 通过人员ID集合查询所有人员教育经历
     *
     * @param employeeIds 人员ID集合
     * @return 人员教育经历Map集合
     */
    public Map<Long, List<DynamicObject>> queryAllEduExp(List<Long> employeeIds) {
        // Sorted by admissiondate descending in the query; groupingBy keeps encounter order, so
        // each employee's list stays newest admission first.
        DynamicObject[] eduExpDys = new HRBaseServiceHelper("hrpi_pereduexp")
                .query("id,employee,graduateschool,graduateschool.id,schoolrecord,education,degree,admissiondate,gradutiondate,major,isfulltime",
                        new QFilter[]{new QFilter("employee", "in", employeeIds)}, "admissiondate desc");
        if (eduExpDys == null || eduExpDys.length == 0) {
            return new HashMap<>(0);
        }
        return Stream.of(eduExpDys).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
    }

    /**
     * 批量获取人员所有任职经历
     *
     * @param employeeIds 人员ID集合
     * @return 所有任职经历
     */
    public Map<Long, List<DynamicObject>> queryAllEmpPosOrgRelByEmpIds(List<Long> employeeIds) {
        HRBaseServiceHelper service = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Restricted to the fixed posstatus id and ordered by startdate descending, so each
        // grouped list is latest first; both current and past rows are included, with
        // iscurrentdata returned for the caller to tell them apart.
        DynamicObject[] dys = service.query("employee,startdate,enddate,adminorg,position,job,postype,posstatus,iscurrentdata", new QFilter[]{
                new QFilter("employee", "in", employeeIds),
                new QFilter("posstatus.id", "in", new Long[]{1010L})
        }, "startdate desc");
        if (dys == null || dys.length == 0) {
            return new HashMap<>(0);
        }
        return Stream.of(dys).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
    }

    /**
     * 批量获取人员所有项目经历（人对项目）
     *
     * @param employeeIds 人员ID集合
     * @return 人员ID对应所有项目经历
     */
    public Map<Long, List<DynamicObject>> queryAllEmpProExp(List<Long> employeeIds) {
        // A null or empty id list returns an empty map without querying.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }
        HRBaseServiceHelper service = new HRBaseServiceHelper("hrpi_empproexp");
        // Ordered by startdate descending, so each employee's grouped project list is latest
        // first.
        DynamicObject[] dys = service.query("employee,name,role,startdate,enddate", new QFilter[]{
                new QFilter("employee", "in", employeeIds)
        }, "startdate desc");
        if (dys == null || dys.length == 0) {
            return new HashMap<>(0);
        }
        return Stream.of(dys).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
    }

}
