/*
 * Stand-in for the platform's BaseOpmcEntityService: entity services reach their entity through
 * the helper that the subclass gives.
 */
package kd.opmc.pbs.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class BaseOpmcEntityService {

    protected abstract HRBaseServiceHelper getServiceHelper();

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return getServiceHelper().loadDynamicObjectArray(filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return getServiceHelper().generateEmptyDynamicObject();
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return getServiceHelper().query(fields, filters);
    }
}
