/*
 * Callback that receives the to-do rows once the entity service saves them.
 */
package kd.sdk.opmc.pss.business.extpoint;

import kd.sdk.opmc.pss.business.extpoint.args.PushTodoMsgEventArgs;

/**
 * 待办消息推送扩展点：保存待办后调用
 */
public interface TodoMsgPushExtPlugin {

    void onPushTodoMsg(PushTodoMsgEventArgs args);
}
