/*
 * Hosts a PictureWrapView screen that is set up in bindEventListener and offers only back
 * navigation. The title bar's back arrow and the system back key both finish it with the same exit
 * animations, and it stays registered in ActivityStack between onCreate and onDestroy.
 */
package com.pelnemex.cloud.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.airmore.R;
import com.pelnemex.cloud.ui.view.PictureWrapView;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class PictureWrapActivity extends PresenterActivity<PictureWrapView> {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and removed again in onDestroy.
        lib.common.app.stack.ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        lib.common.app.stack.ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected Class<PictureWrapView> getPresenterClass() {
        return PictureWrapView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        activity = this;
        // Setup runs before titleBar is read from the delegate.
        viewDelegate.setup(getViewHost());

        ((PictureWrapView) viewDelegate).titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen; no presenter state is consulted here.
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
