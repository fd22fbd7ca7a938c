/*
 * Shows the values held by SettingsManager and writes changes back to it. The checkboxes and the
 * play-mode spinner save at once through their listeners, and the portrait moves to the next
 * built-in key on each tap. The two text fields are saved only in onPause, after which the
 * transfer side's self info and receive directory are refreshed. The screen joins ActivityStack in
 * onCreate and leaves it in onDestroy, and both the back key and the back icon close it with a
 * slide-out animation.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.airmore.R;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.transfer.function.jetty.server.TransferWebService;

import app.file.util.NumberUtil;
import app.transfer.manager.PersistDataManager;
import app.util2.UserHeadUtil;
import lib.common.app.stack.ActivityStack;

/**
 * 设置：显示并修改SettingsManager保存的各项设置
 */
public class SettingActivity extends AppCompatActivity {
    private SettingsManager settings;
    private ImageView portraitView;
    private EditText userNameEdit;
    private EditText savePathEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before the layout is built and removed in onDestroy, so the stack holds the screen
        // for its whole life.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = SettingsManager.getInstance();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        portraitView.setImageBitmap(UserHeadUtil.getCurrentHeadBitmap(this));
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在内置头像10~17之间切换
                String key = settings.getUserPortraitKey();
                // Keys that NumberUtil.isNumeric accepts with a value of 10 or more step through
                // 10 to 17 and wrap: key 10 gives (1 % 8) + 10 = 11, and key 17 gives (8 % 8) + 10
                // = 10. Any other key, including one below 10, restarts at 10.
                int next = NumberUtil.isNumeric(key) && Integer.parseInt(key) >= 10 ? (Integer.parseInt(key) - 9) % 8 + 10 : 10;
                settings.setUserPortraitKey(String.valueOf(next));
                // Reloaded only after the new key is stored, so the view follows the change.
                portraitView.setImageBitmap(UserHeadUtil.getCurrentHeadBitmap(SettingActivity.this));
            }
        });

        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        userNameEdit.setText(settings.getUserName());
        savePathEdit = (EditText) findViewById(R.id.et_save_path);
        savePathEdit.setText(settings.getSaveRootPath());

        bindToggle(R.id.cb_transfer_check, settings.isTransferNeedCheck());
        bindToggle(R.id.cb_keep_screen_on, settings.isKeepScreenOn());
        bindToggle(R.id.cb_auto_update, settings.isAutoCheckVersion());
        bindToggle(R.id.cb_hidden_files, settings.isDisplayHiddenFiles());
        bindToggle(R.id.cb_qr_voice, settings.isQrScanVoiceEnabled());

        Spinner playModeSpinner = (Spinner) findViewById(R.id.sp_play_mode);
        // The list position itself is stored as the play mode, so the spinner's entries must stay
        // in the same order as the mode values.
        playModeSpinner.setSelection(settings.getMusicPlayMode());
        playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.setMusicPlayMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets the initial state before adding the listener, so filling the screen writes nothing
     * back. The listener picks a setter by the checkbox id, and an id not named here toggles
     * without saving.
     */
    private void bindToggle(final int id, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (id == R.id.cb_transfer_check) {
                    settings.setTransferNeedCheck(isChecked);
                } else if (id == R.id.cb_keep_screen_on) {
                    settings.setKeepScreenOn(isChecked);
                } else if (id == R.id.cb_auto_update) {
                    settings.setAutoCheckVersion(isChecked);
                } else if (id == R.id.cb_hidden_files) {
                    settings.setDisplayHiddenFiles(isChecked);
                } else if (id == R.id.cb_qr_voice) {
                    settings.setQrScanVoiceEnabled(isChecked);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 文字设置在离开页面时保存
        String userName = userNameEdit.getText().toString().trim();
        // A blank name is skipped so the stored name is never cleared. The save path, by contrast,
        // is stored even when it is empty.
        if (!userName.isEmpty()) {
            settings.setUserName(userName);
            // 传输端的本机信息(雷达、连接时发给对方)随之更新，如UserInfoActivity
            PersistDataManager.getInstance().initSelfInfo();
        }
        settings.setSaveRootPath(savePathEdit.getText().toString().trim());
        // 传输端接收文件的目录随之更新
        TransferWebService.initSavePath();
    }

    /**
     * Shared by the back icon and the back key, so both close with the same slide-out animation.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
