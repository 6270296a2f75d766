/*
 * Stand-in of the tsc cloud's tspr appFileService (recruitment candidates), working on the in-memory
 * store. Its own entity tspr_interview holds one row per interview:
 * {id, candidate: {id, ...}, interviewer, interviewtime, round, result}.
 */
package standin.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppFileService {
    public List<Map<String, Object>> getCandidateIntInfo(List<Long> candidateIds) {
        List<Map<String, Object>> interviews = new ArrayList<>();
        for (Long candidateId : candidateIds) {
            interviews.addAll(RemoteServices.rowsWhere("tspr_interview", "candidate", candidateId));
        }
        return interviews;
    }
}
