/*
 * Collects a song-list name, checks it and creates the list through MusicCollectionManager. On
 * success a Placeholder event is posted so other screens can reload, and the screen closes with a
 * slide-out animation. On any failure a toast is shown and the screen stays open.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.model.Placeholder;
import com.pelnemex.airmorenew.update.MusicCollectionManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 新建歌单：输入名字保存后，音乐页和"加入歌单"页重新载入歌单
 */
public class CreateSongMenuActivity extends AppCompatActivity {
    private EditText nameInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CreateSongMenuActivity.class));
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_song_menu);
        nameInput = (EditText) findViewById(R.id.et_menu_name);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMenu();
            }
        });
    }

    /**
     * Checks run in order: empty after trimming, already existing, then creation failure, and each
     * one stops with its own toast. Because the name is trimmed, " Rock " and "Rock" both reach
     * hasCollection as "Rock".
     */
    private void saveMenu() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.songMenu_name_empty);
            return;
        }
        if (MusicCollectionManager.getInstance().hasCollection(name)) {
            ToastUtil.showToast(this, R.string.songMenu_name_existed);
            return;
        }
        if (!MusicCollectionManager.getInstance().createCollection(name)) {
            ToastUtil.showToast(this, R.string.songMenu_create_fail);
            return;
        }
        // Posted only after createCollection succeeds, so listeners never reload for a list that
        // was not made.
        EventBus.getDefault().post(new Placeholder(true));
        onBackPressed();
    }

    /**
     * Also used by the back icon and after a save, so every exit plays the same animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
