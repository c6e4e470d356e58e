/*
 * Holds one stored form record: an int type and status, the form and session ids, a count and a
 * payload string, each behind a getter and setter.
 */
package com.beltara.surveymodels;

public class FormColumns {

    /**
     * type and status are plain ints with no named constants here, so their meanings are fixed by
     * the code that sets them; both default to 0.
     */
    private int type;
    private int status;
    private String formId;
    private String sessionId;
    private int count;
    /**
     * The payload is kept as an opaque string; nothing here parses or checks its content.
     */
    private String payload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
