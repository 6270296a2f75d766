/*
 * Reads review results of the hrti_reviewresult entity through one shared static helper. It can
 * fetch them for one employee, optionally capped by finish date, or for many employees at once,
 * grouped by employee id. Both queries select the same fixed field list.
 */
package kd.hr.hrti.bussiness.domain.reviewresult;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReviewResultDomainService {


    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("hrti_reviewresult");

    public DynamicObject[] queryReviewResultByEmployeeId(Long employeeId,Date actFinishDate) {
        QFilter employeeIdFilter=new QFilter("employee","=",employeeId);
        QFilter[] qFilters = new QFilter[]{ employeeIdFilter };
        // With a date, only results whose actfinishdate is on or before it are kept; with null,
        // every result for the employee is returned.
        if(actFinishDate != null){
            QFilter finishDateFilter=new QFilter("actfinishdate","<=",actFinishDate);
            qFilters = new QFilter[]{ employeeIdFilter ,finishDateFilter};
        }

        return REPOSITORY.query("id,employee,talentfile,activityid,activitynumber,activityname,sessionid,reviewtypename,actfinishdate,xdimname,ydimname,positionnumber,reviewposition,gridmap_tag",
                qFilters);
    }


    public Map<Long, DynamicObject[]> queryReviewResultByEmployeeIds(List<Long> employeeIds) {
       // A null or empty id list, like a query that finds nothing, returns an empty map without
       // further work.
       if (employeeIds == null || employeeIds.isEmpty())
            return new HashMap<>(0);
        QFilter employeeFilter=new QFilter("employee","in",employeeIds);
        DynamicObject[] allResults = REPOSITORY.query(
                "id,employee,talentfile,activityid,activitynumber,activityname,sessionid,reviewtypename,actfinishdate,xdimname,ydimname,positionnumber,reviewposition,gridmap_tag",

                new QFilter[] { employeeFilter });
        if (allResults == null || allResults.length == 0){
            return new HashMap<>(0);
        }
        // Keys are the referenced employee's id, so employees without results get no entry; e.g.
        // rows for 7, 7, 9 give {7: two rows, 9: one row}.
        Map<Long, List<DynamicObject>> grouped =Arrays.stream(allResults)
                .collect(Collectors.groupingBy(r -> r.getLong("employee.id")));


        Map<Long, DynamicObject[]> result = new HashMap<>(grouped.size());
        grouped.forEach((empId, list) -> result.put(empId, list.toArray(new DynamicObject[0])));
        return result;

    }

}
