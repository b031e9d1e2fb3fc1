/*
 * Stand-in for the platform's TXHandle: a handle marked for rollback puts the store back, on
 * close, as it was when the handle opened.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle {

    private final Map<String, Map<Long, DynamicObject>> opened = HRBaseServiceHelper.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            HRBaseServiceHelper.restore(opened);
        }
    }
}
