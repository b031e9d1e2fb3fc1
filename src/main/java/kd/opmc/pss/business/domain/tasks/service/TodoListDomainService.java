package kd.opmc.pss.business.domain.tasks.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pss.business.ServiceFactory;

/**
 * 待办信息领域服务
 */
public class TodoListDomainService{

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pss_todo");

    public static TodoListDomainService getInstance() {
        return ServiceFactory.getService(TodoListDomainService.class);
    }
    /**
     * 获取实体服务
     */
    public HRBaseServiceHelper getServiceHelper() {

        return HELPER;
    }

    /**
     * Only id and taskstatus are selected, so callers must not read other fields from the returned
     * objects.
     */
    public DynamicObject[] queryById(Object[] id) {

        QFilter filter = new QFilter("id","in",id);

        return HELPER.query("id,taskstatus",new QFilter[]{filter});
    }

}
