/*
 * Shows the gallery in a view-only mode by writing fixed extras into its launch intent before the
 * parent gallery's onCreate runs.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 只看不改的看图：显示 intent 中的图片路径（PathList），不能删除或勾选
 */
public class OnlyWatchGalleryActivity extends ImageGalleryActivity {

    /**
     * The caller's intent is started as is, so it must already target this class.
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("from_where", 2);
        getIntent().putExtra("isSelected", false);
        super.onCreate(savedInstanceState);
    }
}
