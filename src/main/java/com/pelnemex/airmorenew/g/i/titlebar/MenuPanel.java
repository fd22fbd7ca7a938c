/*
 * Fills the slide menu's user-name label from SettingsManager and makes its feedback and about
 * rows open their activities. setupMenu must run first: it looks up the label and binds the rows,
 * and refresh dereferences the label it stored.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.activity.AboutActivity;
import com.pelnemex.airmorenew.ui.activity.FeedbackActivity;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.update.SettingsManager;

/**
 * Content of the home screen's slide menu: the user's name, feedback and about.
 */
public class MenuPanel {

    private final HomeActivity activity;
    private final View root;
    private TextView userNameView;

    public MenuPanel(HomeActivity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    public void setupMenu() {
        userNameView = (TextView) root.findViewById(R.id.tv_menu_user);
        root.findViewById(R.id.rl_menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FeedbackActivity.class);
            }
        });
        root.findViewById(R.id.rl_menu_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AboutActivity.class);
            }
        });
        refresh();
    }

    /**
     * Rereads the name from SettingsManager on every call; calling it before setupMenu throws
     * because userNameView is still null.
     */
    public void refresh() {
        userNameView.setText(SettingsManager.getInstance().getUserName());
    }

    /**
     * Closes the slide menu before starting the target, so the menu does not stay open behind the
     * new screen.
     */
    private void openActivity(Class<?> target) {
        activity.closeSlideMenu();
        activity.startActivity(new Intent(activity, target));
    }
}
