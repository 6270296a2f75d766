/*
 * Turns stored review results into the payloads a grid-map view consumes, keyed by employee.
 * getReviewInitDataBatch fetches every employee's results in one domain query and groups them by
 * activity, newest finish date first. It lists each employee's activities and expands only the
 * first group's results into grid items through buildGridMapResults. getReviewInitData wraps the
 * batch path for one id, while getReviewActivityDetail re-reads one employee's results through
 * listReviewResult and builds grid items for a single requested activity. No state is kept between
 * calls; each call creates its own domain service.
 */
package kd.hr.hrti.bussiness.application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrti.bussiness.domain.reviewresult.ReviewResultDomainService;

/**
 * description：评估结果应用层服务
 */
public class ReviewResultApplicationService {
	private static final Log logger = LogFactory.getLog(ReviewResultApplicationService.class);

	/**
	 * Uses a new domain service per call; getReviewActivityDetail calls this with a null
	 * actFinishDate.
	 */
	public DynamicObject[] listReviewResult(Long employeeId, Date actFinishDate) {
		ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
		logger.info("ReviewResultApplicationService.queryReviewResultByTalentFileId params: employeeIds = {}, actFinishDate = {}", employeeId, actFinishDate);
		return reviewResultDomainService.queryReviewResultByEmployeeId(employeeId, actFinishDate);
	}

	/**
	 * 批量获取评估初始化数据
	 * @param employeeIds 人员ID列表
	 * @return 人员ID -> 初始化数据映射
	 */
	public Map<Long, Map<String, Object>> getReviewInitDataBatch(List<Long> employeeIds) {
		// A null or empty list returns this empty map, so callers always get a non-null map.
		Map<Long, Map<String, Object>> resultMap = new HashMap<>(employeeIds == null ? 0 : employeeIds.size());
		if (employeeIds == null || employeeIds.isEmpty()) {
			return resultMap;
		}

		ReviewResultDomainService domainService = new ReviewResultDomainService();
		// Employees missing from the returned map, or mapped to an empty array, get no entry in
		// resultMap, so getReviewInitData returns null for them.
		Map<Long, DynamicObject[]> allResultsMap = domainService.queryReviewResultByEmployeeIds(employeeIds);

		for (Map.Entry<Long, DynamicObject[]> entry : allResultsMap.entrySet()) {
			DynamicObject[] empResults = entry.getValue();
			if (empResults == null || empResults.length == 0) {
				continue;
			}

			// Groups come back in a LinkedHashMap ordered by each activity's latest finish date,
			// so the first key iterated is the most recent activity.
			Map<Object, List<DynamicObject>> groupedByActivity = groupByActivity(empResults);

			List<Map<String, Object>> activities = new ArrayList<>(groupedByActivity.size());
			Object defaultActivityId = null;
			for (Map.Entry<Object, List<DynamicObject>> actEntry : groupedByActivity.entrySet()) {
				// Every group has at least one element, because groupByActivity creates a list
				// only when adding to it.
				DynamicObject first = actEntry.getValue().get(0);
				Map<String, Object> activity = new HashMap<>(4);
				activity.put("id", String.valueOf(actEntry.getKey()));
				activity.put("name", first.getString("activityname"));
				activities.add(activity);
				// The first key, which is the most recent activity, becomes the default.
				if (defaultActivityId == null) {
					defaultActivityId = actEntry.getKey();
				}
			}

			if (activities.isEmpty()) {
				continue;
			}

			List<DynamicObject> defaultResults = groupedByActivity.get(defaultActivityId);
			// Only the default activity is expanded into grid items; the other activities carry
			// just id and name, and getReviewActivityDetail builds grid items for one of them on
			// request.
			List<Map<String, Object>> gridMapResults = buildGridMapResults(defaultResults);

			Map<String, Object> sendData = Maps.newHashMap();
			sendData.put("activities", activities);
			sendData.put("defaultActivityId", String.valueOf(defaultActivityId));
			sendData.put("gridMapResults", gridMapResults);
			// An employee whose results all fail to match a grid block still gets an entry, with
			// an empty gridMapResults list.
			resultMap.put(entry.getKey(), sendData);
		}

		return resultMap;
	}

	/**
	 * 获取评估初始化数据
	 * @param employeeId 人员ID
	 * @return 初始化数据
	 */
	public Map<String, Object> getReviewInitData(long employeeId) {
		// Returns null when the batch produced nothing for this id.
		Map<Long, Map<String, Object>> batchResult = getReviewInitDataBatch(Collections.singletonList(employeeId));
		return batchResult.get(employeeId);
	}

