/*
 * Binds one clipboard history entry to a list row: init looks up the swipe layout, text fields and
 * action icons, and bindData fills in the origin, the content and a time label. The first row is
 * labelled as the current clipboard when its content matches the text ClipboardHistory reads back.
 * Other rows show a timestamp, shortened for entries from today.
 */
package com.pelnemex.airmorenew.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmorenew.ui.widget.SwipeMenuLayout;
import com.pelnemex.common.date.DateFormatter;

import app.cache.ClipboardHistory;
import lib.app.mvp.view.BaseView;

public class ClipboardItemView extends BaseView {

    private Activity activity;

    public SwipeMenuLayout swipeLayout;
    public LinearLayout itemLayout;
    public TextView originNameView;
    public TextView timeView;
    public TextView contentView;
    public ImageView copyIcon;
    public ImageView shareIcon;
    public TextView uploadView;
    public TextView deleteView;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_clipboard;
    }

    @Override
    public void init() {
        super.init();

        activity = getActivity();
        swipeLayout = (SwipeMenuLayout) findView(R.id.sml_item_layout);
        itemLayout = (LinearLayout) findView(R.id.ll_item_layout);
        originNameView = (TextView) findView(R.id.tv_origin_name);
        timeView = (TextView) findView(R.id.tv_time);
        contentView = (TextView) findView(R.id.tv_content);
        copyIcon = (ImageView) findView(R.id.iv_copy);
        shareIcon = (ImageView) findView(R.id.iv_share);
        uploadView = (TextView) findView(R.id.tv_upload);
        deleteView = (TextView) findView(R.id.tv_delete);
    }

    /**
     * init must have run so that the views exist; the upload view is hidden for every bound row.
     */
    public void bindData(int position, ClipBoard board) {
        originNameView.setText(board.getOriginType());
        contentView.setText(board.getContent());
        uploadView.setVisibility(View.GONE);
        boolean isCurrent = false;
        // Only position 0 is compared with the clipboard, and a null clip text never matches.
        if (position == 0) {
            String clipText = ClipboardHistory.getInstance().readClipText();
            if (clipText != null && clipText.equals(board.getContent())) {
                timeView.setText(R.string.clipboard_today_curr);
                isCurrent = true;
            }
        }
        if (!isCurrent) {
            // Both strings share the yyyy/MM/dd format, so a timestamp from today starts with
            // today's date string.
            String time = DateFormatter.format(board.getTime(), "yyyy/MM/dd HH:mm:ss");
            String today = DateFormatter.format(System.currentTimeMillis(), "yyyy/MM/dd");
            if (time.startsWith(today)) {
                // Removing the date leaves the time with its leading space, e.g. " 14:05:09",
                // which fills the clipboard_today string; older entries show the full date and
                // time.
                time = time.replace(today, "");
                time = activity.getString(R.string.clipboard_today, time);
                timeView.setText(time);
            } else {
                timeView.setText(time);
            }
        }
    }

}
