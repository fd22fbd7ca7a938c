/*
 * Shows a screen for editing the hotspot name and password. When the presenter is ready, it loads
 * the saved values from HotspotConfig into the inputs and then binds the listeners. Save checks
 * both fields, writes them back through HotspotConfig and closes the screen with a slide-out
 * animation. The activity is in ActivityStack from creation until destruction.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.HotspotConfig;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * Views such as the inputs and title bar are reached through presenter, whose type is fixed by
 * getPresenterClass.
 */
public class ApSetActivity extends PresenterActivity<com.pelnemex.airmorenew.activity.ApSetActivity> {
    /**
     * Back, the title icon and a successful save all close through here, so they share one exit
     * animation.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private void bindListeners() {
        presenter.titleBar.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        presenter.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before checking and saving, so "  home  " is stored as
                // "home".
                String newName = presenter.apNameInput.getText().toString().trim();
                String newPwd = presenter.apPwdInput.getText().toString().trim();

                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.person_ap_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The trimmed name may be up to 16 characters; a 17-character name shows a toast
                // and nothing is saved.
                if (newName.length() > 16) {
                    Toast.makeText(getApplicationContext(), getString(R.string.person_ap_name_length), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same message covers an empty password and one shorter than 8 characters
                // after trimming.
                if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8) {
                    Toast.makeText(getApplicationContext(), getString(R.string.person_ap_pwd_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                HotspotConfig.getInstance().saveApInfo(newName, newPwd);
                exitPage();
            }
        });

        presenter.apNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher sets the button from its own field only, so the field edited last
                // decides the state; the click handler still re-checks both fields.
                if (presenter.apNameInput.getText().toString().trim().length() == 0) {
                    presenter.saveButton.setEnabled(false);
                } else {
                    presenter.saveButton.setEnabled(true);
                }
            }
        });

        presenter.apPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length here is untrimmed, so "1234567 " enables the button but fails the trimmed
                // check on save.
                if (presenter.apPwdInput.getText().length() < 8) {
                    presenter.saveButton.setEnabled(false);
                } else {
                    presenter.saveButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        // Index 0 holds the name and index 1 the password.
        String[] hotspotFeature = HotspotConfig.getInstance().getApInfo();
        presenter.apNameInput.setText(hotspotFeature[0]);
        // Puts the cursor at the end of the loaded name.
        presenter.apNameInput.setSelection(presenter.apNameInput.length());
        presenter.apPwdInput.setText(hotspotFeature[1]);
        // The watchers are added after the text is set, so loading the values does not change the
        // button state.
        bindListeners();
    }

    @Override
    protected Class<com.pelnemex.airmorenew.activity.ApSetActivity> getPresenterClass() {
        return com.pelnemex.airmorenew.activity.ApSetActivity.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish again here applies the slide-out transition to the back press.
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed before super.onDestroy.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
