/*
 * Builds each screen from one shared layout with three containers. On creation it shows
 * activity_common and makes a PageStateView that asks the subclass for its state (getStateSource)
 * and its content (getContentView). It then fills the title and operation containers with the
 * subclass's views and puts the state view into the content container. Subclasses supply those
 * four hooks and call refresh to make the state view load again. Leaving the screen by the back
 * key goes through finishWithAnimation, so it always uses the slide-out transition.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melvovan.fileexplorer.ResourceIds.AnimId;
import com.melvovan.fileexplorer.ResourceIds.LayoutId;
import com.melvovan.fileexplorer.ResourceIds.ViewId;
import com.melvovan.fileexplorer.ui.widget.PageStateView;

/**
 * Activity基类
 *
 */
public abstract class CommonActivity extends BaseActivity {

    /**标题、内容、底部操作区域容器*/
    protected RelativeLayout titleLayout, contentLayout, operationLayout;
    /**当前页面结果展示View*/
    protected PageStateView stateLayout;

    /**
     * 动画效果：
     * 1.结束当前Activity返回上一界面，左右切换动画
     * 2.启动新界面切换动画
     * */
    protected void finishWithAnimation() {
        finish();
        // The pending transition is set right after finish, so this slide replaces the default
        // exit animation.
        overridePendingTransition(AnimId.translate_left_in, AnimId.translate_right_out);
    }
    protected void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(AnimId.translate_right_in, AnimId.translate_left_out);
    }

    /**
     * 打开存储页面用于粘贴
     */
    protected void openStorageForPaste() {
        Intent intent = new Intent(appContext, StorageActivity.class);
        // The storage screen starts with isCopyOrCut set to true and the same slide-in as
        // startActivityWithAnimation.
        intent.putExtra("isCopyOrCut", true);
        startActivity(intent);
        overridePendingTransition(AnimId.translate_right_in, AnimId.translate_left_out);
    }

    /**
     * The returned view goes into the title container; a null return leaves that container empty.
     */
    protected abstract View initScreenSize();
    protected abstract View getOperationView();
    protected abstract PageStateView.State getStateSource();
    protected abstract View getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state view must exist before initLayouts runs, because initLayouts adds it to the
        // content container; adding a null child would throw.
        setContentView(LayoutId.activity_common);

        //初始化页面状态View
        initStateLayout();
        //初始化页面布局
        initLayouts();
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and consumed, so the screen closes once with the slide
        // animation instead of through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    private void initStateLayout() {
        //当前页面状态View设置内容
        stateLayout = new PageStateView(this) {

            @Override
            public PageStateView.State getStateSource() {
                return CommonActivity.this.getStateSource();
            }

            @Override
            public View getContentView() {
                return CommonActivity.this.getContentView();
            }
        };
    }

    private void initLayouts() {
        //查找三个容器
        titleLayout = (RelativeLayout) findViewById(ViewId.rl_title_layout);
        contentLayout = (RelativeLayout) findViewById(ViewId.rl_content_layout);
        operationLayout = (RelativeLayout) findViewById(ViewId.rl_operation_layout);

        //填充内容
        View titleView = initScreenSize();
        if (titleView != null) {
            titleLayout.addView(titleView);
        }
        View operationView = getOperationView();
        if (operationView != null) {
            // The operation view fills the width but takes only its own height.
            operationLayout.addView(operationView, new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        // The state view fills the whole content area and swaps in the content view or the state
        // display.
        contentLayout.addView(stateLayout, new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void refresh() {
        // The null check covers calls made before onCreate has built the state view.
        if (stateLayout != null) {
            stateLayout.loadData();
        }
    }

}
