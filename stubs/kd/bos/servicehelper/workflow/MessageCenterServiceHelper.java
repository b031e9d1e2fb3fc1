/*
 * Stand-in for the platform's message center: open tasks are rows of wf_task, completed ones rows
 * of wf_hitaskinst, both in the in-memory store.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {

    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wf_task");
    private static final HRBaseServiceHelper HISTORY = new HRBaseServiceHelper("wf_hitaskinst");

    public static TaskInfo createBizTask(TaskEntityInfo info) {
        DynamicObject task = TASKS.generateEmptyDynamicObject();
        task.set("subject", info.getSubject());
        task.set("url", info.getUrl());
        task.set("params", info.getParams());
        task.set("entitynumber", info.getEntityNumber());
        // Only the first participant is kept in this stub, unlike the platform, which gives the
        // task to every participant.
        task.set("participant", info.getParticipantInfos().get(0).getUserId());
        task.set("starter", info.getStarterId());
        task.set("biztype", info.getBizType().getNumber());
        task.set("captionpc", info.getSubject());
        TASKS.save(new DynamicObject[]{task});
        return new TaskInfo(task.getLong("id"));
    }

    /** Moves each task whose participant is the operator to wf_hitaskinst; any other id fails. */
    public static BatchOperateResult completeBizTask(CompleteOperationParam param) {
        BatchOperateResult result = new BatchOperateResult();
        for (Long taskId : param.getTaskIds()) {
            QFilter filter = new QFilter("id", QCP.equals, taskId).and("participant", QCP.equals, param.getOperaterId());
            DynamicObject[] tasks = TASKS.query("id,url", new QFilter[]{filter});
            if (tasks.length == 0) {
                result.getOperateResults().add(new OperateResult(taskId, "fail", "no open task " + taskId + " for user " + param.getOperaterId()));
                continue;
            }
            TASKS.deleteByFilter(new QFilter[]{filter});
            HISTORY.save(tasks);
            result.getOperateResults().add(new OperateResult(taskId, "success", null));
        }
        return result;
    }

    public static void deleteBizTask(DeleteOperationParam param) {
        TASKS.deleteByFilter(new QFilter[]{new QFilter("id", QCP.in, param.getTaskIds())});
    }
}
