/*
 * Hosts a cloud photo screen for the parent node passed in as the serializable extra
 * "PARENT_DATA". When that extra is missing, bindEventListener closes the screen without setting
 * up the view. Otherwise it titles the bar with BeanUtil.getName of the parent, hands the parent
 * to the CloudPhotoPresenter, and wires download, delete, copy and move the same way as the other
 * cloud screens. Button clicks and picker results reach the presenter only as Handler messages.
 * Content visibility and toolbar counts change only once the view delegate is ready.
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
import com.pelnemex.cloud.ui.view.CloudPhotoView;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class CloudPhotoActivity extends PresenterActivity<CloudPhotoView> implements ContentStateCallback {
    /**
     * Tag for the single debug log in onActivityResult.
     */
    private final String TAG = "CloudPhotoActivity";

    private Activity activity;

    /**
     * Kept as Object, read in onCreate, used for the title, and then passed on to the presenter.
     */
    private Object parentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the remove in onDestroy, so the ActivityStack entry lasts as long as this
        // activity.
        lib.common.app.stack.ActivityStack.getInstance().add(this);
        activity = this;
        // Read before super.onCreate, so the value is set before any setup the base class starts.
        parentData = getIntent().getSerializableExtra("PARENT_DATA");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        lib.common.app.stack.ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected Class<CloudPhotoView> getPresenterClass() {
        return CloudPhotoView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // With no parent the screen closes at once and returns before setup, so no title or
        // listeners are ever attached. Any later callback finds the presenter only through
        // isViewDelegateReady.
        if (parentData == null) {
            exitWithAnimation();
            return;
        }
        // The title comes from the parent node and is computed before the delegate is set up.
        String nodeName = com.pelnemex.cloud.bean.BeanUtil.getName(parentData);
        viewDelegate.setup(getViewHost());

        ((CloudPhotoView) viewDelegate).titleBar.setTitle(nodeName);
        ((CloudPhotoView) viewDelegate).titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();

            }
        });

        ((CloudPhotoView) viewDelegate).toolbar.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 7, without payload; it is dropped if no presenter exists.
                sendPresenterMessage(7);
            }
        });

        ((CloudPhotoView) viewDelegate).toolbar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is sent as the empty message 51.
                sendPresenterMessage(51);
            }
        });

        // The presenter is cast to CloudPhotoPresenter and given the parent node only if it
        // exists. It receives the node after setup and after the title is set.
        if (((CloudPhotoView) viewDelegate).presenter != null) {
            ((com.pelnemex.cloud.ui.presenter.CloudPhotoPresenter) ((CloudPhotoView) viewDelegate).presenter).setParentData(parentData);
        }
        ((CloudPhotoView) viewDelegate).toolbar.copyButton.setOnClickListener(pathClickListener);
        ((CloudPhotoView) viewDelegate).toolbar.moveButton.setOnClickListener(copyClickListener);
    }

    // Picks a copy target (request 34967)
    private View.OnClickListener pathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectPathActivity.class);
            intent.putExtra("request_code", 34967);
            // Nothing is launched once the activity is finishing.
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
        // A picker dismissed without confirming returns no data, and resultCode is not consulted,
        // so the method ends here.
        if (data == null) {
            return;
        }
        Bundle b = data.getExtras();
        if (b == null) {
            return;
        }
        NodeBean selectedNode = (NodeBean) b.getSerializable("result");
        Log.d(TAG, "onActivityResult selectedNode:" + selectedNode);
        // 34967 becomes message 55 and any other request code becomes 53. The NodeBean travels
        // as-is, even when it is null.
        if (requestCode == 34967) {
            sendResultMessage(55, selectedNode);
        } else {
            sendResultMessage(53, selectedNode);
        }
    }

    /**
     * Returns the title bar, or null before the delegate is ready.
     */
    public TitleBarView getListController() {
        if (isViewDelegateReady()) {
            return ((CloudPhotoView) viewDelegate).titleBar;
        }
        return null;
    }

    /**
     * Same readiness rule as for the title bar.
     */
    public com.pelnemex.cloud.ui.view.holder.CloudToolbar getToolbarController() {
        if (isViewDelegateReady()) {
            return ((CloudPhotoView) viewDelegate).toolbar;
        }
        return null;
    }

    @Override
    public void hideContent() {
        // Hides the content and resets the toolbar; showContent later restores visibility and sets
        // the counts to 0 and 0.
        if (isViewDelegateReady()) {
            ((CloudPhotoView) viewDelegate).contentView.setVisibility(View.GONE);
            ((CloudPhotoView) viewDelegate).toolbar.reset();
        }
    }

    @Override
    public void showContent() {
        if (isViewDelegateReady()) {
            ((CloudPhotoView) viewDelegate).contentView.setVisibility(View.VISIBLE);
            ((CloudPhotoView) viewDelegate).toolbar.setCounts(0, 0);
        }
    }

    @Override
    public void updateProgress(int progress, int total) {
        // With updateProgress(2, 8), setCounts receives 2 and 8 and refresh then redraws.
        if (isViewDelegateReady()) {
            ((CloudPhotoView) viewDelegate).toolbar.setCounts(progress, total);
            ((CloudPhotoView) viewDelegate).toolbar.refresh();
        }
    }

    /**
     * A null result makes both send methods no-ops.
     */
    private com.pelnemex.mvpframe.presenter.PresenterFragment getActivePresenter() {
        if (isViewDelegateReady()) {
            return ((CloudPhotoView) viewDelegate).presenter;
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
            // A pooled Message carries the code in what and the node in obj, and it is processed
            // later by the presenter's Handler.
            Message message = Message.obtain();
            message.what = msg;
            message.obj = object;
            presenter.getHandler().sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        com.pelnemex.mvpframe.presenter.PresenterFragment presenter = getActivePresenter();
        // When isLazy is true, the back key leaves the screen open; the title bar's back click
        // does not check it.
        if (presenter != null && presenter.isLazy()) {
            return;
        }
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        // Finishes first, then applies no_change and translate_right_out to the exit.
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
