package com.pelnemex.cloud.ui.view;

import android.view.View;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.cloud.bean.NodeBean;

import lib.app.mvp.view.BaseView;

/**
 * Picks the cloud folder to copy or move the selected items to.
 */
public class SelectPathView extends BaseView {
    public TextView titleText;
    public TextView confirmButton;
    public View backButton;
    public PathController pathController = new PathController();

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_path;
    }

    @Override
    public void initViews() {
        super.initViews();
        titleText = findView(R.id.tv_title);
        confirmButton = findView(R.id.tv_confirm);
        backButton = findView(R.id.iv_back);
    }

    /**
     * The folder the picker is in; null is the root of the cloud space.
     */
    public static class PathController {
        private NodeBean currentNode;

        public NodeBean getSelectedNode() {
            return currentNode;
        }
    }
}
