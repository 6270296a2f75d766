/*
 * Assembles data for a cadre portrait view: the tenure history of one employee and that employee's
 * examination and probation-confirmation records. queryCadreTenure reads tenure rows newest first
 * and splits them by status into current and history lists, which share buildItemFromRecord for
 * the department, position and job fields. queryExamineRecords loads two bill types, turns combo
 * values into labels, merges both into RecordItem objects, and sorts them newest first. All dates
 * are reduced to year.month text by formatDate. Each public method returns null when its queries
 * find nothing, and otherwise returns a map of plain lists and maps.
 */
package kd.hr.hrti.bussiness.domain.portrait.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * <p>干部画像域服务</p>
 */
public class CadrePortraitDomainService {

    private static final Log logger = LogFactory.getLog(CadrePortraitDomainService.class);

    /** 干部任职实体 */
    private static final String TENURE_ENTITY = "cadm_tenure";

    /** 干部任职查询字段 */
    private static final String TENURE_FIELDS = "id,employee,tenurestatus,realstartdate,planenddate,realenddate,"
            + "empposorgrel,empposorgrel.id,empposorgrel.adminorg.name,"
            + "empposorgrel.position.name,empposorgrel.job.name,empposorgrel.isprimary";

    /** 任职状态 */
    private static final String STATUS_PROBATION = "10";
    private static final String STATUS_ACTIVE = "30";
    private static final String STATUS_LEFT = "40";

    // ==================== 履历数据查询 ====================

    /**
     * 查询干部任职履历数据
     *
     * @param employeeId 雇员ID
     * @return 包含 currentItems（当前履历任职条目列表）和 historyGroups（历史履历分组列表）的 Map，
     *         若无数据返回 null
     */
    public Map<String,Object> queryCadreTenure(long employeeId) {
        // Only this employee's tenure rows are read; no other filter is applied, so rows of every
        // status come back.
        QFilter empFilter = new QFilter("employee", "=", employeeId);

        // Because rows arrive sorted by realstartdate descending, both output lists keep
        // newest-first order without sorting again.
        DynamicObjectCollection records = QueryServiceHelper.query(
                TENURE_ENTITY, TENURE_FIELDS, new QFilter[]{empFilter}, "realstartdate desc");

        // Null means the employee has no tenure rows at all.
        if (records == null || records.isEmpty()) {
            return null;
        }

        // 将记录按状态拆分为当前履历与历史履历
        List<DynamicObject> currentRecords = new ArrayList<>();
        List<DynamicObject> historyRecords = new ArrayList<>();

        // Rows whose status is not STATUS_PROBATION, STATUS_ACTIVE or STATUS_LEFT are dropped. So
        // the method can still return a map whose two lists are both empty.
        for (DynamicObject record : records) {
            String status = record.getString("tenurestatus");
            if (STATUS_PROBATION.equals(status) || STATUS_ACTIVE.equals(status)) {
                currentRecords.add(record);
            } else if (STATUS_LEFT.equals(status)) {
                historyRecords.add(record);
            }
        }

        Map<String, Object> sendData = Maps.newHashMap();
        // 构建当前履历条目列表
        sendData.put("currentItems", buildCurrentItems(currentRecords));
        // 构建历史履历分组列表
        sendData.put("historyGroups", buildHistoryGroups(historyRecords));
        return sendData;
    }

