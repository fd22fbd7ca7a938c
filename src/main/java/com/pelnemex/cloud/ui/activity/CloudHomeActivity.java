/*
 * Hosts a cloud file screen whose view delegate, CloudHomeView, holds a title bar, a toolbar, a
 * content view and a presenter fragment. bindEventListener turns toolbar clicks into numbered
 * messages posted to the presenter's Handler, and it ends by posting message 33 once. The copy and
 * move buttons open SelectPathActivity for a result, and onActivityResult forwards the chosen
 * NodeBean to the presenter as a message. The ContentStateCallback methods show or hide the
 * content view and drive the toolbar counts, and each one does nothing until the view delegate is
 * ready.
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
import com.pelnemex.cloud.bean.NodeBean;
import com.pelnemex.cloud.ui.view.CloudHomeView;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class CloudHomeActivity extends PresenterActivity<CloudHomeView> implements ContentStateCallback {
    /**
     * Tag for the single debug line written in onActivityResult.
     */
    private String TAG = "CloudHomeActivity";

    /**
     * Assigned in bindEventListener and read only inside the copy and move click handlers, which
     * cannot fire before binding, so it is set by then.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and removed in onDestroy, so the shared ActivityStack holds
        // this activity for its whole lifetime.
        lib.common.app.stack.ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        lib.common.app.stack.ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected Class<CloudHomeView> getPresenterClass() {
        return CloudHomeView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        activity = this;
        // Runs before any listener is attached, because the lines below read titleBar and toolbar
        // straight from the delegate.
        viewDelegate.setup(getViewHost());

        ((CloudHomeView) viewDelegate).titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        ((CloudHomeView) viewDelegate).toolbar.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download and delete carry no payload, so they go out as the empty messages 7 and
                // 51; with no presenter available the click is silently dropped.
                sendPresenterMessage(7);
            }
        });

        ((CloudHomeView) viewDelegate).toolbar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPresenterMessage(51);
            }
        });

        ((CloudHomeView) viewDelegate).toolbar.copyButton.setOnClickListener(pathClickListener);
        ((CloudHomeView) viewDelegate).toolbar.moveButton.setOnClickListener(copyClickListener);
        // Posted only after every listener is attached, and it is the one message this screen
        // sends on its own during binding.
        sendPresenterMessage(33);
    }

    // Picks a copy target (request 34967)
    private View.OnClickListener pathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SelectPathActivity.class);
            intent.putExtra("request_code", 34967);
            // No picker is launched while this activity is already finishing.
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
        // resultCode is never checked. A picker closed with back sets no result and returns no
        // Intent, so data is null here and nothing is sent.
        if (data == null) {
            return;
        }
        Bundle b = data.getExtras();
        if (b == null) {
            return;
        }
        NodeBean selectedNode = (NodeBean) b.getSerializable("result");
        Log.d(TAG, "onActivityResult selectedNode:" + selectedNode);
        // Any request code other than 34967 counts as a move pick: a copy pick goes out as message
        // 55, everything else as 53. selectedNode can be null when the "result" extra is absent.
        if (requestCode == 34967) {
            sendResultMessage(55, selectedNode);
        } else {
            sendResultMessage(53, selectedNode);
        }
    }

    /**
     * Returns the title bar, or null before the view delegate is ready, so callers must
     * null-check.
     */
    public com.pelnemex.airmorenew.ui.widget.title.TitleBarView getListController() {
        if (isViewDelegateReady()) {
            return ((CloudHomeView) viewDelegate).titleBar;
        }
        return null;
    }

    public com.pelnemex.cloud.ui.view.holder.CloudToolbar getToolbarController() {
        if (isViewDelegateReady()) {
            return ((CloudHomeView) viewDelegate).toolbar;
        }
        return null;
    }

    @Override
    public void hideContent() {
        // Hiding also calls toolbar.reset, and showContent sets the counts to 0 and 0, so each
        // switch starts the toolbar from a clean state.
        if (isViewDelegateReady()) {
            ((CloudHomeView) viewDelegate).contentView.setVisibility(View.GONE);
            ((CloudHomeView) viewDelegate).toolbar.reset();
        }
    }

    @Override
    public void showContent() {
        if (isViewDelegateReady()) {
            ((CloudHomeView) viewDelegate).contentView.setVisibility(View.VISIBLE);
            ((CloudHomeView) viewDelegate).toolbar.setCounts(0, 0);
        }
    }

    @Override
    public void updateProgress(int progress, int total) {
        // setCounts comes before refresh, so the redraw uses the new numbers; updateProgress(3,
        // 10) passes 3 and 10 and then refreshes.
        if (isViewDelegateReady()) {
            ((CloudHomeView) viewDelegate).toolbar.setCounts(progress, total);
            ((CloudHomeView) viewDelegate).toolbar.refresh();
        }
    }

    /**
     * Null before the delegate is ready, which turns both send methods into no-ops.
     */
    private com.pelnemex.mvpframe.presenter.PresenterFragment getActivePresenter() {
        if (isViewDelegateReady()) {
            return ((CloudHomeView) viewDelegate).presenter;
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
            // Message.obtain takes a pooled Message. The code goes in what and the node in obj,
            // and the message is queued on the presenter's Handler, so it is handled later on that
            // Handler's thread rather than inline.
            Message message = Message.obtain();
            message.what = msg;
            message.obj = object;
            presenter.getHandler().sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        com.pelnemex.mvpframe.presenter.PresenterFragment presenter = getActivePresenter();
        // While the presenter reports isLazy, back presses are consumed and the screen stays open.
        // The title bar's back arrow skips this check and always exits.
        if (presenter != null && presenter.isLazy()) {
            return;
        }
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        // finish comes first, and then the exit gets the no_change and translate_right_out
        // animations.
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
