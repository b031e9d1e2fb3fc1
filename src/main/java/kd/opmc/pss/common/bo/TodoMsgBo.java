/*
 * Carries one to-do from a caller into the module as plain fields whose getters and setters
 * neither check nor copy values, so the maps and dates set are the very objects kept. The tests
 * show which fields steer the jobs: relateId and processor pick stored rows, and updateFlag
 * chooses between adding ("0"), patching ("1") and ending a flow ("complete", "confirm_complete").
 * A bo with any other flag is neither saved nor counted. taskName and nodeName map a locale name
 * such as "zh_CN" to its text.
 */
package kd.opmc.pss.common.bo;

import java.util.Date;
import java.util.Map;

/**
 * 待办消息传输类：调用方填写的待办，taskName、nodeName 为语言 -> 文本
 */
public class TodoMsgBo {

    private String relateId;
    private String updateFlag;
    private String taskType;
    /**
     * Kept as a string code; in the tests "0" clears the deal time, while "1" and "2" set one, "1"
     * from the modify time where one is given.
     */
    private String taskStatus;
    /**
     * Compared as the text "true": with updateFlag "confirm_complete" on task type 1008 it expires
     * every handler's row instead of leaving the completing handler's row at "1".
     */
    private String isConfirmProcTerminal;
    private String remark;
    private String appName;
    private String source;
    private String pcUrl;
    private String mobileUrl;
    private String parameter;
    private Long processor;
    private Long sender;
    private Date createTime;
    /**
     * Under the "api" origin this becomes a patched row's deal time; a bo without one gets the
     * current time instead.
     */
    private Date modifyTime;
    private Map<String, String> taskName;
    private Map<String, String> nodeName;

    public String getRelateId() {
        return relateId;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getIsConfirmProcTerminal() {
        return isConfirmProcTerminal;
    }

    public void setIsConfirmProcTerminal(String isConfirmProcTerminal) {
        this.isConfirmProcTerminal = isConfirmProcTerminal;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public Long getProcessor() {
        return processor;
    }

    public void setProcessor(Long processor) {
        this.processor = processor;
    }

    public Long getSender() {
        return sender;
    }

    public void setSender(Long sender) {
        this.sender = sender;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Map<String, String> getTaskName() {
        return taskName;
    }

    /**
     * The map itself is kept, so an immutable one such as Collections.singletonMap stays
     * immutable, and later changes to a mutable one show through.
     */
    public void setTaskName(Map<String, String> taskName) {
        this.taskName = taskName;
    }

    public Map<String, String> getNodeName() {
        return nodeName;
    }

    public void setNodeName(Map<String, String> nodeName) {
        this.nodeName = nodeName;
    }
}
