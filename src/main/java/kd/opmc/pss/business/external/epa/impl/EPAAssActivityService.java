/*
 * Sends the summed-field query for assessment activities to the "epa" service of "opmc" through a
 * local invocation. The untyped result is then cast to a map from activity id to field names.
 */
package kd.opmc.pss.business.external.epa.impl;

import java.util.List;
import java.util.Map;

import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;
import kd.opmc.pss.business.external.epa.IEPAAssActivityService;

public class EPAAssActivityService implements IEPAAssActivityService {

    @Override
    public Map<Long, List<String>> querySumFieldByActivity(List<Long> activityIds,Long nodeId) {
        return (Map<Long, List<String>>) LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "epa", "IEPAAssessActivityService",
                "querySumFieldByActivity", new Object[]{activityIds,nodeId});
    }
}
