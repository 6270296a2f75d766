/*
 * Provides shared, stateless formatting helpers for comparison assemblers. Each helper turns one
 * raw field value into a display string or tag status. When the value is missing, non-positive or
 * unparsable, it falls back to SHOW_EMPTY, "gray" or "0". Localized suffixes are loaded through
 * ResManager under the hrmp-hrti-business resource project.
 */
package kd.hr.hrti.bussiness.application.comparison;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 比对数据组装基类
 * 提供属性值处理的公共方法
 */
public abstract class ComparisonAssemblerBase {

    /**
     * 属性值不存在时显示的默认值
     */
    protected static final String SHOW_EMPTY = "-";
    /**
     * Month-precision pattern shared by formatPosDateRange and formatProjectDateRange.
     */
    protected static final String YYYY_MM = "yyyy/MM";

    /**
     * 获取字符串值，不存在时返回默认值
     * @param map 数据Map
     * @param key 键
     * @return 字符串值或默认值
     */
    protected String getStrValue(Map<String, Object> map, String key) {
        Object val = map.get(key);
        // A blank string also maps to "-"; any other object is shown through toString.
        if (val == null || HRStringUtils.isEmpty(val.toString())) {
            return SHOW_EMPTY;
        }
        return val.toString();
    }

    /**
     * 格式化年龄
     * @param age 年龄值
     * @return 格式化后的年龄字符串（如 "30岁"）或默认值
     */
    protected String formatAge(Object age) {
        if (age == null) {
            return SHOW_EMPTY;
        }
        int ageVal;
        // Integers are cast directly and anything else is parsed from toString. "30" becomes 30,
        // while "30.0" fails to parse and gives "-".
        if (age instanceof Integer) {
            ageVal = (Integer) age;
        } else {
            try {
                ageVal = Integer.parseInt(age.toString());
            } catch (NumberFormatException e) {
                return SHOW_EMPTY;
            }
        }
        // Zero or negative ages show "-"; 30 becomes "30" followed by the localized age suffix.
        return ageVal > 0 ? ageVal + ResManager.loadKDString("岁", "ComparisonAssembler_0", "hrmp-hrti-business") : SHOW_EMPTY;
    }

    /**
     * 格式化司龄/工作年限（1位小数，单位：年）
     * 用于基本信息的 companyAge（comserviceyear）和 workAge（workyear）
     * 从 cardFieldMap 读取：comserviceyear（公司司龄，BigDecimal）、workyear（工作年限，BigDecimal）
     * @param serviceYear 司龄/工作年限值（BigDecimal）
     * @return 格式化后的年限字符串（如 "14.3年"）或默认值
     */
    protected String formatServiceYear(Object serviceYear) {
        if (serviceYear == null) {
            return SHOW_EMPTY;
        }
        // Only BigDecimal is accepted; an Integer or Double shows "-" even when positive.
        if (serviceYear instanceof BigDecimal) {
            BigDecimal val = (BigDecimal) serviceYear;
            if (val.compareTo(BigDecimal.ZERO) <= 0) {
                return SHOW_EMPTY;
            }
            // The "0.#" pattern keeps at most one decimal and drops a trailing zero: 5.0 gives "5"
            // and 14.3 gives "14.3". DecimalFormat rounds half-even by default, so 14.25 gives
            // "14.2".
            DecimalFormat df = new DecimalFormat("0.#");
            return df.format(val) + ResManager.loadKDString("年", "ComparisonAssembler_1", "hrmp-hrti-business");
        }
        return SHOW_EMPTY;
    }

    /**
     * 格式化日期范围
     * @param startDate 开始日期（仅取年份）
     * @param endDate 结束日期（仅取年份）
     * @return 格式化后的日期范围字符串（如 "2011-2015"）
     */
    protected String formatDateRange(Date startDate, Date endDate) {
        // Only the year is kept. A missing end gives something like "2011-", and a missing start
        // gives "-2015".
        String start = startDate != null ? HRDateTimeUtils.format(startDate, "yyyy") : "";
        String end = endDate != null ? HRDateTimeUtils.format(endDate, "yyyy") : "";
        if (HRStringUtils.isEmpty(start) && HRStringUtils.isEmpty(end)) {
            return SHOW_EMPTY;
        }
        return start + "-" + end;
    }

    /**
     * 格式化开始时间 ~ 结束时间（精确到月）
     * 结束时间为空或不早于系统最大日期时显示"至今"
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 格式化后的日期范围字符串（如 "2020/03 ~ 至今"）
     */
    protected String formatPosDateRange(Date startDate, Date endDate) {
        String start = startDate != null ? HRDateTimeUtils.format(startDate, YYYY_MM) : "";
        // The end month is shown only when it is strictly before the system maximum date. A null
        // end, or an end at that date, shows the localized "until now" text. A null start yields
        // an empty start part, never "-".
        if (endDate != null && HRDateTimeUtils.getSysMaxDate().compareTo(endDate) > 0) {
            String end = HRDateTimeUtils.format(endDate, YYYY_MM);
            return start + " ~ " + end;
        } else {
            return start + " ~ " + ResManager.loadKDString("至今", "ComparisonAssembler_2", "hrmp-hrti-business");
        }
    }

