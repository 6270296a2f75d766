/*
 * Builds the flat map that an employee base-info view reads. It fetches card fields for one
 * employee, looks up the highest degree on that employee's education records, and gets rule and
 * manual tags from the label domain service. Raw values become display values here: a full avatar
 * URL, a numeric employment status, and years and age strings with localized unit suffixes.
 * Returns null when the ID has no card data.
 */
package kd.hr.hrti.bussiness.application.portrait;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hrti.bussiness.domain.hrpi.service.EmployeeDomainService;
import kd.hr.hrti.bussiness.domain.portrait.service.LabelDomainService;

/**
 * 员工基本信息应用层
 */
public class EmpBaseInfoAppService {

    private static final Log logger = LogFactory.getLog(EmpBaseInfoAppService.class);

    private final EmployeeDomainService employeeDomainService = new EmployeeDomainService();
    private final LabelDomainService labelDomainService = new LabelDomainService();

    /**
     * 构建员工基本信息 Map
     */
    public Map<String, Object> buildEmpBaseInfo(long employeeId) {
        // The batch card lookup is called with a one-item list, and the result is read back under
        // the same ID.
        Map<Long, Map<String, Object>> cardField = employeeDomainService.getCardField(
                Lists.newArrayList(employeeId));
        Map<String, Object> empInfo = cardField.get(employeeId);
        if (empInfo == null) {
            return null;
        }

        Map<String, Object> employee = new HashMap<>(16);

        // A missing head sculpture becomes an empty string before it is expanded into a full URL.
        Object headSculpture = empInfo.get("headsculpture");
        String headSculptureUrl = headSculpture != null ? headSculpture.toString() : "";
        employee.put("avatarUrl", HRImageUrlUtil.getImageFullUrl(headSculptureUrl));

        // Hired gives 1 and not hired gives 0, then a true istrial overwrites the value with 2, so
        // trial wins over hired. When ishired is null and istrial is not true, the key is left out
        // entirely.
        Object isHired = empInfo.get("ishired");
        if (isHired != null) {
            employee.put("employmentStatus", (boolean) isHired ? 1 : 0);
        }
        Object isTrial = empInfo.get("istrial");
        if (isTrial != null && (boolean) isTrial) {
            employee.put("employmentStatus", 2);
        }

        employee.put("nameCn", empInfo.get("name"));
        employee.put("nameEn", empInfo.get("enname"));
        employee.put("departmentName", empInfo.get("adminorg"));
        employee.put("positionName", empInfo.get("position"));
        employee.put("empNumber", empInfo.get("empnumber"));
        employee.put("highestDegree", queryHighestDegree(employeeId));

        // Rounds to one decimal and drops trailing zeros, so 3.25 becomes "3.3" and 5.00 becomes
        // "5". toPlainString keeps 10.0 as "10" instead of exponent form. Null or any
        // non-BigDecimal value gives an empty string.
        Object comServiceYear = empInfo.get("comserviceyear");
        if (comServiceYear instanceof BigDecimal) {
            BigDecimal y = (BigDecimal) comServiceYear;
            y = y.setScale(1, RoundingMode.HALF_UP);
            employee.put("serviceYears", y.stripTrailingZeros().toPlainString()
                    + ResManager.loadKDString("年", "EmpBaseInfoAppService_0", "hrmp-hrti-business"));
        } else {
            employee.put("serviceYears", "");
        }

        // Only a positive Integer gets the unit suffix; zero, negatives, null or any other number
        // type give an empty string.
        Object age = empInfo.get("age");
        if (age instanceof Integer && (int) age > 0) {
            employee.put("age", age + ResManager.loadKDString("岁", "EmpBaseInfoAppService_1", "hrmp-hrti-business"));
        } else {
            employee.put("age", "");
        }

        employee.put("summary", "");

        Map<String, Object> tagData = labelDomainService.queryEmployeeTags(employeeId);
        employee.put("ruleTags", tagData.get("ruleTags"));
        employee.put("manualTags", tagData.get("manualTags"));

        return employee;
    }

    /**
     * Reads the education name from this employee's education experience rows that are flagged as
     * highest degree. No sort order is given, so the first row returned wins if several are
     * flagged. No row, or a null name, gives an empty string.
     */
    private String queryHighestDegree(long employeeId) {
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        QFilter highestFilter = new QFilter("ishighestdegree", "=", "1");
        DynamicObjectCollection records = QueryServiceHelper.query("hrpi_pereduexp",
                "education.name", new QFilter[]{empFilter, highestFilter}, null);
        if (records != null && !records.isEmpty()) {
            String name = records.get(0).getString("education.name");
            return name != null ? name : "";
        }
        return "";
    }
}
