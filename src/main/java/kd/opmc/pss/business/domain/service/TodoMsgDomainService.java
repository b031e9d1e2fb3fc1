/*
 * Turns performance to-do records into rows of a to-do entity and keeps the platform message
 * center in step with them. Callers build rows with generateTodoMsg, or patch loaded rows with
 * generateUpdateTodoMsg, then pass them to saveOrUpdate. For rows without an id, saveOrUpdate
 * creates message center tasks and writes each new task id into the row's wftask field before
 * saving. For stored rows it completes or deletes the linked tasks according to taskstatus. Both
 * message center paths run in their own new transaction. Other helpers query, expire or list
 * handlers for unprocessed to-dos of task type 1008.
 */
package kd.opmc.pss.business.domain.service;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.BatchTaskmapEntityService;
import kd.opmc.pss.business.ServiceFactory;
import kd.opmc.pss.business.domain.entityservice.TodoMsgEntityService;
import kd.opmc.pss.common.bo.TodoMsgBo;

public class TodoMsgDomainService {

    private static final Log LOG = LogFactory.getLog(TodoMsgDomainService.class);
    public static final String SPLIT_FLAG="_";
    /**
     * Parameter name that replaces taskId in the PC URLs of task types 1006 and 1007 before they
     * reach the message center.
     */
    public static final String PERF_TASK_ID="perfTaskId";
    //是否协办：0不是，1：是
    public static final String ISCOTASK="iscotask";

    /**
     * Returns the instance held by ServiceFactory rather than a new object, so callers share
     * whatever lifecycle the factory applies.
     */
    public static TodoMsgDomainService getInstance() {
        return ServiceFactory.getService(TodoMsgDomainService.class);
    }

