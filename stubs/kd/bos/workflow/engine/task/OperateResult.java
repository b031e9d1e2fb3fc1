/*
 * Stand-in for the platform's OperateResult: the outcome of an operation on one task.
 */
package kd.bos.workflow.engine.task;

public class OperateResult {

    private final Long taskId;
    private final String operateStatus;
    private final String operateMsg;

    public OperateResult(Long taskId, String operateStatus, String operateMsg) {
        this.taskId = taskId;
        this.operateStatus = operateStatus;
        this.operateMsg = operateMsg;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getOperateStatus() {
        return operateStatus;
    }

    public String getOperateMsg() {
        return operateMsg;
    }
}
