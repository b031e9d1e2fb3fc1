package kd.opmc.pss.business.domain.entityservice;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.OperateOptionPrivate;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;
import kd.opmc.pss.business.ServiceFactory;
import kd.opmc.pss.business.extpoint.impl.TodoMsgPushExtPluginImpl;
import kd.sdk.opmc.pss.business.extpoint.TodoMsgPushExtPlugin;
import kd.sdk.opmc.pss.business.extpoint.args.PushTodoMsgEventArgs;

/**
 * 待办消息实体服务
 */
public class TodoMsgEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pss_todolist");

    public static TodoMsgEntityService getInstance() {
        return ServiceFactory.getService(TodoMsgEntityService.class);
    }
    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public Object[] save(DynamicObject[] dobjs) {
        OperateOption option = new OperateOptionPrivate();
        // Setting "updateModifyDate" to "false" tells this save not to refresh the modification
        // date of the records.
        option.setVariableValue("updateModifyDate","false");
        Object[] objects = SaveServiceHelper.save(dobjs,option);
        // 推送待办信息

        TodoMsgPushExtPlugin todoMsgPushService = new TodoMsgPushExtPluginImpl();
        // The proxy wraps the default handler and is keyed by the full onPushTodoMsg
        // extension-point name, with no plugin filter.
        HRPluginProxy<TodoMsgPushExtPlugin> proxy = new HRPluginProxy<>(todoMsgPushService,
                TodoMsgPushExtPlugin.class,
                "kd.sdk.opmc.pss.business.extpoint.TodoMsgPushExtPlugin#onPushTodoMsg",
                (PluginFilter) null);
        PushTodoMsgEventArgs args = new PushTodoMsgEventArgs();
        // The args carry the original input array, not the values returned by the save.
        args.setDobjs(dobjs);
        // The lambda returns null because the push has no result to pass on.
        proxy.callReplaceIfPresent(plugin-> {
            plugin.onPushTodoMsg(args);
            return null;
        });
        return objects;
    }
}
