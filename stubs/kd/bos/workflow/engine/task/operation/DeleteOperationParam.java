/*
 * Stand-in for the platform's DeleteOperationParam: which tasks to delete, and by whom.
 */
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class DeleteOperationParam {

    private List<Long> taskIds;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setOperaterId(Long operaterId) {
    }
}
