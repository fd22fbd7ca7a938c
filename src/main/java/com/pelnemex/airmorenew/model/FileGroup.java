/*
 * Pairs a name and a checked flag, both fixed at construction, with a list of strings that only
 * grows. addItems ignores null or empty input and appends the rest in order, keeping duplicates.
 * getItems returns the live list.
 */
package com.pelnemex.airmorenew.model;

import java.util.ArrayList;
import java.util.List;

public class FileGroup {
    private String name;
    private boolean checked;
    private List<String> items = new ArrayList<>();

    public FileGroup(String name, boolean checked) {
        this.checked = checked;
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void addItems(List<String> items) {
        if (null == items || items.size() <= 0) {
            return;
        }
        this.items.addAll(items);
    }
}
