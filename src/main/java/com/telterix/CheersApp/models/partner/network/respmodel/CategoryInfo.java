package com.telterix.CheersApp.models.partner.network.respmodel;

import java.util.List;

/**
 * setLabels stores the given list itself, so later changes to that list show through getLabels.
 */
public class CategoryInfo {
    private String name;
    private String description;
    private List<String> labels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
}
