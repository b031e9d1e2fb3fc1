/*
 * Stand-in for the platform's workflow service: enabled process definitions are rows of the
 * stand-in entity wf_procdef (entitynumber, enable) in the in-memory store.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    public static List<Map<String, Object>> getEnabledProcDefByEntityNumber(String entityNumber) {
        QFilter filter = new QFilter("entitynumber", QCP.equals, entityNumber).and("enable", QCP.equals, Boolean.TRUE);
        List<Map<String, Object>> procDefs = new ArrayList<>();
        for (DynamicObject procDef : new HRBaseServiceHelper("wf_procdef").loadDynamicObjectArray(new QFilter[]{filter})) {
            procDefs.add(procDef.getFields());
        }
        return procDefs;
    }
}
