/*
 * Stand-in for the platform's CompleteOperationParam: which tasks to complete, and by whom.
 */
package kd.bos.workflow.engine.task.operation;

import java.util.List;
import java.util.Map;

public class CompleteOperationParam {

    private List<Long> taskIds;
    private Long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public Long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(Long operaterId) {
        this.operaterId = operaterId;
    }

    /**
     * This setter and the next two drop their value, unlike the platform's class.
     */
    public void setDecOptionNumber(String decOptionNumber) {
    }

    public void setAuditMessage(String auditMessage) {
    }

    public void setVariables(Map<String, Object> variables) {
    }
}
