package com.beltara.models;

/**
 * One answer option of a test question, filled by Gson from {"key", "value"}.
 */
public class Options {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
