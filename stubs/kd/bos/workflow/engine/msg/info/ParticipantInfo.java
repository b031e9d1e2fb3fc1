/*
 * Stand-in for the platform's ParticipantInfo: a user who takes part in a task.
 */
package kd.bos.workflow.engine.msg.info;

public class ParticipantInfo {

    private final long userId;

    public ParticipantInfo(long userId, long type) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
