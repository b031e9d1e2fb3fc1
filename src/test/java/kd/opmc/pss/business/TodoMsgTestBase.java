/*
 * Shared fixture for the to-do tests: one application service resolved through ServiceFactory, a
 * reset before each test, and helpers that build bos and read or write store rows directly through
 * HRBaseServiceHelper, bypassing the module. Tests seed with stored or save, call the service,
 * then check with row or rows.
 */
package kd.opmc.pss.business;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pss.business.application.service.TodoMsgApplicationService;
import kd.opmc.pss.common.bo.TodoMsgBo;

/** Each test starts from an empty store, with user 1 current. */
abstract class TodoMsgTestBase {

    /**
     * Resolved once when the class loads and shared by every test; it is the same object that
     * getInstance returns.
     */
    static final TodoMsgApplicationService APP = (TodoMsgApplicationService) ServiceFactory.getService("TodoMsgApplicationService");

    @BeforeEach
    void emptyStore() {
        // Restoring an empty map clears every entity, and user 1 must be current because new rows
        // take their creator from it.
        HRBaseServiceHelper.restore(new HashMap<>());
        RequestContext.get().setCurrUserId(1L);
    }

    static TodoMsgBo bo(String relateId, String updateFlag, String taskType, String taskStatus, Long processor) {
        TodoMsgBo bo = new TodoMsgBo();
        bo.setRelateId(relateId);
        bo.setUpdateFlag(updateFlag);
        bo.setTaskType(taskType);
        bo.setTaskStatus(taskStatus);
        bo.setProcessor(processor);
        bo.setSender(1L);
        bo.setTaskName(Collections.singletonMap("zh_CN", "todo " + relateId));
        return bo;
    }

    static DynamicObject stored(String relateId, String taskType, String taskStatus, long processor) {
        // Processor is stored as a plain id; reading processor.id still returns it.
        return save("pss_todolist", "relateid", relateId, "tasktype", taskType, "taskstatus", taskStatus, "processor", processor);
    }

    /**
     * Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException; the
     * saved row itself is returned, and tests read its id from it.
     */
    static DynamicObject save(String entity, Object... fields) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{row});
        return row;
    }

    static DynamicObject[] rows(String entity) {
        // An empty filter array matches all rows.
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0]);
    }

    static DynamicObject row(String entity, Object id) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.equals, id)});
        // The first match, or null when the id is not stored.
        return rows.length == 0 ? null : rows[0];
    }
}