    /**
     * Loads to-do rows whose relateid is in the given list, and only those still unprocessed
     * (taskstatus "0").
     */
    public DynamicObject[] queryTodoMsgByRelateIds(List<String> taskIds) {
        QFilter qFilter = new QFilter("relateid", QCP.in, taskIds);
        qFilter.and("taskstatus", QCP.equals, "0");
        return new TodoMsgEntityService().loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * The status filter applies only when origin is "inner_rpc". Any other origin, including null,
     * gets rows of every status for the given relateids.
     */
    public DynamicObject[] queryTodoMsgByRelateIds(String origin,List<String> taskIds) {
        QFilter qFilter = new QFilter("relateid", QCP.in, taskIds);
        if(HRStringUtils.equals("inner_rpc",origin)){
            qFilter.and("taskstatus", QCP.equals, "0");
        }

        return new TodoMsgEntityService().loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Runs two passes over the input. The first gathers the relateids of task types 1001 to 1004
     * so co-task flags can be fetched in one query. The second builds one new unsaved row per
     * non-null bo. Null entries are skipped in both passes, so the result can be shorter than the
     * input.
     */
    public DynamicObject[] generateTodoMsg(List<TodoMsgBo> todoMsgBos) {
        List<DynamicObject> todoMsgDynList = new ArrayList<>(10);
        DynamicObject dynamicObject;
        long userId = UserServiceHelper.getCurrentUserId();
        List<Long> batchTaskMapIdList = new ArrayList<>(10);
        for (TodoMsgBo todoMsgBo : todoMsgBos) {
            if (todoMsgBo == null) {
                continue;
            }
            String taskType = todoMsgBo.getTaskType();
            // Only task types 1001 to 1004 take part in the co-task lookup. Other types are still
            // turned into rows in the second pass, but they always keep iscotask "0".
            if(!"1001".equals(taskType)&&!"1002".equals(taskType)&&!"1003".equals(taskType)&&!"1004".equals(taskType)){
                continue;
            }
            String relateId = todoMsgBo.getRelateId();
            if(!HRStringUtils.isBlank(relateId)){
                // For these four types the relateid is parsed as a long, so it must be numeric. A
                // non-numeric value throws NumberFormatException and aborts the whole batch.
                batchTaskMapIdList.add(Long.parseLong(relateId));
            }
        }
        //处理是否协办单据：1.取批量审批单据映射单id集合，查询映射表
        Map<Long,Boolean> coTaskMap = getCoTaskMap(batchTaskMapIdList);
        for (TodoMsgBo todoMsgBo : todoMsgBos) {
            if (todoMsgBo == null) {
                continue;
            }
            // A fresh empty row is made for every bo. Creator and modifier are both the current
            // user, while the create and modify times come from the bo.
            dynamicObject = new TodoMsgEntityService().generateEmptyDynamicObject();
            //创建人
            dynamicObject.set("creator", userId);
            //创建时间
            dynamicObject.set("createtime", todoMsgBo.getCreateTime());
            //修改人
            dynamicObject.set("modifier", userId);
            //修改时间
            dynamicObject.set("modifytime", todoMsgBo.getModifyTime());
            //待办任务名称
            dynamicObject.set("taskname", LocaleString.fromMap(todoMsgBo.getTaskName()));
            Map<String, String> nodeName = todoMsgBo.getNodeName();
            if (null != nodeName && !nodeName.isEmpty()) {
                //节点
                dynamicObject.set("nodename", LocaleString.fromMap(todoMsgBo.getNodeName()));
            }
            //任务类型：1001：指标制定；1002：团队指标；1003：工作计划；1004：绩效评估
            String taskType = todoMsgBo.getTaskType();
            dynamicObject.set("tasktype", taskType);
            //目前只处理四种单据的协办情况：1001：指标制定；1002：团队指标；1003：工作计划；1004：绩效评估
            //是否协办
            dynamicObject.set(ISCOTASK,"0");
            // Same type check as the first pass, so every key looked up here was already sent to
            // getCoTaskMap. A relateid with no mapping row counts as not co-task. Example: map
            // {5→true} gives relateid "5" iscotask "1" and relateid "6" iscotask "0".
            if("1001".equals(taskType)||"1002".equals(taskType)
                    ||"1003".equals(taskType)||"1004".equals(taskType)){
                String relateId = todoMsgBo.getRelateId();
                if(!HRStringUtils.isBlank(relateId)){
                    //是否协办，如果待办信息为null，默认为false
                    Boolean isCotask = coTaskMap.get(Long.parseLong(relateId))==null?false:coTaskMap.get(Long.parseLong(relateId));
                    if(isCotask){
                        dynamicObject.set(ISCOTASK,"1");
                    }
                }
            }

            //发送人
            dynamicObject.set("sender", todoMsgBo.getSender());
            //处理人
            dynamicObject.set("processor", todoMsgBo.getProcessor());
            //备注
            dynamicObject.set("remark", todoMsgBo.getRemark());
            //待办任务状态：0:未处理；1：已处理；2：失效
            dynamicObject.set("taskstatus", todoMsgBo.getTaskStatus());
            //应用名称
            dynamicObject.set("appname", todoMsgBo.getAppName());
            //来源
            dynamicObject.set("source", todoMsgBo.getSource());
            //关联业务单据ID
            dynamicObject.set("relateid", todoMsgBo.getRelateId());
            // The PC URL is stored as given. The dealstatus, skipValidate and isFromPlatformTask
            // parameters are appended only to the copy sent to the message center in
            // insertMsgCenterTask.
            dynamicObject.set("pcurl", todoMsgBo.getPcUrl());
            dynamicObject.set("mobileurl", todoMsgBo.getMobileUrl());
            //自定义参数
            dynamicObject.set("parameter", todoMsgBo.getParameter());
            todoMsgDynList.add(dynamicObject);
        }
        // The rows are not saved here; persisting them and creating their message center tasks is
        // left to saveOrUpdate.
        return todoMsgDynList.toArray(new DynamicObject[0]);
    }

    /**
     * @description 获取批量审批单据map：coTaskMap
     *
     * @param batchTaskMapIdList
     * @return Map<Long,Boolean>
     */
    public Map<Long,Boolean> getCoTaskMap(List<Long> batchTaskMapIdList) {
        // Maps each batch-task mapping id to the iscotask flag of its linked runtime task. A null
        // or empty input returns an empty map without querying.
        Map<Long,Boolean> cotaskMap = new HashMap<>(16);
        if(batchTaskMapIdList==null||batchTaskMapIdList.isEmpty()){
            return cotaskMap;
        }
        //取批量审批单据映射单id集合，查询映射表
        QFilter batchTaskFilter = new QFilter("batchtask",QCP.in,batchTaskMapIdList);
        BatchTaskmapEntityService batchTaskmapEntityService = new BatchTaskmapEntityService();
        // Only the mapping id, the batchtask key and the linked task's id and iscotask are loaded,
        // which is all the map needs.
        DynamicObject[] batchTaskMapDys = batchTaskmapEntityService.query("id,batchtask,rutask.id,rutask.iscotask",new QFilter[]{batchTaskFilter});
        if(batchTaskMapDys!=null){
            for(DynamicObject batchTaskMapDy:batchTaskMapDys){
                if(batchTaskMapDy!=null){
                    long batchTaskId = batchTaskMapDy.getLong("batchtask");
                    // When several mapping rows share one batchtask id, the first row returned
                    // decides the flag. Example: rows (5, true) then (5, false) give 5→true.
                    if(!cotaskMap.containsKey(batchTaskId)){
                        boolean isCotask = batchTaskMapDy.getBoolean("rutask.iscotask");
                        cotaskMap.put(batchTaskId,isCotask);
                    }
                }
            }
        }
        return cotaskMap;
    }

    /**
     * Copies non-empty fields from the bos onto already loaded rows and returns only the rows that
     * matched a bo. Unmatched rows are left out, so saving the result leaves them untouched.
     */
    public DynamicObject[] generateUpdateTodoMsg(String origin,List<TodoMsgBo> todoMsgBos, DynamicObject[] todoMsgDyns) {
        Map<String, TodoMsgBo> msgBoMap = new HashMap<>(16);
        if (todoMsgBos != null) {
            for (TodoMsgBo todoMsgBo : todoMsgBos) {
                if (todoMsgBo == null) {
                    continue;
                }
                String splitKey = "";
                // The key is relateid plus "_" plus processor, or the bare relateid when the
                // processor is null or 0. Example: relateid "100" with processor 7 gives "100_7",
                // and with no processor it gives "100". Duplicate keys keep the last bo.
                if (null == todoMsgBo.getProcessor() || todoMsgBo.getProcessor() == 0) {
                    //说明不知道处理人
                } else {
                    splitKey = SPLIT_FLAG + todoMsgBo.getProcessor();
                }
                String key = todoMsgBo.getRelateId() + splitKey;
                msgBoMap.put(key, todoMsgBo);
            }
        }
        List<DynamicObject> todoMsgDynList = new ArrayList<>(10);
        // Each row first looks for its own relateid_processor key. Example: row (relateid 100,
        // processor 7) matches "100_7".
        for (DynamicObject dynamicObject : todoMsgDyns) {
            String relateId = dynamicObject.getString("relateid");
            long processorId = dynamicObject.getLong("processor.id");
            String key = relateId + SPLIT_FLAG + processorId;
            TodoMsgBo todoMsgBo = msgBoMap.get(key);
            // Falls back to the bare relateid, so one bo without a processor updates every row of
            // that relateid that has no processor-specific bo.
            if (todoMsgBo == null) {
                todoMsgBo = msgBoMap.get(relateId);
            }
            //说明查询到对应的单子
            if (todoMsgBo != null) {
                //待办任务状态：0:未处理；1：已处理；2：失效
                if (HRStringUtils.isNotEmpty(todoMsgBo.getTaskStatus())) {
                    // The status is written first, because the "api" branch below reads it back to
                    // decide the deal time.
                    dynamicObject.set("taskstatus", todoMsgBo.getTaskStatus());
                }
                //处理时间
                dynamicObject.set("dealtime", new Date());
                // 修改时间
                Date modifyTime = todoMsgBo.getModifyTime();
                // A null modify time leaves the stored value, but dealtime above is always reset
                // to the current time.
                if (null != modifyTime) {
                    dynamicObject.set("modifytime", todoMsgBo.getModifyTime());
                }

                // 修改处理时间
                if ("api".equals(origin)) {
                    // For "api" callers the deal time follows the resulting status. Status "0"
                    // clears it. Status "1" or "2" takes the bo's modify time, or the current time
                    // when that is null. Any other status keeps the current time set above.
                    String taskStatus = dynamicObject.getString("taskstatus");
                    //taskStatus=0 将处理时间至空
                    if ("0".equals(taskStatus)) {
                        dynamicObject.set("dealtime", null);
                    }
                    else if ("1".equals(taskStatus) || "2".equals(taskStatus)) {
                        if (modifyTime != null) {
                            //taskStatus=1||taskStatus=2 将修改时间赋予处理时间
                            dynamicObject.set("dealtime", modifyTime);
                        } else {
                            //传空值 将执行的时间赋予处理时间
                            dynamicObject.set("dealtime", new Date());
                        }
                    }
                }

                //创建时间
                Date createTime = todoMsgBo.getCreateTime();
                if (null != createTime) {
                    dynamicObject.set("createtime", createTime);
                }

                //待办任务名称
                Map<String, String> taskName = todoMsgBo.getTaskName();
                if (null != taskName && !taskName.isEmpty()) {
                    dynamicObject.set("taskname", LocaleString.fromMap(todoMsgBo.getTaskName()));
                }

                //节点
                Map<String, String> nodeName = todoMsgBo.getNodeName();
                if (null != nodeName && !nodeName.isEmpty()) {
                    dynamicObject.set("nodename", LocaleString.fromMap(todoMsgBo.getNodeName()));
                }
                //任务类型：1001：指标制定；1002：团队指标；1003：工作计划；1004：绩效评估
                if (HRStringUtils.isNotEmpty(todoMsgBo.getTaskType())) {
                    dynamicObject.set("tasktype", todoMsgBo.getTaskType());
                }
                //发起人
                if (null != todoMsgBo.getSender() && todoMsgBo.getSender() != 0) {
                    dynamicObject.set("sender", todoMsgBo.getSender());
                }
                //处理人
                if (null != todoMsgBo.getProcessor() && todoMsgBo.getProcessor() != 0) {
                    dynamicObject.set("processor", todoMsgBo.getProcessor());
                }
                // Like the fields above, empty strings are treated as "not supplied" and never
                // clear a stored value.
                if (HRStringUtils.isNotEmpty(todoMsgBo.getRemark())) {
                    //备注
                    dynamicObject.set("remark", todoMsgBo.getRemark());
                }
                if (HRStringUtils.isNotEmpty(todoMsgBo.getAppName())) {
                    //应用名称
                    dynamicObject.set("appname", todoMsgBo.getAppName());
                }
                if (HRStringUtils.isNotEmpty(todoMsgBo.getSource())) {
                    //来源
                    dynamicObject.set("source", todoMsgBo.getSource());
                }
                if (HRStringUtils.isNotEmpty(todoMsgBo.getPcUrl())) {
                    //PC端URL
                    dynamicObject.set("pcurl", todoMsgBo.getPcUrl());
                }
                //移动端URL
                if (HRStringUtils.isNotEmpty(todoMsgBo.getMobileUrl())) {
                    dynamicObject.set("mobileurl", todoMsgBo.getMobileUrl());
                }
                if (HRStringUtils.isNotEmpty(todoMsgBo.getParameter())) {
                    //自定义参数
                    dynamicObject.set("parameter", todoMsgBo.getParameter());
                }
                // Only rows that found a bo are collected. The loaded objects are modified in
                // place, so the caller's array holds the same changes.
                todoMsgDynList.add(dynamicObject);
            }
        }
        return todoMsgDynList.toArray(new DynamicObject[0]);
    }

    /**
     * Splits the rows into new and existing, mirrors them in the message center, and then saves
     * all of them. The order matters: insertMsgCenterTask writes the created task id into each new
     * row's wftask field, and that value is persisted only because the save runs afterwards.
     */
    public void saveOrUpdate(DynamicObject[] todoMsgs) {
        List<DynamicObject> newToDoMsgList = new ArrayList<>(10);
        List<DynamicObject> updateToDoMsgList = new ArrayList<>(10);
        if (todoMsgs != null) {
            for (DynamicObject todoMsg : todoMsgs) {
                if (todoMsg != null) {
                    // A row counts as new when it has no primary key or its id is 0. Any other id
                    // is treated as an existing to-do whose message center task may need
                    // completing or deleting.
                    if (null == todoMsg.getPkValue()) {
                        newToDoMsgList.add(todoMsg);
                    } else {
                        long todoid = todoMsg.getLong("id");
                        if (0 == todoid) {
                            newToDoMsgList.add(todoMsg);
                        } else {
                            updateToDoMsgList.add(todoMsg);
                        }
                    }
                }
            }
        }

        // 新增消息中心
        if (!newToDoMsgList.isEmpty()) {
            // Runs in its own new transaction and throws KDException on failure. The local save
            // below is then never reached.
            insertMsgCenterTask(newToDoMsgList.toArray(new DynamicObject[0]));
        }
        //更新消息中心
        if (!updateToDoMsgList.isEmpty()) {
            updateMsgCenterTask(updateToDoMsgList.toArray(new DynamicObject[0]));
        }
        // The whole original array is saved, null entries included, not just the two split lists.
        new TodoMsgEntityService().save(todoMsgs);
    }

    /**
     * @description 过期：将非指定处理人的未处理确认结果待办置为失效
     * @param actEvalObjId
     * @return void
     */
    public void expireConfirmTodoMsgByObjAndHandlerId(String actEvalObjId,List<Long> handlerIdList) {
        // Does nothing when the handler list is null or the related id is blank.
        if(handlerIdList==null||HRStringUtils.isBlank(actEvalObjId)){
            return;
        }
        //确认结果失效，只处理哪些非发起方待办
        QFilter filter = new QFilter("processor",QCP.not_in,handlerIdList);
        // Selects unprocessed type 1008 to-dos for this related id whose processor is not one of
        // the given handlers.
        filter.and(new QFilter("tasktype",QCP.equals,"1008"));
        filter.and(new QFilter("taskstatus",QCP.equals, "0"));
        filter.and(new QFilter("relateid",QCP.equals,actEvalObjId));
        TodoMsgEntityService todoMsgEntityService = new TodoMsgEntityService();
        DynamicObject[] todoMsgs = todoMsgEntityService.query("id,relateid,taskstatus,processor",new QFilter[]{filter});
        if(todoMsgs!=null&&todoMsgs.length>0){
            for(DynamicObject todoMsg:todoMsgs){
                if(todoMsg!=null){
                    //待办任务状态处理
                    todoMsg.set("taskstatus", "2");
                }
            }
            // Status "2" is written straight through the entity service. This path does not call
            // the message center, so any linked tasks stay as they are.
            todoMsgEntityService.save(todoMsgs);
        }
    }

    /**
     * @description 获取确认结果待办处理人
     * @param actEvalObjId
     * @return java.util.Set<java.lang.Long>
     */
    public Set<Long> getConfirmTodoMsgTodoHandlers(String actEvalObjId) {
        // Collects the distinct processors of unprocessed type 1008 to-dos for the related id. The
        // set removes duplicates when one person holds several such to-dos.
        Set<Long> handlerIdSet = new HashSet<>(16);
        QFilter filter = new QFilter("relateid", QCP.equals, actEvalObjId);
        filter.and(new QFilter("tasktype", QCP.equals, "1008"));
        filter.and(new QFilter("taskstatus", QCP.equals, "0"));
        TodoMsgEntityService todoMsgEntityService = new TodoMsgEntityService();
        //id：待办id；processor.id：处理人id；nodename：节点名称；taskname：待办任务名称；masterid：创建人id;relateid：关联id
        DynamicObject[] todoMsgs = todoMsgEntityService.query("id,processor.id,nodename,taskname,masterid,relateid", new QFilter[]{filter});
        if (todoMsgs != null) {
            for (DynamicObject todoMsg : todoMsgs) {
                if (todoMsg != null) {
                    long processorId = todoMsg.getLong("processor.id");
                    handlerIdSet.add(processorId);
                }
            }
        }
        return handlerIdSet;
    }

    /**
     * The rows carry only id, taskstatus, modifytime and dealtime, so callers should not read
     * other fields from them.
     */
    public DynamicObject[] loadByPks(List<Long> pk) {
        QFilter filter = new QFilter("id", QCP.in, pk);
        return new TodoMsgEntityService().query("id,taskstatus,modifytime,dealtime", new QFilter[]{filter});
    }

    /**
     * Completes message center tasks for rows with status "1" and deletes those for rows with
     * status "2". Rows with any other status are ignored.
     */
    public void updateMsgCenterTask(DynamicObject[] updateDyns) {
        // Opens a new transaction independent of the caller's. The early return on empty input is
        // inside the try, so the handle is still closed in finally.
        TXHandle txHandle = TX.requiresNew();
        try {
            if (updateDyns == null || updateDyns.length <= 0) return;

            List<DynamicObject> doneDyList = new ArrayList<>(10);
            List<DynamicObject> expiredDyList = new ArrayList<>(10);
            //取出已处理和已失效的待办
            for (DynamicObject updateDyn : updateDyns) {
                if (updateDyn != null) {
                    String taskStatus = updateDyn.getString("taskstatus");
                    // Status is compared as a string, so a null or unknown status falls into
                    // neither list.
                    if ("1".equals(taskStatus)) {
                        doneDyList.add(updateDyn);
                    } else if ("2".equals(taskStatus)) {
                        expiredDyList.add(updateDyn);
                    }
                }
            }

            //完成待办
            doDoneTodoMsg(doneDyList);
            //删除待办
            doExpireTodoMsg(expiredDyList);
        } catch (Exception e) {
            // Only exceptions that escape the two helpers reach this point. Both helpers log and
            // swallow failures from the message center calls themselves.
            txHandle.markRollback();
            LOG.error("updateMsgCenterTask has error: " + e);
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        } finally {
            txHandle.close();
        }


    }

    /**
     * Deletes the message center tasks linked to expired rows in one call, made as the current
     * request user.
     */
    private void doExpireTodoMsg(List<DynamicObject> expiredDyList) {
        if (expiredDyList == null || expiredDyList.isEmpty()) return;
        //处理人-待办任务id映射
        Map<Long, List<Long>> participantTaskIdListMap = new HashMap<>(16);
        for (DynamicObject expiredDy : expiredDyList) {
            if (expiredDy == null) {
                continue;
            }
            // Rows whose wftask id is 0 never got a message center task, so there is nothing to
            // delete for them.
            long wfTaskId = expiredDy.getLong("wftask.id");
            if (wfTaskId == 0) {
                continue;
            }
            long processorId = 0;
            // The processor field can hold a raw Long, as set by generateTodoMsg, or a loaded user
            // object. Both are resolved to an id, and anything else counts as 0.
            Object processor = expiredDy.get("processor");
            if (processor instanceof Long) {
                processorId = (Long) processor;
            } else if (processor instanceof DynamicObject) {
                processorId = ((DynamicObject) processor).getLong("id");
            }
            List<Long> wfTaskIdList = participantTaskIdListMap.get(processorId);
            if (wfTaskIdList == null) {
                wfTaskIdList = new ArrayList<>(10);
            }
            wfTaskIdList.add(wfTaskId);
            participantTaskIdListMap.put(processorId, wfTaskIdList);
        }

        // The per-processor lists are merged back into one list, so a single delete call covers
        // every processor.
        try {
            Iterator<Map.Entry<Long, List<Long>>> entryIterator = participantTaskIdListMap.entrySet().iterator();
            List<Long> allWfTaskIdList = new ArrayList<>(10);
            while (entryIterator.hasNext()) {
                Map.Entry<Long, List<Long>> next = entryIterator.next();
                List<Long> wfTaskIdList = next.getValue();
                if (wfTaskIdList == null || wfTaskIdList.isEmpty()) {
                    continue;
                }
                allWfTaskIdList.addAll(wfTaskIdList);
            }

            // 删除消息中心待办
            if (!allWfTaskIdList.isEmpty()) {
                DeleteOperationParam deleteOperationParam = new DeleteOperationParam();
                deleteOperationParam.setTaskIds(allWfTaskIdList);
                //操作人id
                Long userId = RequestContext.get().getCurrUserId();
                deleteOperationParam.setOperaterId(userId);
                //删除消息任务中心的单子
                MessageCenterServiceHelper.deleteBizTask(deleteOperationParam);
            }
        } catch (Exception ex) {
            // A delete failure is only logged. The caller's transaction is not rolled back and the
            // local status change is still saved.
            LOG.error("deleteBizTask has error:", ex);
        }
    }

    /**
     * Completes linked message center tasks with one call per processor, acting as that processor.
     * Tasks of types 1001 to 1004 that complete successfully then get their URLs switched to done.
     */
    public void doDoneTodoMsg(List<DynamicObject> doneDyList) {
        if (doneDyList == null || doneDyList.isEmpty()) return;

        //指标与评估类待办任务id
        Set<Long> indAndEvalTaskIdSet = new HashSet<>(16);
        //处理人-待办任务id映射
        Map<Long, List<Long>> participantTaskIdListMap = new HashMap<>(16);
        for (DynamicObject doneDy : doneDyList) {
            if (doneDy == null) {
                continue;
            }
            // Rows without a linked message center task are skipped before grouping, so they are
            // neither completed nor tracked.
            long wfTaskId = doneDy.getLong("wftask.id");
            if (wfTaskId == 0) {
                continue;
            }
            long processorId = 0;
            Object processor = doneDy.get("processor");
            if (processor instanceof Long) {
                processorId = (Long) processor;
            } else if (processor instanceof DynamicObject) {
                processorId = ((DynamicObject) processor).getLong("id");
            }
            List<Long> wfTaskIdList = participantTaskIdListMap.get(processorId);
            if (wfTaskIdList == null) {
                wfTaskIdList = new ArrayList<>(10);
            }
            wfTaskIdList.add(wfTaskId);
            participantTaskIdListMap.put(processorId, wfTaskIdList);

            //保存指标与评估任务ID
            String taskType = doneDy.getString("tasktype");
            if (!"1001".equals(taskType)&&!"1002".equals(taskType)
                    &&!"1003".equals(taskType)&&!"1004".equals(taskType)){
                continue;
            }
            indAndEvalTaskIdSet.add(wfTaskId);
        }

        // 完成待办
        try {
            // Example: processor 7 with tasks 11 and 12 (type 1004) and task 13 (type 1008) gives
            // one completion call for [11, 12, 13]. If all succeed, dealDealStatusDone receives
            // [11, 12].
            Iterator<Map.Entry<Long, List<Long>>> entryIterator = participantTaskIdListMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Long, List<Long>> next = entryIterator.next();
                Long participantId = next.getKey();
                List<Long> wfTaskIdList = next.getValue();
                if (wfTaskIdList == null || wfTaskIdList.isEmpty()) {
                    continue;
                }
                //完成待办
                CompleteOperationParam completeOperationParam = new CompleteOperationParam();
                completeOperationParam.setTaskIds(wfTaskIdList);
                // Each task is completed with the fixed decision "Consent", the audit message
                // "pass" and an empty variables map.
                completeOperationParam.setDecOptionNumber("Consent");
                completeOperationParam.setAuditMessage("pass");
                //处理人
                completeOperationParam.setOperaterId(participantId);
                Map<String, Object> variables = new HashMap<>(16);
                completeOperationParam.setVariables(variables);
                // The result is read per task. Failed tasks are logged with their message and do
                // not stop the remaining tasks in the batch.
                BatchOperateResult batchOperateResult = MessageCenterServiceHelper.completeBizTask(completeOperationParam);
                List<Long> successIndAndEvalTaskIds = new ArrayList<>(10);
                if (batchOperateResult != null) {
                    List<OperateResult> operateResults = batchOperateResult.getOperateResults();
                    if (operateResults != null) {
                        for (int i = 0; i < operateResults.size(); i++) {
                            OperateResult operateResult = operateResults.get(i);
                            String operateStatus = operateResult.getOperateStatus();
                            if ("success".equals(operateStatus)) {
                                Long taskId = operateResult.getTaskId();
                                if (taskId != null && taskId != 0 && indAndEvalTaskIdSet.contains(taskId)) {
                                    successIndAndEvalTaskIds.add(taskId);
                                }
                            } else {
                                LOG.error("MessageCenterServiceHelper completeBizTask has error:" + operateResult.getOperateMsg());
                            }
                        }
                    }
                    // Runs once per processor group, right after that group's completion call, and
                    // only with that group's successful ids.
                    dealDealStatusDone(successIndAndEvalTaskIds);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the remaining processor groups, but it is only logged, so the
            // surrounding transaction commits.
            LOG.error("completeBizTask has error:", ex);
        }
    }

    public void dealDealStatusDone(List<Long> successIndAndEvalTaskIds) {
        if (successIndAndEvalTaskIds == null || successIndAndEvalTaskIds.isEmpty()) return;
        QFilter filter = new QFilter("id", QCP.in, successIndAndEvalTaskIds);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wf_hitaskinst");
        DynamicObject[] taskDys = serviceHelper.query("id,url", new QFilter[]{filter});
        String regex = "\\bdealstatus=todo\\b";
        String replaceDeal = "dealstatus=done";
        for (DynamicObject taskDy : taskDys) {
            //更新将dealstatus=todo替换为dealstatus=done
            if (taskDy != null) {
                String url = taskDy.getString("url");
                if (!HRStringUtils.isBlank(url)) {
                    url = url.replaceAll(regex, replaceDeal);
                }
                // The URL is written back even when it is blank. In that case the value is set to
                // what was read.
                taskDy.set("url", url);
            }
        }
        // Saves every queried row in one call, including rows whose URL contained no match.
        serviceHelper.save(taskDys);
    }

    /**
     * Returns true when at least one enabled process definition exists for entity
     * epa_actevalobj_confirm. insertMsgCenterTask uses it to decide whether type 1008 to-dos get a
     * message center task.
     */
    public boolean isWorkFlow() {
        List<Map<String, Object>> enabledProcDefByEntityNumberList = WorkflowServiceHelper.getEnabledProcDefByEntityNumber("epa_actevalobj_confirm");
        return !ObjectUtils.isEmpty(enabledProcDefByEntityNumberList);
    }

    /**
     * Creates one message center task per new row and stores the returned id in the row's wftask
     * field. It then sets a type-specific PC caption on the created tasks. The whole method runs
     * in a new transaction, and any failure rolls back and is rethrown as KDException.
     */
    public void insertMsgCenterTask(DynamicObject[] addDyns) {
        TXHandle txHandle = TX.requiresNew();
        try {
            if (addDyns == null) {
                return;
            }
            // 检查是否有流程
            boolean isEnableConfirmWorkFlow = isWorkFlow();
            for (DynamicObject addDyn : addDyns) {
                if (addDyn != null) {
                    //任务类型：1008：结果确认，启用确认流程时不创建消息中心待办
                    String taskTypeStr = addDyn.getString("tasktype");
                    // When the confirmation workflow is enabled, type 1008 rows get no message
                    // center task, so their wftask stays unset.
                    if ("1008".equals(taskTypeStr) && isEnableConfirmWorkFlow) {
                        continue;
                    }
                    // The task name becomes the subject and the node name becomes the entity name
                    // shown by the message center.
                    ILocaleString localeString = addDyn.getLocaleString("taskname");
                    ILocaleString nodeName = addDyn.getLocaleString("nodename");
                    TaskEntityInfo taskEntityInfo = new TaskEntityInfo();
                    //实体编码
                    taskEntityInfo.setNumber("epa_actevalmodel");
                    taskEntityInfo.setName(nodeName);
                    //识别是否协办，是协办的话，name+‘-协办’
                    boolean iscotask = addDyn.getBoolean(ISCOTASK);
                    // The iscotask field holds the string "0" or "1" and is read as a boolean
                    // here.
                    if(iscotask){
                        // A co-task subject is the current-locale task name formatted into the
                        // "{0}-协办" resource. The result is a LocaleString with a single value
                        // rather than the original multi-language name.
                        localeString = new LocaleString(ResManager.loadKDString("{0}-协办", "TodoMsgDomainService_16", "opmc-pss-business", localeString.getLocaleValue()));
                    }
                    //标题
                    taskEntityInfo.setSubject(localeString);
                    //应用类型
                    taskEntityInfo.setEndType("pc");
                    taskEntityInfo.setCategory("outernoentitytask");
                    taskEntityInfo.setDisplay(Boolean.TRUE);
                    // The sender becomes the task starter, and the relateid becomes the bill
                    // number shown with the task.
                    long sender = addDyn.getLong("sender");
                    //发起人
                    taskEntityInfo.setStarterId(sender);
                    //单据编号
                    taskEntityInfo.setBillNo(addDyn.getString("relateid"));
                    //参与者
                    long processorId = 0;
                    // The processor is resolved from a raw Long or a user object, as in the
                    // complete and delete paths.
                    Object processor = addDyn.get("processor");
                    if (processor instanceof Long) {
                        processorId = (Long) processor;
                    } else if (processor instanceof DynamicObject) {
                        processorId = ((DynamicObject) processor).getLong("id");
                    }
                    List<ParticipantInfo> participantInfos = new ArrayList<>();
                    // Each task gets exactly one participant, the row's processor.
                    participantInfos.add(new ParticipantInfo(processorId, 0));
                    taskEntityInfo.setParticipantInfos(participantInfos);
                    //设置来源
                    taskEntityInfo.setSource("opmc");
                    taskEntityInfo.setSourceName(ResManager.getLocaleString("绩效","TodoMsgDomainService_0","opmc-pss-business"));
                    // A null PC URL is turned into an empty string, so the appends below are
                    // skipped instead of producing a URL made only of parameters.
                    String pcUrl = addDyn.getString("pcurl") == null ? "" : addDyn.getString("pcurl");
                    //业务类型
                    BizType bizType = new BizType();
                    bizType.setName(ResManager.getLocaleString("其它","TodoMsgDomainService_8","opmc-pss-business"));
                    bizType.setNumber("opmc_other");
                    // 待办任务类型：1001：指标制定；1002：团队指标；1003：工作计划；1004：绩效评估
                    //                 1005：绩效汇总；1006：绩效校准；1007：绩效面谈；1008：结果确认；1009：绩效申诉
                    switch (taskTypeStr) {
                        case "1001":
                        case "1002":
                        case "1003":
                            bizType.setName(ResManager.getLocaleString("指标制定","TodoMsgDomainService_1","opmc-pss-business"));
                            bizType.setNumber("opmc_indicator_formulate");
                            if (!HRStringUtils.isBlank(pcUrl)) {
                                pcUrl += "&dealstatus=todo";
                            }
                            break;
                        case "1004":
                            bizType.setName(ResManager.getLocaleString("绩效评估","TodoMsgDomainService_2","opmc-pss-business"));
                            bizType.setNumber("opmc_perf_eval");
                            if (!HRStringUtils.isBlank(pcUrl)) {
                                pcUrl += "&dealstatus=todo";
                            }
                            break;
                        case "1006":
                            // For types 1006 and 1007 the whole-word parameter taskId is renamed
                            // to perfTaskId. Example: "...&taskId=9" becomes "...&perfTaskId=9".
                            pcUrl = pcUrl.replaceAll("\\btaskId\\b", PERF_TASK_ID);
                            bizType.setName(ResManager.getLocaleString("绩效校准","TodoMsgDomainService_3","opmc-pss-business"));
                            bizType.setNumber("opmc_perf_calibrate");
                            break;
                        case "1005":
                            bizType.setName(ResManager.getLocaleString("绩效汇总","TodoMsgDomainService_4","opmc-pss-business"));
                            bizType.setNumber("opmc_perf_summary");
                            break;
                        case "1007":
                            pcUrl = pcUrl.replaceAll("\\btaskId\\b", PERF_TASK_ID);
                            bizType.setName(ResManager.getLocaleString("绩效面谈","TodoMsgDomainService_5","opmc-pss-business"));
                            bizType.setNumber("opmc_perf_interview");
                            break;
                        // Type 1008 URLs get skipValidate=true. Types 1005, 1009 and unknown types
                        // keep the default "other" business type and an unchanged URL.
                        case "1008":
                            bizType.setName(ResManager.getLocaleString("结果确认","TodoMsgDomainService_6","opmc-pss-business"));
                            bizType.setNumber("opmc_result_confirm");
                            if (!HRStringUtils.isBlank(pcUrl)) {
                                pcUrl += "&skipValidate=true";
                            }
                            break;
                        case "1009":
                            bizType.setName(ResManager.getLocaleString("绩效申诉","TodoMsgDomainService_7","opmc-pss-business"));
                            bizType.setNumber("opmc_perf_appeal");
                            break;
                        default:
                            break;
                    }
                    // Every non-blank URL ends with isFromPlatformTask=1, appended after any
                    // type-specific parameter.
                    if (!HRStringUtils.isBlank(pcUrl)) {
                        pcUrl += "&isFromPlatformTask=1";
                    }
                    taskEntityInfo.setUrl(pcUrl);
                    //设置参数：将url中的参数解析为map，供流程取到并赋值到流程的变量中
                    Map<String, Object> customMap = new HashMap<>(16);
                    if (!HRStringUtils.isBlank(pcUrl)) {
                        // Takes the query part after "/?" and splits it on "&". Example:
                        // "h/?formId=epa_x&taskId=9&isFromPlatformTask=1" gives {formId=epa_x,
                        // taskId=9, isFromPlatformTask=1}.
                        String param = pcUrl.substring(pcUrl.indexOf("/?") + 2);
                        String[] pairs = param.split("&");
                        for (String pair : pairs) {
                            int idx = pair.indexOf('=');
                            // Keys and values are URL-decoded as UTF-8. A pair without "=" becomes
                            // a key with an empty value, and so does "a=".
                            String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                            String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : "";
                            customMap.put(key, value);
                        }
                        taskEntityInfo.setParams(customMap);
                    }
                    // The entity number comes from the URL's formId parameter. It is null when the
                    // URL is blank or has no formId.
                    taskEntityInfo.setEntityNumber((String) customMap.get("formId"));
                    taskEntityInfo.setBizType(bizType);
                    //设置是否允许添加稍后处理
                    taskEntityInfo.setAllowSendTodo(true);

                    // 创建消息中心
                    TaskInfo bizTask = MessageCenterServiceHelper.createBizTask(taskEntityInfo);
                    // Only a returned task links the row. Without it wftask stays unset, and later
                    // completion or deletion skips the row.
                    if (bizTask != null) {
                        Long id = bizTask.getId();
                        // 流程节点
                        addDyn.set("wftask", id);
                    }
                }
            }
            // 更新消息中心标题
            Map<String, List<Long>> taskTypeBizTaskMap=new HashMap<>(16);
            // The second pass groups the new task ids by caption category. It runs after every
            // task has been created, so one wf_task query per category is enough.
            for (DynamicObject addDyn : addDyns) {
                if (addDyn != null) {
                    // Rows skipped above have no wftask, and setBizTaskIdInMap ignores null or 0
                    // ids.
                    Long wfTaskId = (Long) addDyn.get("wftask");
                    String taskType = addDyn.getString("tasktype");
                    switch (taskType) {
                        case "1001":
                        case "1002":
                        case "1003":
                            setBizTaskIdInMap(taskTypeBizTaskMap, "indicator_formulate", wfTaskId);
                            break;
                        case "1004":
                            String pcUrl = addDyn.getString("pcurl") == null ? "" : addDyn.getString("pcurl");
                            // Type 1004 is split by which form its stored URL mentions. Each form
                            // gets its own caption, and evaluation detail is the fallback.
                            if (pcUrl.contains("epa_evaloverall")) {
                                setBizTaskIdInMap(taskTypeBizTaskMap, "epa_evaloverall", wfTaskId);
                            } else if (pcUrl.contains("epa_evaladjustment")) {
                                setBizTaskIdInMap(taskTypeBizTaskMap, "epa_evaladjustment", wfTaskId);
                            } else {
                                setBizTaskIdInMap(taskTypeBizTaskMap, "perf_eval", wfTaskId);
                            }
                            break;
                        case "1006":
                            setBizTaskIdInMap(taskTypeBizTaskMap, "perf_calibrate", wfTaskId);
                            break;
                        // Types 1005 and 1009 get no caption update and keep whatever caption the
                        // message center assigned.
                        case "1005":
                            break;
                        case "1007":
                            setBizTaskIdInMap(taskTypeBizTaskMap, "perf_interview", wfTaskId);
                            break;
                        case "1008":
                            setBizTaskIdInMap(taskTypeBizTaskMap, "result_confirm", wfTaskId);
                            break;
                        case "1009":
                            break;
                        default:
                            break;
                    }
                }
            }
            // Caption updates log their own failures, so a failed caption never rolls back the
            // created tasks.
            updateCationPC(taskTypeBizTaskMap);
        } catch (Exception ee) {
            // Any failure, including one from creating a single task, rolls back this transaction
            // and aborts the rest of the batch.
            txHandle.markRollback();
            LOG.error("gen genMsgCenterTask error:", ee);
            throw new KDException(ee, new ErrorCode(this.getClass().getName(), ee.getMessage()));
        }finally {
            txHandle.close();
        }

    }

    /**
     * Applies one localized PC caption per category. A category missing from the map yields a null
     * list, which doUpdateCationPC treats as nothing to do.
     */
    public void updateCationPC(Map<String, List<Long>> taskTypeBizTaskMap) {
        doUpdateCationPC(taskTypeBizTaskMap.get("indicator_formulate"), ResManager.loadKDString("指标制定详情","TodoMsgDomainService_9","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("perf_eval"), ResManager.loadKDString("绩效评估详情","TodoMsgDomainService_10","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("epa_evaloverall"), ResManager.loadKDString("评总分列表","TodoMsgDomainService_11","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("epa_evaladjustment"), ResManager.loadKDString("调整总分列表","TodoMsgDomainService_12","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("perf_calibrate"), ResManager.loadKDString("绩效校准详情","TodoMsgDomainService_13","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("result_confirm"), ResManager.loadKDString("绩效结果确认详情","TodoMsgDomainService_14","opmc-pss-business"));
        doUpdateCationPC(taskTypeBizTaskMap.get("perf_interview"), ResManager.loadKDString("绩效面谈详情","TodoMsgDomainService_15","opmc-pss-business"));
    }

    /**
     * Loads the given wf_task rows and replaces their captionpc with msg.
     */
    public void doUpdateCationPC(List<Long> taskIds, String msg) {
        try {
            if (taskIds == null || taskIds.isEmpty()) return;
            QFilter filter = new QFilter("id", QCP.in, taskIds);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wf_task");
            DynamicObject[] wfTasks = serviceHelper.query("id,captionpc", new QFilter[]{filter});
            if (wfTasks != null) {
                for (DynamicObject wfTask : wfTasks) {
                    if (wfTask != null) {
                        // The caption is built from the already localized string, so the stored
                        // value is the text for the current locale only.
                        wfTask.set("captionpc", new LocaleString(msg));
                    }
                }
                serviceHelper.save(wfTasks);

            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so the caller goes on with the remaining
            // categories.
            LOG.error("doUpdateCationPC has error:", ex);
        }

    }

    /**
     * Appends a task id to the list under key, creating the list on first use. Null or 0 ids are
     * ignored, so rows without a message center task never reach the caption update.
     */
    public void setBizTaskIdInMap(Map<String, List<Long>> taskTypeBizTaskMap, String key, Long wfTaskId) {
        if (wfTaskId == null || wfTaskId == 0) return;
        // Example: an empty map plus key "perf_eval" and id 11 gives {perf_eval=[11]}, and a later
        // call with id 12 gives [11, 12].
        List<Long> taskIds = taskTypeBizTaskMap.get(key) == null ? new ArrayList<>(10) : taskTypeBizTaskMap.get(key);
        taskIds.add(wfTaskId);
        taskTypeBizTaskMap.put(key, taskIds);
    }

}
