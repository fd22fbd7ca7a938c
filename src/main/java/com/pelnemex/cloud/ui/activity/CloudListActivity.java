/*
 * Hosts a typed cloud list screen. The int extra "TYPE_CLASS" (default 0) is read in onCreate and
 * passed to CloudListView.setupWithType, which then provides the title bar, toolbar, content view
 * and presenter fragment. Download and delete clicks become empty Handler messages to that
 * presenter. Copy and move open SelectPathActivity, and the picked NodeBean returns through
 * onActivityResult as a message carrying the node. Visibility and toolbar-count callbacks apply
 * only once the view delegate is ready.
 */
package com.pelnemex.cloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.callback.ContentStateCallback;
import com.pelnemex.airmorenew.ui.widget.title.TitleBarView;
import com.pelnemex.cloud.bean.NodeBean;
import com.pelnemex.cloud.ui.view.CloudListView;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class CloudListActivity extends PresenterActivity<CloudListView> implements ContentStateCallback {
    /**
     * Tag for the debug log in onActivityResult.
     */
    private final String TAG = "CloudListActivity";

    private Activity activity;

    /**
     * Read from the launching Intent; a missing extra gives 0.
     */
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept in the shared ActivityStack from here until onDestroy removes it.
        lib.common.app.stack.ActivityStack.getInstance().add(this);
        activity = this;
        // Read before super.onCreate, so the value is already in place for any setup the base
        // class starts from there; bindEventListener passes it to setupWithType.
        listType = getIntent().getIntExtra("TYPE_CLASS", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        lib.common.app.stack.ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected Class<CloudListView> getPresenterClass() {
        return CloudListView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // The type must reach the delegate before the fields below are read, because setupWithType
        // is the only setup call made here.
        viewDelegate.setupWithType(getViewHost(), listType);

        ((CloudListView) viewDelegate).titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });

        ((CloudListView) viewDelegate).toolbar.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 7 is sent without an object; sendPresenterMessage drops it when there is
                // no presenter.
                sendPresenterMessage(7);
            }
        });

        ((CloudListView) viewDelegate).toolbar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes out as the empty message 51, on the same path as download.
                sendPresenterMessage(51);
            }
        });

        ((CloudListView) viewDelegate).toolbar.copyButton.setOnClickListener(pathClickListener);
        ((CloudListView) viewDelegate).toolbar.moveButton.setOnClickListener(copyClickListener);
    }

    // Picks a copy target (request 34967)
    private View.OnClickListener pathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectPathActivity.class);
            intent.putExtra("request_code", 34967);
            // Starting another screen is skipped once this one is finishing.
            if (!isFinishing()) {
                activity.startActivityForResult(intent, 34967);
                activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
            }
        }
    };

    // Picks a move target (request 34969)
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectPathActivity.class);
            intent.putExtra("request_code", 34969);
            if (!isFinishing()) {
                activity.startActivityForResult(intent, 34969);
                activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both null checks cover a picker closed without confirming: it sets no result, so no
        // Intent comes back.
        if (data == null) {
            return;
        }
        Bundle b = data.getExtras();
        if (b == null) {
            return;
        }
        NodeBean selectedNode = (NodeBean) b.getSerializable("result");
        Log.d(TAG, "onActivityResult selectedNode:" + selectedNode);
        // The branch depends only on requestCode; 34967 leads to message 55 and any other code to
        // 53, while the node itself may be null.
        if (requestCode == 34967) {
            sendResultMessage(55, selectedNode);
        } else {
            sendResultMessage(53, selectedNode);
        }
    }

    /**
     * Despite its name this returns the title bar, and it returns null until the delegate is
     * ready.
     */
    public TitleBarView getListController() {
        if (isViewDelegateReady()) {
            return ((CloudListView) viewDelegate).titleBar;
        }
        return null;
    }

    /**
     * Null until the view delegate is ready.
     */
    public com.pelnemex.cloud.ui.view.holder.CloudToolbar getToolbarController() {
        if (isViewDelegateReady()) {
            return ((CloudListView) viewDelegate).toolbar;
        }
        return null;
    }

    @Override
    public void hideContent() {
        // Hiding also resets the toolbar, so a later showContent starts from counts of 0 and 0.
        if (isViewDelegateReady()) {
            ((CloudListView) viewDelegate).contentView.setVisibility(View.GONE);
            ((CloudListView) viewDelegate).toolbar.reset();
        }
    }

    @Override
    public void showContent() {
        if (isViewDelegateReady()) {
            ((CloudListView) viewDelegate).contentView.setVisibility(View.VISIBLE);
            ((CloudListView) viewDelegate).toolbar.setCounts(0, 0);
        }
    }

    @Override
    public void updateProgress(int progress, int total) {
        // updateProgress(5, 20) hands 5 and 20 to setCounts, then refresh redraws the toolbar.
        if (isViewDelegateReady()) {
            ((CloudListView) viewDelegate).toolbar.setCounts(progress, total);
            ((CloudListView) viewDelegate).toolbar.refresh();
        }
    }

    /**
     * When this returns null, every send method quietly does nothing.
     */
    private com.pelnemex.mvpframe.presenter.PresenterFragment getActivePresenter() {
        if (isViewDelegateReady()) {
            return ((CloudListView) viewDelegate).presenter;
        }
        return null;
    }

    public void sendPresenterMessage(int msg) {
        com.pelnemex.mvpframe.presenter.PresenterFragment presenter = getActivePresenter();
        if (presenter != null) {
            presenter.getHandler().sendEmptyMessage(msg);
        }
    }

    public void sendResultMessage(int msg, NodeBean object) {
        com.pelnemex.mvpframe.presenter.PresenterFragment presenter = getActivePresenter();
        if (presenter != null) {
            // The node rides in obj of a pooled Message and is handled asynchronously by the
            // presenter's Handler.
            Message message = Message.obtain();
            message.what = msg;
            message.obj = object;
            presenter.getHandler().sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        com.pelnemex.mvpframe.presenter.PresenterFragment presenter = getActivePresenter();
        // Consumes the back press while the presenter reports isLazy; the title bar's back click
        // ignores this.
        if (presenter != null && presenter.isLazy()) {
            return;
        }
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        // finish runs before the exit animations, no_change for the screen beneath and
        // translate_right_out for this one.
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
