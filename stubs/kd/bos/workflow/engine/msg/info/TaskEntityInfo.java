/*
 * Stand-in for the platform's TaskEntityInfo: what a message-center task is made of.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.task.BizType;

public class TaskEntityInfo {

    private ILocaleString subject;
    private String url;
    private Map<String, Object> params;
    private List<ParticipantInfo> participantInfos;
    private long starterId;
    private BizType bizType;
    private String entityNumber;

    /**
     * In this stub, setNumber, setName, setEndType, setCategory, setDisplay, setBillNo, setSource,
     * setSourceName and setAllowSendTodo drop their value, unlike the platform's class, which
     * keeps each one for the task.
     */
    public void setNumber(String number) {
    }

    public void setName(ILocaleString name) {
    }

    public ILocaleString getSubject() {
        return subject;
    }

    public void setSubject(ILocaleString subject) {
        this.subject = subject;
    }

    public void setEndType(String endType) {
    }

    public void setCategory(String category) {
    }

    public void setDisplay(Boolean display) {
    }

    public long getStarterId() {
        return starterId;
    }

    public void setStarterId(long starterId) {
        this.starterId = starterId;
    }

    public void setBillNo(String billNo) {
    }

    public List<ParticipantInfo> getParticipantInfos() {
        return participantInfos;
    }

    public void setParticipantInfos(List<ParticipantInfo> participantInfos) {
        this.participantInfos = participantInfos;
    }

    public void setSource(String source) {
    }

    public void setSourceName(LocaleString sourceName) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public BizType getBizType() {
        return bizType;
    }

    public void setBizType(BizType bizType) {
        this.bizType = bizType;
    }

    public void setAllowSendTodo(boolean allowSendTodo) {
    }
}
