/*
 * Stand-in for the platform's BizType: the business type of a message-center task.
 */
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.LocaleString;

public class BizType {

    private String number;

    public void setName(LocaleString name) {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
