/*
 * Stand-in for the platform's batch-task map: rows of pbs_batchtaskmap hold batchtask (the batch
 * task id) and rutask (the linked task row, with its iscotask).
 */
package kd.opmc.pbs.business.domain.workflow.entityservice;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class BatchTaskmapEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_batchtaskmap");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }
}
