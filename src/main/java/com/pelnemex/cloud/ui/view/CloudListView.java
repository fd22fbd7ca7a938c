package com.pelnemex.cloud.ui.view;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A cloud list of one kind of file (the intent extra "TYPE_CLASS").
 */
public class CloudListView extends CloudPageView {
    public int listType;

    public void setupWithType(AppCompatActivity host, int listType) {
        this.listType = listType;
        setup(host);
    }
}
