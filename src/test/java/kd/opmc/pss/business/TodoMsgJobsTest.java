package kd.opmc.pss.business;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pss.business.application.service.TodoMsgApplicationService;
import kd.opmc.pss.business.domain.entityservice.TodoMsgEntityService;
import kd.opmc.pss.business.domain.service.TodoMsgDomainService;
import kd.opmc.pss.business.domain.tasks.service.TodoListDomainService;
import kd.opmc.pss.business.external.epa.impl.EPAAssActivityService;
import kd.opmc.pss.common.bo.TodoMsgBo;

/** One test a job of the module, through ServiceFactory as the platform calls it. */
class TodoMsgJobsTest extends TodoMsgTestBase {

    /**
     * Reloads by primary key to see the stored status; a row no longer stored makes row return
     * null and this throw NullPointerException.
     */
    private static String status(DynamicObject stored) {
        return row("pss_todolist", stored.getPkValue()).getString("taskstatus");
    }

    /**
     * Keeps argument order, so each list assertion checks rows by position.
     */
    private static List<String> statuses(DynamicObject... stored) {
        List<String> statuses = new ArrayList<>();
        for (DynamicObject row : stored) {
            statuses.add(status(row));
        }
        return statuses;
    }

    @Test
    void job01ResolvesServicesByNameOrClass() {
        // Lookup by name and getInstance must give the very same object for each service.
        assertSame(APP, TodoMsgApplicationService.getInstance());
        assertSame(ServiceFactory.getService("TodoMsgDomainService"), TodoMsgDomainService.getInstance());
        assertSame(ServiceFactory.getService("TodoMsgEntityService"), TodoMsgEntityService.getInstance());
        assertNotNull(TodoListDomainService.getInstance());
        // An unknown name must fail with a RuntimeException whose message quotes the name in curly
        // double quotes.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertTrue(e.getMessage().contains("“NoSuchService”"), e.getMessage());
    }

    @Test
    void job02QueriesByRelateIds() {
        stored("A", "1001", "0", 1);
        stored("A", "1001", "1", 2);
        stored("B", "1001", "0", 1);
        stored("C", "1001", "0", 1);
        // A has two rows (status "0" and "1") and B one, so a count of 2 means the query without
        // an origin leaves one A row out; "inner_rpc" does the same, while "api" returns both.
        assertEquals(2, APP.queryTodoMsgByRelateIds(Arrays.asList("A", "B")).length);
        assertEquals(1, APP.queryTodoMsgByRelateIds("inner_rpc", Collections.singletonList("A")).length);
        assertEquals(2, APP.queryTodoMsgByRelateIds("api", Collections.singletonList("A")).length);
    }

    @Test
    void job03LoadsByPks() {
        DynamicObject a = stored("A", "1001", "0", 1);
        DynamicObject b = stored("B", "1001", "1", 1);
        stored("C", "1001", "0", 1);
        // C is not asked for and is left out; the row at index 1 must be b, whose status is "1".
        DynamicObject[] loaded = APP.loadByPks(Arrays.asList(a.getLong("id"), b.getLong("id")));
        assertEquals(2, loaded.length);
        assertEquals("1", loaded[1].getString("taskstatus"));
    }

    @Test
    void job04BuildsNewRowsWithCoTaskFlag() {
        DynamicObject ruTask = new DynamicObject("wf_task");
        ruTask.set("id", 9L);
        ruTask.set("iscotask", Boolean.TRUE);
        // Maps batch task 7001 to a wf_task row flagged as a co-task, so the 7001 to-do must carry
        // iscotask "1", while 7002, which has no mapping, gets "0".
        save("pbs_batchtaskmap", "batchtask", 7001L, "rutask", ruTask);
        // The null element is skipped, so four inputs give three rows; the non-numeric relate id
        // "x" still yields one.
        DynamicObject[] rows = APP.generateTodoMsg(Arrays.asList(bo("7001", "0", "1004", "0", 2L), null,
                bo("7002", "0", "1001", "0", 2L), bo("x", "0", "1007", "0", 2L)));
        assertEquals(3, rows.length);
        assertEquals("1", rows[0].getString("iscotask"));
        assertEquals("0", rows[1].getString("iscotask"));
        // creator comes from the current user set by the base class, and processor reads back
        // through processor.id; the pk stays null because generating rows does not save them.
        assertEquals(1L, rows[2].getLong("creator"));
        assertEquals(2L, rows[2].getLong("processor.id"));
        assertNull(rows[2].getPkValue());
        // a co-task's message-center subject says so
        APP.saveOrUpdate(new DynamicObject[]{rows[0]});
        assertEquals("todo 7001-协办", row("wf_task", rows[0].get("wftask")).getString("subject"));
    }

