/*
 * Stand-in for the epa app's assessment activity service: the summed fields are rows of the
 * stand-in entity epa_sumfield (activity, node, fieldname) in the in-memory store.
 */
package kd.opmc.epa.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EPAAssessActivityService {

    public Map<Long, List<String>> querySumFieldByActivity(List<Long> activityIds, Long nodeId) {
        QFilter filter = new QFilter("activity", QCP.in, activityIds).and("node", QCP.equals, nodeId);
        Map<Long, List<String>> sumFields = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("epa_sumfield").query("activity,fieldname", new QFilter[]{filter})) {
            sumFields.computeIfAbsent(row.getLong("activity"), id -> new ArrayList<>()).add(row.getString("fieldname"));
        }
        return sumFields;
    }
}
