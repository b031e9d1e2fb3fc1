/*
 * Plays the host: sets the current user, reaches the module through ServiceFactory as the
 * platform does, adds two to-dos, marks one done and prints the store and the message center.
 * Run after `mvn -B -q compile`: java -cp target/classes example/TodoMsgExample.java
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pss.business.ServiceFactory;
import kd.opmc.pss.business.application.service.TodoMsgApplicationService;
import kd.opmc.pss.common.bo.TodoMsgBo;

public class TodoMsgExample {

    public static void main(String[] args) {
        // The current user must be set before any job runs, because new rows take their creator
        // from it.
        RequestContext.get().setCurrUserId(1L);
        TodoMsgApplicationService service = (TodoMsgApplicationService) ServiceFactory.getService("TodoMsgApplicationService");

        List<TodoMsgBo> bos = new ArrayList<>();
        // Update flag "0" asks for new rows: each bo gets its own pss_todolist row and an open
        // wf_task whose URL gets extra parameters appended.
        bos.add(todo("5001", "0", "1004", "0", "http://host/?formId=epa_evaldetail&taskId=5001"));
        bos.add(todo("5002", "0", "1007", "0", "http://host/?formId=epa_interview&taskId=5002"));
        System.out.println("added: " + service.saveOrUpdateTodoMsg("api", bos));

        // Update flag "1" patches the stored 5001 row for the same processor 2 rather than adding
        // one; status "1" moves its task from wf_task to wf_hitaskinst, and task type and URL may
        // stay null.
        TodoMsgBo done = todo("5001", "1", null, "1", null);
        System.out.println("updated: " + service.saveOrUpdateTodoMsg("api", Collections.singletonList(done)));

        // After both calls 5001 is expected in wf_hitaskinst and 5002 still in wf_task.
        for (String entity : new String[]{"pss_todolist", "wf_task", "wf_hitaskinst"}) {
            System.out.println(entity + ":");
            // An empty filter array loads every row of the entity.
            for (DynamicObject row : new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0])) {
                System.out.println("  " + row);
            }
        }
    }

    private static TodoMsgBo todo(String relateId, String updateFlag, String taskType, String taskStatus, String pcUrl) {
        TodoMsgBo bo = new TodoMsgBo();
        bo.setRelateId(relateId);
        bo.setUpdateFlag(updateFlag);
        bo.setTaskType(taskType);
        bo.setTaskStatus(taskStatus);
        bo.setPcUrl(pcUrl);
        bo.setProcessor(2L);
        bo.setSender(1L);
        bo.setTaskName(Collections.singletonMap("zh_CN", "绩效待办 " + relateId));
        bo.setCreateTime(new Date());
        bo.setModifyTime(new Date());
        return bo;
    }
}
