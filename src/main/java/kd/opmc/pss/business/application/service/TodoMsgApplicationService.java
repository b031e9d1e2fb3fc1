package kd.opmc.pss.business.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pss.business.ServiceFactory;
import kd.opmc.pss.business.domain.service.TodoMsgDomainService;
import kd.opmc.pss.common.bo.TodoMsgBo;

public class TodoMsgApplicationService {

	public static TodoMsgApplicationService getInstance() {
		return ServiceFactory.getService(TodoMsgApplicationService.class);
	}

	/**
	 * 根据关联id查询 待办信息列表
	 * 
	 * @param taskIds
	 * @return
	 */
	public DynamicObject[] queryTodoMsgByRelateIds(List<String> taskIds) {
		return new TodoMsgDomainService().queryTodoMsgByRelateIds(taskIds);
	}
	
	/**
	 * 根据来源和关联id查询 待办信息列表
	 * 
	 * @param origin
	 * @param taskIds
	 * @return
	 */
	public DynamicObject[] queryTodoMsgByRelateIds(String origin, List<String> taskIds) {
		return new TodoMsgDomainService().queryTodoMsgByRelateIds(origin, taskIds);
	}
	
	/**
	 * 按id批量加载待办信息列表
	 * 
	 * @param pk
	 * @return
	 */
	public DynamicObject[] loadByPks(List<Long> pk) {
		return new TodoMsgDomainService().loadByPks(pk);
	}

	public DynamicObject[] generateTodoMsg(List<TodoMsgBo> todoMsgBos) {
		return new TodoMsgDomainService().generateTodoMsg(todoMsgBos);
	}

	public DynamicObject[] generateUpdateTodoMsg(String origin, List<TodoMsgBo> todoMsgBos,
			DynamicObject[] todoMsgDyns) {
		return new TodoMsgDomainService().generateUpdateTodoMsg(origin, todoMsgBos, todoMsgDyns);
	}

	/**
	 * 保存或更新待办
	 * 
	 * @param todoMsgs
	 */
	public void saveOrUpdate(DynamicObject[] todoMsgs) {
		new TodoMsgDomainService().saveOrUpdate(todoMsgs);
	}

	/**
	 * 新增或修改待办消息
	 * 
	 * @param todoMsgBos
	 */
	public void saveOrUpdateTodoMsg(List<TodoMsgBo> todoMsgBos) {
		// Collects the relate ids of all inputs and queries stored messages for them; updateBos
		// are the inputs whose relate id already has a stored message, and they are turned into
		// updates with an empty origin.
		List<String> taskIds = todoMsgBos.stream().map(TodoMsgBo::getRelateId).collect(Collectors.toList());
		DynamicObject[] todoMsgs = this.queryTodoMsgByRelateIds(taskIds);
		Set<String> relateIds = Arrays.stream(todoMsgs).map(todoMsg -> todoMsg.getString("relateid"))
				.collect(Collectors.toSet());

		List<TodoMsgBo> updateBos = todoMsgBos.stream().filter(e -> relateIds.contains(e.getRelateId()))
				.collect(Collectors.toList());

		DynamicObject[] updateDyns = this.generateUpdateTodoMsg("", updateBos, todoMsgs);

		// 新增待办 = 入参待办列表 - 修改待办列表
		List<TodoMsgBo> updateTodoMsgs = todoMsgBos.stream()
				.filter(bo -> HRStringUtils.equals("1", bo.getUpdateFlag()))
				.collect(Collectors.toList());
		// removeAll changes the caller's list, so it must be mutable; afterwards it holds only bos
		// whose updateFlag is not "1", and both generateTodoMsg and calibExpire see this trimmed
		// list.
		todoMsgBos.removeAll(updateTodoMsgs);
		DynamicObject[] addDyns = this.generateTodoMsg(todoMsgBos);

		// Updates are saved before additions, and the expiry calibration runs only after both
		// saves.
		this.saveOrUpdate(updateDyns);
		this.saveOrUpdate(addDyns);

		// 校准任务待办消息列表 校准过期
		calibExpire(todoMsgBos, todoMsgs, updateDyns);
	}

