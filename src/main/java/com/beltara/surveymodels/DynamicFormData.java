/*
 * Wraps a form id and one DynamicFormDataConfig, the root from which tabs and their questions
 * hang. The accessor names differ from the field names _id and config.
 */
package com.beltara.surveymodels;

public class DynamicFormData {

    private String _id;
    private DynamicFormDataConfig config;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public DynamicFormDataConfig getDynamicFormDataConfig() {
        return config;
    }

    public void setDynamicFormDataConfig(DynamicFormDataConfig dynamicFormDataConfig) {
        this.config = dynamicFormDataConfig;
    }

}
