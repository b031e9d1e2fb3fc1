/*
 * Holds the array of saved to-do rows for push plugins; the setter keeps the caller's array
 * itself.
 */
package kd.sdk.opmc.pss.business.extpoint.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 待办消息推送参数：保存的待办
 */
public class PushTodoMsgEventArgs {

    private DynamicObject[] dobjs;

    public DynamicObject[] getDobjs() {
        return dobjs;
    }

    public void setDobjs(DynamicObject[] dobjs) {
        this.dobjs = dobjs;
    }
}