    @Test
    void job05PatchesLoadedRowsByKeyAndApiDealTime() {
        // Relate id 100 has rows for processors 7 and 8; 200 and 300 have one each, and no bo
        // names 300.
        DynamicObject[] loaded = {stored("100", "1001", "0", 7), stored("100", "1001", "0", 8), stored("200", "1001", "0", 7),
                stored("300", "1001", "0", 7)};
        Date modified = new Date(1000L);
        TodoMsgBo own = bo("100", "1", null, "1", 7L);
        own.setModifyTime(modified);
        own.setRemark("mine");
        // own must land on 100/processor 7, the bo without a processor on the processor-8 row, and
        // the 200 bo keeps status "0".
        List<TodoMsgBo> bos = Arrays.asList(own, bo("100", "1", null, "2", null), bo("200", "1", null, "0", 7L));
        DynamicObject[] patched = APP.generateUpdateTodoMsg("api", bos, loaded);
        // Three of the four loaded rows are patched; the untouched 300 row is not returned.
        assertEquals(3, patched.length);
        assertEquals("1", loaded[0].getString("taskstatus"));
        assertEquals("mine", loaded[0].getString("remark"));
        // Under "api" the bo's modify time becomes the deal time; the second bo has none yet its
        // row still gets a time, and status "0" leaves 200 without one.
        assertEquals(modified, loaded[0].get("dealtime"));
        assertEquals("2", loaded[1].getString("taskstatus"));
        assertNotNull(loaded[1].get("dealtime"));
        assertNull(loaded[2].get("dealtime"));
        assertNull(loaded[3].get("dealtime"));
        // any other origin stamps the current time
        APP.generateUpdateTodoMsg("", bos, loaded);
        // Any other origin writes the current time, later than the 1000 ms value, and stamps even
        // the status-"0" row of 200.
        assertTrue(((Date) loaded[0].get("dealtime")).after(modified));
        assertNotNull(loaded[2].get("dealtime"));
    }

    @Test
    void job06SavesAndMirrorsInMessageCenter() {
        TodoMsgBo eval = bo("5001", "0", "1004", "0", 2L);
        eval.setPcUrl("h/?formId=epa_evaldetail");
        DynamicObject[] rows = APP.generateTodoMsg(Arrays.asList(eval, bo("R", "0", "1008", "0", 2L)));
        APP.saveOrUpdate(rows);
        DynamicObject task = row("wf_task", rows[0].get("wftask"));
        assertEquals("h/?formId=epa_evaldetail&dealstatus=todo&isFromPlatformTask=1", task.getString("url"));
        assertEquals("绩效评估详情", task.getString("captionpc"));
        assertEquals(rows[0].get("wftask"), row("pss_todolist", rows[0].getPkValue()).get("wftask"));
        // With no confirm workflow enabled, a 1008 to-do still gets a task.
        assertNotNull(row("wf_task", rows[1].get("wftask")));

        rows[0].set("taskstatus", "1");
        rows[1].set("taskstatus", "2");
        // Status "1" moves the first task into wf_hitaskinst under the same id with
        // dealstatus=done; status "2" deletes the second task without history, so wf_task ends
        // empty and history holds one row.
        APP.saveOrUpdate(rows);
        assertEquals(0, rows("wf_task").length);
        DynamicObject done = row("wf_hitaskinst", rows[0].get("wftask"));
        assertEquals("h/?formId=epa_evaldetail&dealstatus=done&isFromPlatformTask=1", done.getString("url"));
        assertEquals(1, rows("wf_hitaskinst").length);
        assertEquals("2", status(rows[1]));
    }

