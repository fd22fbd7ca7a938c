/*
 * Finds the bar's views once in the constructor and changes only their visibility, text and
 * enabled state. During selection, setSelectCount writes "selected/total" and shows the title and
 * count; reset goes back to the plain state.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;

/**
 * 操作条（layout_bottom_action_bar）：文字按钮（首页点它删除所选）、右侧操作区，选择模式下显示"已选/总数"和删除、菜单按钮
 */
public class BottomActionBar {
    public View root;
    public TextView titleText;
    public View rightArea;
    public TextView countText;
    public View deleteButton;
    public View menuButton;

    public BottomActionBar(View root) {
        this.root = root;
        titleText = ButterKnife.findById(root, R.id.tv_bar_title);
        rightArea = ButterKnife.findById(root, R.id.fl_bar_right);
        countText = ButterKnife.findById(root, R.id.tv_bar_count);
        deleteButton = ButterKnife.findById(root, R.id.iv_bar_delete);
        menuButton = ButterKnife.findById(root, R.id.iv_bar_menu);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    // 回到普通状态：不显示文字按钮和数目
    public void reset() {
        titleText.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        // Besides hiding, reset disables delete.
        setDeleteEnabled(false);
    }

    public void setActionVisible(boolean visible) {
        // INVISIBLE keeps the area's layout space, unlike GONE.
        rightArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    public void setProgress(int selectedCount, int totalCount) {
        // setProgress(2, 7) shows "2/7" and enables delete; with 0 selected, delete is disabled.
        countText.setText(selectedCount + "/" + totalCount);
        setDeleteEnabled(selectedCount > 0);
    }

    public void showProgress() {
        titleText.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);
    }

    public void setSelectCount(int selectedCount, int totalCount) {
        // setProgress alone leaves visibility alone; this also makes the title and count visible.
        setProgress(selectedCount, totalCount);
        showProgress();
    }
}
