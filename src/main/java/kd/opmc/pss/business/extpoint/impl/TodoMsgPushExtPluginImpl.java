package kd.opmc.pss.business.extpoint.impl;

import kd.sdk.opmc.pss.business.extpoint.TodoMsgPushExtPlugin;
import kd.sdk.opmc.pss.business.extpoint.args.PushTodoMsgEventArgs;

public class TodoMsgPushExtPluginImpl implements TodoMsgPushExtPlugin {
    @Override
    public void onPushTodoMsg(PushTodoMsgEventArgs args) {
        //sdk接口，需要实现推送待办消息
    }
}
