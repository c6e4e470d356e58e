package com.beltara.models;

/**
 * EventBus event from MessageService to the chat screens: id tells the kind of update, message
 * carries the post uuid or the JSON it came in.
 */
public class EventMessage {
    private int id;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
