/*
 * Builds the talent-review comparison payload. Review data for all employees is loaded in one
 * batch. Each requested ID, in input order, gets a list of grid results, each with a label, grid
 * position, summary and grid size. parseGridDimensions derives the row and column counts from each
 * result's gridData, and the base-class parseGridIndex converts the block number. IDs without data
 * or without results get an empty results list.
 */
package kd.hr.hrti.bussiness.application.comparison;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrti.bussiness.application.ReviewResultApplicationService;

/**
 * 人才盘点方法组装器
 * 从盘点结果服务获取网格结果
 */
public class TalentInventoryAssembler extends ComparisonAssemblerBase {

    private final ReviewResultApplicationService reviewService = new ReviewResultApplicationService();

    public Map<String, Object> buildTalentInventoryData(List<Long> employeeIds) {
        // 一次性批量加载所有员工的人才盘点结果
        Map<Long, Map<String, Object>> batchData = reviewService.getReviewInitDataBatch(employeeIds);

        List<Map<String, Object>> personList = new ArrayList<>(employeeIds.size());

        for (Long empId : employeeIds) {
            Map<String, Object> item = new HashMap<>(4);
            item.put("employeeId", String.valueOf(empId));

            Map<String, Object> reviewData = batchData.get(empId);

            if (reviewData != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> gridMapResults = (List<Map<String, Object>>) reviewData.get("gridMapResults");
                if (gridMapResults != null && !gridMapResults.isEmpty()) {
                    List<Map<String, Object>> results = new ArrayList<>(gridMapResults.size());
                    for (Map<String, Object> gridResult : gridMapResults) {
                        Map<String, Object> resultItem = new HashMap<>(8);
                        resultItem.put("resultName", gridResult.getOrDefault("resultLabel", "-"));
                        // 将 gridBlockNo 转换为 int 类型 gridIndex
                        resultItem.put("gridIndex", parseGridIndex(String.valueOf(gridResult.getOrDefault("gridBlockNo", ""))));
                        resultItem.put("description", gridResult.getOrDefault("summary", "-"));
                        // 从 gridData 动态计算 gridRows/gridCols
                        int[] rowsCols = parseGridDimensions(gridResult.get("gridData"));
                        resultItem.put("gridRows", rowsCols[0]);
                        resultItem.put("gridCols", rowsCols[1]);
                        results.add(resultItem);
                    }
                    item.put("results", results);
                } else {
                    // A gridMapResults list that is present but empty is handled the same way as
                    // missing data.
                    item.put("results", new ArrayList<>(0));
                }
            } else {
                item.put("results", new ArrayList<>(0));
            }
            personList.add(item);
        }

        Map<String, Object> result = Maps.newHashMap();
        result.put("personList", personList);
        result.put("times", System.currentTimeMillis());

        return result;
    }

    /**
     * 从网格结果数据中解析矩阵行列数
     *
     * 优先使用 yDimOptions（行标签数组）和 xDimOptions（列标签数组）的大小；
     * 否则按 gridBlocks 总块数开方取近似行列数；
     * gridData 不是 JSONObject 或无可用数据时返回默认值。
     *
     * @param gridDataObj gridData 字段值
     * @return int[]{rows, cols}，默认 {3, 3}
     */
    private int[] parseGridDimensions(Object gridDataObj) {
        int defaultRows = 3;
        int defaultCols = 3;

        // Only a fastjson JSONObject is read. A null or any other type, such as a plain HashMap,
        // goes straight to the 3x3 default.
        if (!(gridDataObj instanceof JSONObject)) {
            return new int[]{defaultRows, defaultCols};
        }

        JSONObject gridData = (JSONObject) gridDataObj;

        // 方式1：从 yDimOptions / xDimOptions 获取行列数
        JSONArray yDimOptions = gridData.getJSONArray("yDimOptions");
        JSONArray xDimOptions = gridData.getJSONArray("xDimOptions");
        // Both option arrays must be present and non-empty, otherwise the size falls back to
        // counting blocks. For example, 2 row labels and 4 column labels give {2, 4}.
        if (yDimOptions != null && xDimOptions != null
                && yDimOptions.size() > 0 && xDimOptions.size() > 0) {
            return new int[]{yDimOptions.size(), xDimOptions.size()};
        }

        // 方式2：统计 gridBlocks 总块数后开方近似
        JSONArray gridBlocks = gridData.getJSONArray("gridBlocks");
        if (gridBlocks != null && gridBlocks.size() > 0) {
            int total = gridBlocks.size();
            // total is at least 1 here, so side is at least 1 and the division below never divides
            // by zero. Columns use ceiling division so that rows times columns covers every block.
            // 9 blocks give {3, 3}; 6 give side 2 and {2, 3}; 8 give side 3 and (8+2)/3 = 3, so
            // {3, 3}; 2 give {1, 2}.
            int side = (int) Math.round(Math.sqrt(total));
            if (side * side == total) {
                return new int[]{side, side};
            }
            return new int[]{side, (total + side - 1) / side};
        }

        return new int[]{defaultRows, defaultCols};
    }
}