    @Test
    void job07AddsUpdatesAndCalibratesExpiry() {
        DynamicObject update = stored("12", "1001", "0", 2);
        // Three 1006 rows for T; the bos below name only processors 1 and 2.
        DynamicObject[] calib = {stored("T", "1006", "0", 1), stored("T", "1006", "0", 2), stored("T", "1006", "0", 3)};
        List<TodoMsgBo> bos = new ArrayList<>(Arrays.asList(bo("11", "0", "1001", "0", 2L), bo("12", "1", "1001", "1", 2L),
                bo("T", "0", "1006", "0", 1L), bo("T", "0", "1006", "0", 2L)));
        // Without an origin, 11 is added, 12 patched to "1", and the T row whose processor (3) no
        // bo names goes to "2" while the other two stay "0".
        APP.saveOrUpdateTodoMsg(bos);
        assertEquals("1", status(update));
        assertEquals(1, APP.queryTodoMsgByRelateIds(Collections.singletonList("11")).length);
        assertEquals(Arrays.asList("0", "0", "2"), statuses(calib));
    }

    @Test
    void job08AddsOrUpdatesForOriginAndCounts() {
        DynamicObject update = stored("12", "1001", "0", 2);
        // Flag "x" on 13 is neither added nor counted, so three bos give 2; 12's bo carries no
        // task type.
        int done = APP.saveOrUpdateTodoMsg("api", Arrays.asList(bo("11", "0", "1001", "0", 2L), bo("12", "1", null, "1", 2L),
                bo("13", "x", "1001", "0", 2L)));
        assertEquals(2, done);
        assertEquals("1", status(update));
        assertEquals(1, APP.queryTodoMsgByRelateIds(Collections.singletonList("11")).length);
        assertEquals(0, APP.queryTodoMsgByRelateIds(Collections.singletonList("13")).length);
    }

    @Test
    void job09StampsDealTimeFromStatus() {
        Date modified = new Date(1000L);
        DynamicObject open = new DynamicObject("pss_todolist");
        open.set("taskstatus", "0");
        open.set("dealtime", modified);
        DynamicObject done = new DynamicObject("pss_todolist");
        done.set("taskstatus", "1");
        done.set("modifytime", modified);
        DynamicObject expired = new DynamicObject("pss_todolist");
        expired.set("taskstatus", "2");
        // A null element and a null array must both pass without error.
        APP.setDealTime(new DynamicObject[]{open, null, done, expired});
        APP.setDealTime(null);
        // Status "0" clears an existing deal time, "1" copies modifytime, and "2" without a
        // modifytime still gets a time.
        assertNull(open.get("dealtime"));
        assertEquals(modified, done.get("dealtime"));
        assertNotNull(expired.get("dealtime"));
    }

    @Test
    void job10ClosesTodosWhenFlowEnds() {
        DynamicObject[] a = {stored("A", "1004", "0", 1), stored("A", "1004", "0", 2)};
        DynamicObject[] b = {stored("B", "1008", "0", 1), stored("B", "1008", "0", 2)};
        DynamicObject[] c = {stored("C", "1008", "0", 1), stored("C", "1008", "0", 2)};
        TodoMsgBo terminal = bo("C", "confirm_complete", null, null, 1L);
        terminal.setIsConfirmProcTerminal("true");
        // "complete" expires both A rows; "confirm_complete" on B marks processor 1's row "1" and
        // expires processor 2's; on C, with isConfirmProcTerminal "true", both expire.
        APP.expiredMsgStatus(Arrays.asList(bo("A", "complete", null, null, 1L), bo("B", "confirm_complete", null, null, 1L), terminal));
        assertEquals(Arrays.asList("2", "2", "1", "2", "2", "2"), statuses(a[0], a[1], b[0], b[1], c[0], c[1]));
    }