	/**
	 * 获取指定评估活动的详情
	 * @param employeeId 人员ID
	 * @param activityId 评估活动ID
	 * @return 活动详情
	 */
	public Map<String, Object> getReviewActivityDetail(long employeeId, String activityId) {
		// Returns null when the employee has no results at all; an activity id with no matches
		// instead yields an empty gridMapResults list.
		DynamicObject[] allResults = listReviewResult(employeeId, null);
		if (allResults == null || allResults.length == 0) {
			return null;
		}

		// Compares against the decimal string of the long activityid (1001 becomes "1001"), the
		// same form groupByActivity uses as keys. Ids from the init payload's "id" field therefore
		// match directly. The filtered list keeps query order and is not date-sorted.
		List<DynamicObject> filtered = Arrays.stream(allResults)
				.filter(r -> activityId.equals(String.valueOf(r.getLong("activityid"))))
				.collect(Collectors.toList());

		List<Map<String, Object>> gridMapResults = buildGridMapResults(filtered);

		// This payload carries only gridMapResults, without the activities or defaultActivityId of
		// the init payload.
		Map<String, Object> sendData = Maps.newHashMap();
		sendData.put("gridMapResults", gridMapResults);
		return sendData;
	}

	/**
	 * 按评估活动分组，每组按评估时间降序排列
	 * @param results 评估结果数组
	 * @return 按活动ID分组的结果（保持评估时间降序）
	 */
	private Map<Object, List<DynamicObject>> groupByActivity(DynamicObject[] results) {
		// Sorts by actfinishdate descending with nulls last: dates D1 earlier than D2 plus one
		// null sort as D2, D1, null. The stable sort keeps input order for ties.
		List<DynamicObject> sorted = Arrays.stream(results)
				.sorted(Comparator.comparing(
						r -> r.getDate("actfinishdate"),
						Comparator.nullsLast(Comparator.reverseOrder())))
				.collect(Collectors.toList());

		// Insertion order makes activities appear in order of their newest result, and each
		// group's list stays date-descending.
		Map<Object, List<DynamicObject>> grouped = new LinkedHashMap<>();
		for (DynamicObject r : sorted) {
			String actId = String.valueOf(r.getLong("activityid"));
			grouped.computeIfAbsent(actId, k -> new ArrayList<>()).add(r);
		}
		return grouped;
	}

	/**
	 * 构建网格图结果列表
	 * @param results 评估结果列表
	 * @return 网格图结果列表
	 */
	private List<Map<String, Object>> buildGridMapResults(List<DynamicObject> results) {
		// A null or empty input yields an empty list.
		List<Map<String, Object>> gridMapResults = new ArrayList<>(results == null ? 0 : results.size());
		if (CollectionUtils.isEmpty(results)) {
			return gridMapResults;
		}

		for (DynamicObject result : results) {
			Map<String, Object> item = new HashMap<>(8);
			// gridmap_tag holds JSON whose gridData.gridBlocks array describes the grid, and
			// positionnumber selects the block this result falls in.
			String gridMapJson = result.getString("gridmap_tag");
			String positionNumber = result.getString("positionnumber");

			// A result is skipped when it has no JSON, no gridData, or no matching block, so the
			// output can be shorter than the input.
			if (HRStringUtils.isEmpty(gridMapJson)) {
				continue;
			}

			// fastjson throws on malformed JSON, which aborts the whole list rather than skipping
			// the one result.
			JSONObject gridMapObj = JSON.parseObject(gridMapJson);
			JSONObject gridData = gridMapObj.getJSONObject("gridData");
			if (gridData == null) {
				continue;
			}

			JSONArray gridBlocks = gridData.getJSONArray("gridBlocks");
			String gridBlockNo = null;
			String resultLabel = "";

			// A linear scan stops at the first block whose customNumber equals positionNumber. For
			// example, positionNumber "3" matching a block numbered "07" gives gridBlockNo "07".
			// The label stays empty when that block has no name object.
			if (gridBlocks != null && HRStringUtils.isNotEmpty(positionNumber)) {
				for (int i = 0; i < gridBlocks.size(); i++) {
					JSONObject block = gridBlocks.getJSONObject(i);
					if (positionNumber.equals(block.getString("customNumber"))) {
						gridBlockNo = block.getString("number");
						JSONObject nameObj = block.getJSONObject("name");
						if (nameObj != null) {
							resultLabel = nameObj.getString("text");
						}
						break;
					}
				}
			}

			// gridBlockNo also stays null when gridBlocks is absent or positionNumber is empty.
			if (gridBlockNo == null) {
				continue;
			}

			item.put("gridBlockNo", gridBlockNo);
			item.put("resultLabel", resultLabel);
			// The full gridData goes into every item, so the consumer can draw the whole grid and
			// mark gridBlockNo within it.
			item.put("gridData", gridData);
			item.put("xAxisName", result.getString("xdimname"));
			item.put("yAxisName", result.getString("ydimname"));
			String activityName = result.getString("activityname");
			// Joins the activity name and label with a full-width colon; an empty label leaves the
			// summary ending in the colon.
			item.put("summary", activityName + "：" + resultLabel);
			item.put("evaluation", "");
			gridMapResults.add(item);
		}

		return gridMapResults;
	}
}
