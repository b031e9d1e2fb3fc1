/*
 * Checks the rules under the jobs by building to-dos with generateTodoMsg, saving them with
 * saveOrUpdate and reading the task linked through each to-do's wftask. The tests cover how each
 * task type rewrites the PC URL and picks a caption, when a 1008 to-do gets no task, what
 * completion does to the URL, and that a failed save leaves nothing behind.
 */
package kd.opmc.pss.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.opmc.pss.common.bo.TodoMsgBo;

/** The rules that the jobs rest on: message-center URLs and captions, the 1008 branch, completion, rollback. */
class TodoMsgRulesTest extends TodoMsgTestBase {

    private static DynamicObject[] create(String... typeAndUrl) {
        List<TodoMsgBo> bos = new ArrayList<>();
        for (int i = 0; i < typeAndUrl.length; i += 2) {
            TodoMsgBo bo = bo(String.valueOf(i), "0", typeAndUrl[i], "0", 2L);
            bo.setPcUrl(typeAndUrl[i + 1]);
            bos.add(bo);
        }
        DynamicObject[] rows = APP.generateTodoMsg(bos);
        APP.saveOrUpdate(rows);
        return rows;
    }

    /**
     * Follows the to-do's wftask id to its open task, or null when none is stored.
     */
    private static DynamicObject task(DynamicObject row) {
        return row("wf_task", row.get("wftask"));
    }

    @Test
    void urlParamsAndCaptionPerTaskType() {
        DynamicObject[] rows = create("1001", "h/?formId=epa_a&taskId=1", "1006", "h/?formId=epa_b&taskId=2",
                "1007", "h/?formId=epa_c&taskId=3", "1008", "h/?formId=epa_d", "1004", "h/?formId=epa_evaloverall",
                "1004", "h/?formId=epa_evaladjustment", "1005", "h/?formId=epa_e");
        String[][] expected = {
                {"h/?formId=epa_a&taskId=1&dealstatus=todo&isFromPlatformTask=1", "指标制定详情"},
                {"h/?formId=epa_b&perfTaskId=2&isFromPlatformTask=1", "绩效校准详情"},
                {"h/?formId=epa_c&perfTaskId=3&isFromPlatformTask=1", "绩效面谈详情"},
                {"h/?formId=epa_d&skipValidate=true&isFromPlatformTask=1", "绩效结果确认详情"},
                {"h/?formId=epa_evaloverall&dealstatus=todo&isFromPlatformTask=1", "评总分列表"},
                {"h/?formId=epa_evaladjustment&dealstatus=todo&isFromPlatformTask=1", "调整总分列表"},
                {"h/?formId=epa_e&isFromPlatformTask=1", "todo 12"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(expected[i][0], task(rows[i]).getString("url"));
            assertEquals(expected[i][1], task(rows[i]).getString("captionpc"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("formId", "epa_b");
        params.put("perfTaskId", "2");
        params.put("isFromPlatformTask", "1");
        // The final URL's query is also stored as a params map, and its formId as entitynumber.
        assertEquals(params, task(rows[1]).get("params"));
        assertEquals("epa_b", task(rows[1]).getString("entitynumber"));
    }

    @Test
    void noResultConfirmTaskWhileConfirmWorkflowIsEnabled() {
        // An enabled process definition for epa_actevalobj_confirm is what keeps the 1008 to-do
        // from getting a task.
        save("wf_procdef", "entitynumber", "epa_actevalobj_confirm", "enable", Boolean.TRUE);
        DynamicObject[] rows = create("1008", "h/?formId=epa_d", "1007", "h/?formId=epa_c");
        assertNull(rows[0].get("wftask"));
        // The 1007 to-do still gets its task, and both to-dos are stored.
        assertEquals(1, rows("wf_task").length);
        assertEquals(2, rows("pss_todolist").length);
    }

    @Test
    void completionSwitchesUrlOnlyFor1001To1004AndTwiceIsOnlyLogged() {
        DynamicObject[] rows = create("1003", "h/?formId=epa_a", "1007", "h/?formId=epa_c");
        rows[0].set("taskstatus", "1");
        rows[1].set("taskstatus", "1");
        APP.saveOrUpdate(rows);
        // 1003 switches dealstatus to done; 1007 carried no dealstatus and gets none.
        assertEquals("h/?formId=epa_a&dealstatus=done&isFromPlatformTask=1", row("wf_hitaskinst", rows[0].get("wftask")).getString("url"));
        assertEquals("h/?formId=epa_c&isFromPlatformTask=1", row("wf_hitaskinst", rows[1].get("wftask")).getString("url"));
        // Saving status "1" a second time adds no history row and throws nothing.
        APP.saveOrUpdate(rows);
        assertEquals(2, rows("wf_hitaskinst").length);
        assertEquals("1", row("pss_todolist", rows[0].getPkValue()).getString("taskstatus"));
    }

    @Test
    void failureWhileCreatingTasksRollsBack() {
        // The second bo has no task type, so building its task fails during the save.
        DynamicObject[] rows = APP.generateTodoMsg(Arrays.asList(bo("1", "0", "1004", "0", 2L), bo("2", "0", null, "0", 2L)));
        assertThrows(KDException.class, () -> APP.saveOrUpdate(rows));
        // The failure undoes everything: even the valid first to-do leaves neither a task nor a
        // row.
        assertEquals(0, rows("wf_task").length);
        assertEquals(0, rows("pss_todolist").length);
    }
}