    /**
     * 格式化项目经验开始时间 ~ 结束时间（精确到月）
     * 结束时间为空或不早于系统最大日期时，结束部分保持空
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 格式化后的日期范围字符串（如 "2023/01 ~ 2024/08"）
     */
    protected String formatProjectDateRange(Date startDate, Date endDate) {
        String start = startDate != null ? HRDateTimeUtils.format(startDate, YYYY_MM) : "";
        String end;
        // Uses the same open-end cutoff, but leaves the end empty. Only when both parts are empty
        // does it return "-"; a start alone gives "yyyy/MM ~ ".
        if (endDate != null && HRDateTimeUtils.getSysMaxDate().compareTo(endDate) > 0) {
            end = HRDateTimeUtils.format(endDate, YYYY_MM);
        } else {
            // 系统默认最大日期无结束时间
            end = "";
        }
        if (start.isEmpty() && end.isEmpty()) {
            return SHOW_EMPTY;
        }
        return start + " ~ " + end;
    }

    /**
     * 获取基础资料名称
     * @param baseData 基础资料动态对象（如 politicalstatus/education）
     * @return 名称（locale 本地语言版本）或 SHOW_EMPTY
     */
    protected String getBaseDataName(DynamicObject baseData) {
        if (baseData == null) {
            return SHOW_EMPTY;
        }
        // 直接取 .name（基础资料内置字段）
        Object name = baseData.get("name");
        // Multilingual names resolve to the current locale's value, and a blank value shows "-".
        if (name instanceof ILocaleString) {
            String localeValue = ((ILocaleString) name).getLocaleValue();
            return HRStringUtils.isEmpty(localeValue) ? SHOW_EMPTY : localeValue;
        }
        return name != null ? name.toString() : SHOW_EMPTY;
    }

    /**
     * 映射级别类型
     * @param levelText 级别文本
     * @return 标签状态（gray）
     */
    protected String mapLevelType(String levelText) {
        // Returns "gray" for every input.
        return "gray";
    }

    /**
     * 解析网格块编号为 0-based 索引
     * @param gridBlockNo 网格块编号（如 "07"）
     * @return 0-based 索引（如 6），无效返回 -1
     */
    protected int parseGridIndex(String gridBlockNo) {
        if (HRStringUtils.isEmpty(gridBlockNo)) {
            return -1;
        }
        try {
            // "07" gives 6; "0" gives -1, the same as invalid input.
            return Integer.parseInt(gridBlockNo) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 映射人才池标签到状态
     * @param percent 百分比
     * @return 标签状态
     */
    protected String mapPoolTagStatus(Object percent) {
        if (percent == null) {
            return "gray";
        }
        int val;
        // 80 gives green, 60 orange and 49 gray; "75.5" fails to parse and gives gray.
        if (percent instanceof Integer) {
            val = (Integer) percent;
        } else {
            try {
                val = Integer.parseInt(percent.toString());
            } catch (NumberFormatException e) {
                return "gray";
            }
        }
        if (val >= 75) {
            return "green";
        } else if (val >= 50) {
            return "orange";
        }
        return "gray";
    }

    /**
     * 映射就绪度代码到标签状态
     * @param readyCode 就绪度代码
     * @return 标签状态
     */
    protected String mapReadyCodeToTagStatus(String readyCode) {
        if (HRStringUtils.isEmpty(readyCode)) {
            return "gray";
        }
        // readyNow maps to green and oneJobAway to blue; twoJobAway and any unknown code map to
        // gray.
        switch (readyCode) {
            case "readyNow":
                return "green";
            case "oneJobAway":
                return "blue";
            case "twoJobAway":
            default:
                return "gray";
        }
    }

    /**
     * 安全获取字符串
     *
     * @param obj 对象
     * @return 字符串，如果对象为 null 则返回空字符串
     */
    protected String getStr(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 格式化年数（BigDecimal 格式化，去尾零）
     *
     * @param value 年数值
     * @return 格式化后的字符串，如 "5.5"、"10"
     */
    protected String formatYear(Object value) {
        // Falls back to "0" rather than SHOW_EMPTY for a non-BigDecimal or non-positive value.
        if (!(value instanceof BigDecimal)) {
            return "0";
        }
        BigDecimal bd = (BigDecimal) value;
        if (bd.compareTo(BigDecimal.ZERO) <= 0) {
            return "0";
        }
        // Rounds half-up to one decimal, then strips trailing zeros: 5.55 gives "5.6". For 10.0,
        // stripping yields 1E+1, which toPlainString turns back into "10".
        return bd.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
