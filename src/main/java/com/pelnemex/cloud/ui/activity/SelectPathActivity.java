/*
 * Shows a destination picker whose labels depend on the launching Intent's "request_code". On
 * confirm it returns the node selected in pathController as the "result" extra with RESULT_OK.
 * Back, whether from the button or the key, finishes without setting a result, so the caller
 * receives no data.
 */
package com.pelnemex.cloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.airmore.R;
import com.pelnemex.cloud.ui.view.SelectPathView;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class SelectPathActivity extends PresenterActivity<SelectPathView> {

    @Override
    protected Class<SelectPathView> getPresenterClass() {
        return SelectPathView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        // 34967 asks for a copy target, any other request for a move target
        if (getIntent().getIntExtra("request_code", -1) == 34967) {
            ((SelectPathView) viewDelegate).titleText.setText(R.string.path_select_title_copy);
            ((SelectPathView) viewDelegate).confirmButton.setText(R.string.bottom_tab_copy);
        } else {
            ((SelectPathView) viewDelegate).titleText.setText(R.string.path_select_title_move);
            ((SelectPathView) viewDelegate).confirmButton.setText(R.string.bottom_tab_move);
        }

        ((SelectPathView) viewDelegate).backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });

        ((SelectPathView) viewDelegate).confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra name "result" matches what the cloud screens read in onActivityResult
                // through getSerializable.
                Intent intent = new Intent();
                intent.putExtra("result", ((SelectPathView) viewDelegate).pathController.getSelectedNode());
                // The result is set before finish, so the caller receives it when this screen
                // closes.
                setResult(Activity.RESULT_OK, intent);
                exitWithAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closing by back never calls setResult, which callers see as a null Intent.
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