    /**
     * 构建当前履历条目列表
     *
     * @param records 当前状态（试任/在任）的任职记录
     * @return 当前履历条目集合，每个元素为 Map：
     *         dateRange（时间范围，形如 "yyyy.MM - yyyy.MM"，无计划结束日期时以"至今"结尾），
     *         deptName（行政组织名称），
     *         positionName（岗位名称），
     *         jobLevelName（职务名称），
     *         type（根据 isprimary 区分主职/兼职），
     *         showTag（是否显示主/兼职短标签）
     */
    private List<Map<String, Object>> buildCurrentItems(List<DynamicObject> records) {
        // Rows are skipped when buildItemFromRecord returns null, so the list can be shorter than
        // records.
        List<Map<String, Object>> list = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            Map<String, Object> item = buildItemFromRecord(record);
            if (item == null) {
                continue;
            }
            String startDate = formatDate(record.getDate("realstartdate"));
            Date planEnd = record.getDate("planenddate");
            // Example: a real start in July 2021 and a plan end in June 2024 give "2021.07 -
            // 2024.06". With no plan end, the end part is the localized text for resource
            // CadreTenurePlugin_0.
            String endDate = (planEnd != null)
                    ? formatDate(planEnd)
                    : ResManager.loadKDString("至今", "CadreTenurePlugin_0", "hrmp-hrti-formplugin");
            item.put("dateRange", startDate + " - " + endDate);
            list.add(item);
        }
        return list;
    }

    /**
     * 构建历史履历分组列表（每条任职记录为一个独立分组）
     *
     * @param records 离任状态的任职记录
     * @return 历史分组集合，每个元素为 Map：date（时间范围），items（该组的单个任职条目列表）
     */
    private List<Map<String, Object>> buildHistoryGroups(List<DynamicObject> records) {
        // Every history record becomes its own group holding a one-element items list. Records are
        // never merged by date.
        List<Map<String, Object>> groups = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            Map<String, Object> item = buildItemFromRecord(record);
            if (item == null) {
                continue;
            }
            String startDate = formatDate(record.getDate("realstartdate"));
            String endDate = formatDate(record.getDate("realenddate"));
            // When realenddate is null, formatDate gives an empty string, so the label ends with
            // the separator, for example "2019.03 - ".
            String dateLabel = startDate + " - " + (endDate.isEmpty() ? "" : endDate);

            Map<String, Object> group = new HashMap<>(4);
            group.put("date", dateLabel);
            List<Map<String, Object>> items = new ArrayList<>(1);
            items.add(item);
            group.put("items", items);
            groups.add(group);
        }
        return groups;
    }

    /**
     * 从记录构建单个任职条目 Map，供当前履历与历史履历复用。若行政组织名称为空返回 null。
     *
     * @param record 任职记录
     * @return 任职条目 Map，包含 deptName、positionName、jobLevelName、type、showTag
     */
    private Map<String, Object> buildItemFromRecord(DynamicObject record) {
        // A missing or empty department name drops the whole record from both current and history
        // output.
        String deptName = record.getString("empposorgrel.adminorg.name");
        if (deptName == null || deptName.isEmpty()) {
            return null;
        }
        String positionName = record.getString("empposorgrel.position.name");
        String jobName = record.getString("empposorgrel.job.name");
        boolean primary = record.getBoolean("empposorgrel.isprimary");

        // Null position and job names become empty strings, so the item map never holds null text.
        Map<String, Object> item = new HashMap<>(8);
        item.put("deptName", deptName);
        item.put("positionName", positionName != null ? positionName : "");
        item.put("jobLevelName", jobName != null ? jobName : "");
        item.put("type", primary ? "primary" : "partTime");
        // showTag is set true for every item; only type tells primary from part-time.
        item.put("showTag", true);
        return item;
    }

    // ==================== 考察与考核数据查询 ====================

    private static final String EXAMINE_FIELDS = "id,employee,dealtime,examineresult,examcomment";
    private static final String EXPED_FIELDS = "id,employee,handlertime,expedresult,expedcomment";

    /**
     * 查询干部考察与考核记录
     *
     * @param employeeId 雇员ID
     * @return 包含 records（考察/考核记录列表）的 Map，若无数据返回 null
     */
    public Map<String, Object> queryExamineRecords(long employeeId) {
        // Both bill queries share this employee filter. Each adds its own status filter with a
        // fixed code value.
        QFilter empFilter = new QFilter("employee", "=", employeeId);

        // 考察单：按考察状态与任命状态过滤
        QFilter examineStatusFilter = new QFilter("examinestatus", "=", "30");
        QFilter appointStatusFilter = new QFilter("nominatebill.appointstatus", "=", "2");
        // The per-bill sort order is later replaced by the combined sort.
        DynamicObject[] examineArray = BusinessDataServiceHelper.load("cadm_examinebill", EXAMINE_FIELDS, new QFilter[]{empFilter, examineStatusFilter, appointStatusFilter}, "dealtime desc");

        // 转正单：按转正状态过滤
        QFilter expedStatusFilter = new QFilter("expedstatus", "=", "40");
        DynamicObject[] expedArray = BusinessDataServiceHelper.load("cadm_expedbill", EXPED_FIELDS, new QFilter[]{empFilter, expedStatusFilter}, "handlertime desc");

        // Null is returned only when both bill types are empty. One non-empty type is enough to
        // build the result.
        boolean examineEmpty = (examineArray == null || examineArray.length == 0);
        boolean expedEmpty = (expedArray == null || expedArray.length == 0);
        if (examineEmpty && expedEmpty) {
            return null;
        }

        // 合并所有记录
        List<RecordItem> allItems = new ArrayList<>();

        // 生成任命考察记录
        if (!examineEmpty) {
            // The label map is read from the first record's entity metadata. This works because
            // every element was loaded from the same entity.
            Map<String, String> examineResultMap = getComboMap(examineArray[0], "examineresult");

            for (DynamicObject record : examineArray) {
                Date dealtime = record.getDate("dealtime");
                String resultValue = record.getString("examineresult");
                // A value with no combo label falls back to the raw stored value, so the title
                // still shows something.
                String result = examineResultMap.getOrDefault(resultValue, resultValue);
                String comment = record.getString("examcomment");
                String title = buildTitle(ResManager.loadKDString("任命考察", "ExamineRecordPlugin_0", "hrmp-hrti-formplugin"), result);
                allItems.add(new RecordItem(dealtime, title, comment));
            }
        }

        // 生成试用期转正考察记录
        if (!expedEmpty) {
            Map<String, String> expedResultMap = getComboMap(expedArray[0], "expedresult");

            for (DynamicObject record : expedArray) {
                Date handlertime = record.getDate("handlertime");
                String resultValue = record.getString("expedresult");
                String result = expedResultMap.getOrDefault(resultValue, resultValue);
                String comment = record.getString("expedcomment");
                String title = buildTitle(ResManager.loadKDString("试用期转正考察", "ExamineRecordPlugin_1", "hrmp-hrti-formplugin"), result);
                allItems.add(new RecordItem(handlertime, title, comment));
            }
        }

        // 按日期倒序排序，空日期排在最后
        allItems.sort(Comparator.comparing((RecordItem item) -> item.date, Comparator.nullsLast(Comparator.reverseOrder())));

        // 转换为渲染数据
        List<Map<String, Object>> recordsList = new ArrayList<>(allItems.size());
        for (RecordItem item : allItems) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("date", formatDate(item.date));
            map.put("title", item.title);
            // A null comment becomes an empty description. A null date is already rendered as an
            // empty string by formatDate.
            map.put("description", item.comment != null ? item.comment : "");
            recordsList.add(map);
        }

        Map<String, Object> sendData = Maps.newHashMap();
        // 构建考察与考核记录
        sendData.put("records", recordsList);
        return sendData;
    }

    /**
     * 获取下拉字段的值与当前语言标签映射
     *
     * @param record    单据记录
     * @param fieldName 字段名
     * @return 值与标签映射
     */
    private Map<String, String> getComboMap(DynamicObject record, String fieldName) {
        // The property is cast straight to ComboProp, so fieldName must name a combo field of the
        // record's entity.
        ComboProp comboProp = (ComboProp) record.getDataEntityType().getProperties().get(fieldName);
        // If two combo items share a value, the later item's label wins through the merge
        // function.
        return comboProp.getComboItems().stream().collect(Collectors.toMap(
                ValueMapItem::getValue, row -> row.getName().getLocaleValue(), (oldValue, newValue) -> newValue));

    }

    /**
     * 构建标题：类型-结果，结果为空时仅返回类型
     */
    private String buildTitle(String type, String result) {
        // Example: type "A" with result "B" gives "A-B". A null or empty result gives just "A".
        if (result == null || result.isEmpty()) {
            return type;
        }
        return type + "-" + result;
    }

    /**
     * 格式化日期，如 2024.03
     */
    private String formatDate(Date date) {
        // A null date gives an empty string rather than an exception. Callers rely on this to
        // build labels and to detect a missing end date.
        if (date == null) {
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy.MM");
    }

    /**
     * 表示一个考察/考核记录的内部数据结构
     */
    private static class RecordItem {
        /**
         * date may be null and is the only sort key. title and comment are passed through to the
         * output map unchanged, apart from the null check on comment.
         */
        final Date date;
        final String title;
        final String comment;

        RecordItem(Date date, String title, String comment) {
            this.date = date;
            this.title = title;
            this.comment = comment;
        }
    }
}
