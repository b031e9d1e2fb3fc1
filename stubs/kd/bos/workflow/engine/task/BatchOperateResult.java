/*
 * Stand-in for the platform's BatchOperateResult: one OperateResult a task.
 */
package kd.bos.workflow.engine.task;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateResult {

    private final List<OperateResult> operateResults = new ArrayList<>();

    public List<OperateResult> getOperateResults() {
        return operateResults;
    }
}
