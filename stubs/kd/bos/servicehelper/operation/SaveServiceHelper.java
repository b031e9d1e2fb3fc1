/*
 * Stand-in for the platform's SaveServiceHelper: saves each row into its own entity of the
 * in-memory store, as HRBaseServiceHelper.save does.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dobjs, OperateOption option) {
        for (DynamicObject dobj : dobjs) {
            if (dobj != null) {
                new HRBaseServiceHelper(dobj.getEntityName()).save(new DynamicObject[]{dobj});
            }
        }
        return dobjs;
    }
}
