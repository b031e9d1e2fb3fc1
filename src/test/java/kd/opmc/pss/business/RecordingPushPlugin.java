package kd.opmc.pss.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.opmc.pss.business.extpoint.TodoMsgPushExtPlugin;
import kd.sdk.opmc.pss.business.extpoint.args.PushTodoMsgEventArgs;

/** A plugin registered for the push extension point; keeps the rows it was last given. */
public class RecordingPushPlugin implements TodoMsgPushExtPlugin {

    static DynamicObject[] pushed;

    @Override
    public void onPushTodoMsg(PushTodoMsgEventArgs args) {
        pushed = args.getDobjs();
    }
}
