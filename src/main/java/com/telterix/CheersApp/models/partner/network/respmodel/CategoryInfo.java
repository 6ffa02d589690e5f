/*
 * Reply holding a code, a message and a list of label strings. message has a setter only, and
 * labels is stored as given, not copied.
 */
package com.telterix.CheersApp.models.partner.network.respmodel;

import java.util.List;

public class CategoryInfo {
    private String code;
    private String message;
    private List<String> labels;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