	/**
	 * For bos with task type "1006", finds the processors present in the freshly generated updates
	 * and expires every stored message of those tasks whose processor is not among them. Example:
	 * task T has stored messages for processors 1, 2 and 3, and updateDyns for T hold processors 1
	 * and 2, so only the message for processor 3 is set to "2" and saved.
	 */
	private void calibExpire(List<TodoMsgBo> todoMsgBos, DynamicObject[] todoMsgs, DynamicObject[] updateDyns) {
		Set<String> calibTaskIdSet = todoMsgBos.stream()
				.filter(bo -> HRStringUtils.equals("1006", bo.getTaskType()))
				.map(TodoMsgBo::getRelateId)
				.collect(Collectors.toSet());
		if (!calibTaskIdSet.isEmpty()) {
			// 现存任务处理人之外的待办消息置为过期
			Set<Long> processorIdSet = Arrays.stream(updateDyns)
					.filter(e -> calibTaskIdSet.contains(e.getString("relateid")))
					.map(e -> e.getLong("processor.id"))
					.collect(Collectors.toSet());
			List<DynamicObject> needExpireDym = Arrays.stream(todoMsgs)
					.filter(e -> calibTaskIdSet.contains(e.getString("relateid")))
					.filter(e -> !processorIdSet.contains(e.getLong("processor.id")))
					.collect(Collectors.toList());
			needExpireDym.forEach(e -> e.set("taskstatus", "2"));
			this.saveOrUpdate(needExpireDym.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 设置dealtime
	 *
	 * @param dys
	 */
	public void setDealTime(DynamicObject[] dys) {
		// A null array and null elements are skipped, so callers may pass results unchecked.
		if(dys == null){
			return;
		}
		for(DynamicObject dy : dys){
			if(dy == null){
				continue;
			}
			// Status "0" clears dealtime; every other status, whether "1", "2" or anything else,
			// takes modifytime, or the current time when modifytime is null.
			String taskStatus = dy.getString("taskstatus");
			if("0".equals(taskStatus)){
				dy.set("dealtime",null);
			}else if("1".equals(taskStatus)
					|| "2".equals(taskStatus)){
				Date modifyDate = (Date) dy.get("modifytime");
				Date dealTime = new Date();
				if(modifyDate != null){
					dealTime = modifyDate;
				}
				dy.set("dealtime",dealTime);
			}else{
				Date modifyDate = (Date) dy.get("modifytime");
				Date dealTime = new Date();
				if(modifyDate != null){
					dealTime = modifyDate;
				}
				dy.set("dealtime",dealTime);
			}

		}
	}
	
	/**
	 * 按来源新增或修改待办，返回成功条数
	 * @param origin
	 * @param todoMsgBos
	 */
	public int saveOrUpdateTodoMsg(String origin,List<TodoMsgBo> todoMsgBos) {
		// Bos with updateFlag "0" are added and bos with "1" are updated; any other flag is
		// ignored and not counted. Example: three bos flagged "0", "1" and "x", where the "1" bo
		// matches a stored message, return 2.
		List<String> taskIds = todoMsgBos.stream().map(TodoMsgBo::getRelateId).collect(Collectors.toList());

		//新增待办
		List<TodoMsgBo> addTodoMsgs = todoMsgBos.stream()
				.filter(bo -> HRStringUtils.equals("0", bo.getUpdateFlag()))
				.collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(addTodoMsgs)){
			DynamicObject[] addDyns = this.generateTodoMsg(addTodoMsgs);
			this.setDealTime(addDyns);
			this.saveOrUpdate(addDyns);
		}
		int successNum = addTodoMsgs.size();
		// 修改待办
		List<TodoMsgBo> updateTodoMsgs = todoMsgBos.stream()
				.filter(bo -> HRStringUtils.equals("1", bo.getUpdateFlag()))
				.collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(updateTodoMsgs)){
			// The query uses the relate ids of every input bo, not only the ones flagged for
			// update, and it runs after the additions have been saved.
			DynamicObject[] todoMsgs = this.queryTodoMsgByRelateIds(origin,taskIds);
			Set<String> relateIds = Arrays.stream(todoMsgs).map(todoMsg -> todoMsg.getString("relateid")).collect(Collectors.toSet());
			Set<Long> processorIds = Arrays.stream(todoMsgs).map(todoMsg -> todoMsg.getLong("processor.id")).collect(Collectors.toSet());
			// Relate id and processor are checked separately against the sets of all stored
			// messages, so a bo passes when each value matches some stored message, not
			// necessarily the same one.
			List<TodoMsgBo> updateBos = updateTodoMsgs.stream().filter(e -> relateIds.contains(e.getRelateId()))
					.filter(e -> processorIds.contains(e.getProcessor())).collect(Collectors.toList());
			
			DynamicObject[] updateDyns = this.generateUpdateTodoMsg(origin,updateBos, todoMsgs);
			this.saveOrUpdate(updateDyns);
			successNum += updateBos.size();
		}
		
		return successNum;
	}
	
	// 操作待办列表的状态过期
	public void expiredMsgStatus(List<TodoMsgBo> completeTodoMsgs) {
		// 完成其他待办
		List<TodoMsgBo> perfFlowCompleteBos = completeTodoMsgs.stream()
				.filter(bo -> HRStringUtils.equals("complete", bo.getUpdateFlag()))
				.collect(Collectors.toList());

		if(CollectionUtils.isNotEmpty(perfFlowCompleteBos)){
			this.perfFlowComplete(perfFlowCompleteBos);
		}

		// 绩效确认完成其他待办
		List<TodoMsgBo> perfConfirmCompleteBos = completeTodoMsgs.stream()
				.filter(bo -> HRStringUtils.equals("confirm_complete", bo.getUpdateFlag()))
				.collect(Collectors.toList());

		List<TodoMsgBo> confirmTerminalList = new ArrayList<>(10);
		for (TodoMsgBo confirmCompleteBo : perfConfirmCompleteBos) {
			if (confirmCompleteBo == null) {
				continue;
			}

			String isConfirmProcTerminal = confirmCompleteBo.getIsConfirmProcTerminal();
			if ("true".equals(isConfirmProcTerminal)) {
				confirmTerminalList.add(confirmCompleteBo);
			}
		}

		perfConfirmCompleteBos.removeAll(confirmTerminalList);

		if (CollectionUtils.isNotEmpty(perfConfirmCompleteBos)) {
			this.perfConfirmComplete(perfConfirmCompleteBos);
		}

		if (CollectionUtils.isNotEmpty(confirmTerminalList)) {
			this.expiredToDoMsg(confirmTerminalList);
		}
	}

	/**
	 *  绩效确认完成：当前处理人待办置为已办，其他待办置为过期
	 *
	 * @param perfConfirmCompleteBos 确认完成的待办
	 */
	private void perfConfirmComplete(List<TodoMsgBo> perfConfirmCompleteBos) {
		this.self2DoneOther2Expired(perfConfirmCompleteBos);
	}

	/**
	 * 当前待办 -> 已办, 其他待办 -> 过期
	 *
	 * @param bos   入参 待办传输类
	 */
	private void self2DoneOther2Expired(List<TodoMsgBo> bos) {
		// Processor ids are pooled across all bos, so a message matches when its processor appears
		// on any bo. Example: with bos (T1, p1) and (T2, p2), a T2 message for p1 is also set to
		// "1".
		List<String> relateIds = bos.stream().map(TodoMsgBo::getRelateId).collect(Collectors.toList());
		List<Long> processorIds = bos.stream().map(TodoMsgBo::getProcessor).collect(Collectors.toList());
		List<DynamicObject> todoMsgs = Arrays.stream(this.queryTodoMsgByRelateIds(relateIds)).collect(Collectors.toList());

		List<DynamicObject> processorTodoMsgs = todoMsgs.stream()
				.filter(msg -> processorIds.contains(msg.getLong("processor.id")))
				.collect(Collectors.toList());

		processorTodoMsgs.forEach(msg -> msg.set("taskstatus", "1"));

		// Messages whose processor did not match are expired. The matched ones are then added back
		// so that dealtime is stamped and the save happens once for the whole set.
		todoMsgs.removeAll(processorTodoMsgs);
		todoMsgs.forEach(msg -> msg.set("taskstatus", "2"));

		todoMsgs.addAll(processorTodoMsgs);

		for (DynamicObject todoMsg : todoMsgs) {
			if (todoMsg == null) {
				continue;
			}

			todoMsg.set("dealtime", new Date());
		}

		this.saveOrUpdate(todoMsgs.toArray(new DynamicObject[0]));
	}

	/**
	 *  待办消息置为过期
	 * @param bos
	 */
	private void expiredToDoMsg(List<TodoMsgBo> bos) {
		// A null list, null elements, no relate ids, or a null or empty query result each end
		// without any save.
		if (bos != null) {
			List<String> relateIds = new ArrayList<>(10);
			for (TodoMsgBo todoMsgBo : bos) {
				if (todoMsgBo == null) {
					continue;
				}

				relateIds.add(todoMsgBo.getRelateId());
			}

			if (!relateIds.isEmpty()) {
				DynamicObject[] todoMsgObjs = this.queryTodoMsgByRelateIds(relateIds);

				if (todoMsgObjs != null && todoMsgObjs.length > 0) {
					for (DynamicObject todoMsgObj : todoMsgObjs) {
						if (todoMsgObj != null) {
							todoMsgObj.set("taskstatus", "2");
							todoMsgObj.set("dealtime", new Date());
						}
					}

					this.saveOrUpdate(todoMsgObjs);
				}
			}
		}
	}

	/**
	 *  绩效流程完成：关联的待办全部置为过期
	 *
	 * @param perfFlowCompleteBos 完成的待办
	 */
	private void perfFlowComplete(List<TodoMsgBo> perfFlowCompleteBos) {
		// Every message returned for the relate ids, whatever its processor, is set to "2" with
		// the current time, and they are saved in one call.
		List<String> relateIds = perfFlowCompleteBos.stream().map(TodoMsgBo::getRelateId).collect(Collectors.toList());
		DynamicObject[] todoMsgs = this.queryTodoMsgByRelateIds(relateIds);
		for (DynamicObject todoMsg : todoMsgs) {
			todoMsg.set("taskstatus", "2");
			todoMsg.set("dealtime", new Date());
		}
		this.saveOrUpdate(todoMsgs);
	}
	
	/**
	 * 撤回或驳回
	 * @param rollbackBos
	 */
	public void updateRollbackTodoMsg(List<TodoMsgBo> rollbackBos) {
		// Withdrawal and rejection use the same rule as confirmation: messages of matching
		// processors become "1" and all other messages of those tasks become "2".
		this.self2DoneOther2Expired(rollbackBos);
	}

	/**
	 * 过期绩效依据符合的确认待办
	 *
	 * @param actEvalObjId 绩效实施id
	 * @param handlerIdList 确认人id集合
	 */
	public void expireConfirmTodoMsgByObjAndHandlerId(String actEvalObjId, List<Long> handlerIdList) {
		// The whole expiry is delegated to a new domain service.
		new TodoMsgDomainService().expireConfirmTodoMsgByObjAndHandlerId(actEvalObjId, handlerIdList);
	}

	/**
	 * 获取绩效依据待确认的待办确认人
	 *
	 * @param actEvalObjId
	 * @return Set 确认人id集合
	 */
	public Set<Long> getConfirmTodoMsgTodoHandlers(String actEvalObjId) {
		// The handler set comes straight from a new domain service.
		return new TodoMsgDomainService().getConfirmTodoMsgTodoHandlers(actEvalObjId);
	}
}