    @Test
    void job11WithdrawsHandlersDoneOthersExpired() {
        // Both rows are saved first so that they have open tasks for the rollback to close.
        DynamicObject[] rows = APP.generateTodoMsg(Arrays.asList(bo("1", "0", "1002", "0", 1L), bo("1", "0", "1002", "0", 2L)));
        APP.saveOrUpdate(rows);
        // Withdrawal by processor 1 sets that row to "1" with its task moved to history, and the
        // other row to "2" with its task deleted.
        APP.updateRollbackTodoMsg(Collections.singletonList(bo("1", null, null, null, 1L)));
        assertEquals(Arrays.asList("1", "2"), statuses(rows[0], rows[1]));
        assertNotNull(row("wf_hitaskinst", rows[0].get("wftask")));
        assertEquals(0, rows("wf_task").length);
    }

    @Test
    void job12ExpiresOthersConfirmTodos() {
        DynamicObject[] rows = {stored("R", "1008", "0", 1), stored("R", "1008", "0", 2), stored("R", "1007", "0", 2),
                stored("S", "1008", "0", 2)};
        // Only processor 1 is listed: R's 1008 row for processor 2 expires, while the 1007 row and
        // relate id S keep "0".
        APP.expireConfirmTodoMsgByObjAndHandlerId("R", Collections.singletonList(1L));
        assertEquals(Arrays.asList("0", "2", "0", "0"), statuses(rows));
    }

    @Test
    void job13ListsConfirmHandlers() {
        stored("R", "1008", "0", 1);
        stored("R", "1008", "0", 2);
        stored("R", "1008", "0", 2);
        stored("R", "1008", "1", 3);
        stored("R", "1007", "0", 4);
        // Only status-"0" 1008 rows of R count: processor 2's two rows give one entry, while 3
        // (status "1") and 4 (type 1007) drop out.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), APP.getConfirmTodoMsgTodoHandlers("R"));
    }

    @Test
    void job14QueriesTodoTasksById() {
        DynamicObject a = save("pss_todo", "taskstatus", "0");
        DynamicObject b = save("pss_todo", "taskstatus", "1");
        save("pss_todo", "taskstatus", "0");
        // Reads pss_todo, not pss_todolist; the unrequested third row is left out and b must come
        // second.
        DynamicObject[] found = TodoListDomainService.getInstance().queryById(new Object[]{a.getPkValue(), b.getPkValue()});
        assertEquals(2, found.length);
        assertEquals("1", found[1].getString("taskstatus"));
    }

    @Test
    void job15AsksEpaForSumFields() {
        save("epa_sumfield", "activity", 1L, "node", 9L, "fieldname", "f1");
        save("epa_sumfield", "activity", 1L, "node", 9L, "fieldname", "f2");
        save("epa_sumfield", "activity", 2L, "node", 9L, "fieldname", "f3");
        save("epa_sumfield", "activity", 1L, "node", 8L, "fieldname", "f4");
        Map<Long, List<String>> expected = new HashMap<>();
        expected.put(1L, Arrays.asList("f1", "f2"));
        expected.put(2L, Collections.singletonList("f3"));
        // Field names group by activity in stored order; f4 is left out because its node is 8, not
        // 9.
        assertEquals(expected, new EPAAssActivityService().querySumFieldByActivity(Arrays.asList(1L, 2L), 9L));
    }

    @Test
    void job16PushesSavedRowsToRegisteredPlugin() {
        DynamicObject[] rows = APP.generateTodoMsg(Arrays.asList(bo("A", "0", "1007", "0", 1L), bo("B", "0", "1007", "0", 2L)));
        // Saving through the entity service alone must hand the saved rows to RecordingPushPlugin
        // and store both.
        TodoMsgEntityService.getInstance().save(rows);
        assertArrayEquals(rows, RecordingPushPlugin.pushed);
        assertEquals(2, rows("pss_todolist").length);
    }
}
