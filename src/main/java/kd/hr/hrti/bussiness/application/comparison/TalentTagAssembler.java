/*
 * Builds the talent-tag comparison payload. Rule and manual tags for all employees come from one
 * batch call. Each requested ID, in input order, gets an entry carrying both lists. Missing data
 * or a missing list yields an empty list, so every entry always has both keys.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrti.bussiness.application.portrait.LabelPortraitAppService;

/**
 * 人才标签方法组装器
 * 从标签画像服务获取人才标签（规则标签/手工标签）
 */
public class TalentTagAssembler extends ComparisonAssemblerBase {

    private final LabelPortraitAppService labelService = new LabelPortraitAppService();

    public Map<String, Object> buildTalentTagData(List<Long> employeeIds) {
        // 一次性批量加载所有员工的标签数据（规则标签 + 手工标签）
        Map<Long, Map<String, Object>> batchData = labelService.queryEmployeeTagsBatch(employeeIds);

        List<Map<String, Object>> personTagList = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            Map<String, Object> tagData = batchData.get(empId);

            Map<String, Object> personTag = new HashMap<>(4);
            personTag.put("employeeId", String.valueOf(empId));

            if (tagData != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> ruleTags = (List<Map<String, Object>>) tagData.get("ruleTags");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> manualTags = (List<Map<String, Object>>) tagData.get("manualTags");
                // 规则标签与手工标签分别输出，缺失时为空列表
                personTag.put("ruleTags", ruleTags != null ? ruleTags : Lists.newArrayList());
                personTag.put("manualTags", manualTags != null ? manualTags : Lists.newArrayList());
            } else {
                personTag.put("ruleTags", Lists.newArrayList());
                personTag.put("manualTags", Lists.newArrayList());
            }

            personTagList.add(personTag);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("personTagList", personTagList);
        // The timestamp is taken once, after all entries have been built.
        result.put("times", System.currentTimeMillis());

        return result;
    }
}
