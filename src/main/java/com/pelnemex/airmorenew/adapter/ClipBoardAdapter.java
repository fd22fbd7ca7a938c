/*
 * Shows ClipBoard entries in ClipboardItemView rows and wires up the taps on each row. Tapping the
 * row previews it, and the copy icon writes the text into ClipboardHistory and shows a toast. The
 * share icon opens a system share chooser, and the swipe-revealed upload and delete views call
 * back and then close the swipe. Preview, edit and delete go only to the ClipBoardActionListener
 * set with setActionListener, and do nothing while none is set. Copy and share work on their own
 * through the Activity given to the constructor.
 */
package com.pelnemex.airmorenew.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmorenew.activity.ClipboardItemView;
import com.pelnemex.airmorenew.helper.ToastUtil;
import app.cache.ClipboardHistory;

import java.util.List;

public class ClipBoardAdapter extends BaseDataAdapter<ClipBoard, ClipboardItemView> {

    private ClipBoardActionListener actionListener;
    private Activity activity;

    public ClipBoardAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Class<ClipboardItemView> getPresenterClass() {
        return ClipboardItemView.class;
    }

    @Override
    protected void onPrepareItem(final int position, final ClipboardItemView view) {
        super.onPrepareItem(position, view);

        view.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewItem(position, view);
            }
        });

        view.copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyItem(position, view);
            }
        });

        view.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(position, view);
            }
        });

        view.uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editItem(position, view);
                view.swipeLayout.close();
            }
        });

        view.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position, view);
                view.swipeLayout.close();
            }
        });
    }

    @Override
    protected void bindItem(final int position, final ClipboardItemView view) {
        view.bindData(position, (ClipBoard) getItem(position));
    }

    public void previewItem(final int position, final ClipboardItemView view) {

        ClipBoard clipBoard = (ClipBoard) getItem(position);
        if (actionListener != null) {
            actionListener.onItemClick(position, clipBoard);
        }
    }

    private void copyItem(final int position, final ClipboardItemView view) {
        ClipBoard clipBoard = (ClipBoard) getItem(position);
        // The text goes to ClipboardHistory under the fixed label LABEL_LOCAL rather than to the
        // listener, so copying works even with no listener set.
        ClipboardHistory.getInstance().writeClipboard("LABEL_LOCAL", clipBoard.getContent());
        ToastUtil.showToast(activity, R.string.clipboard_copy_success);
    }

    private void shareItem(final int position, final ClipboardItemView view) {

        ClipBoard clipBoard = (ClipBoard) getItem(position);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.about_share));
        intent.putExtra(Intent.EXTRA_TEXT, clipBoard.getContent());
        // The new-task flag is set on the send intent, while startActivity launches the chooser
        // that createChooser wraps around it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    private void editItem(final int position, final ClipboardItemView view) {
        if (actionListener != null) {
            ClipBoard clipBoard = (ClipBoard) getItem(position);
            actionListener.onEditClick(position, clipBoard);
        }
    }

    private void deleteItem(final int position, final ClipboardItemView view) {
        if (actionListener != null) {
            ClipBoard clipBoard = (ClipBoard) getItem(position);
            actionListener.onDeleteClick(position, clipBoard);
        }
    }

    public void clearItems() {
        getItems().clear();
    }

    public void removeItem(int position) {
        List<ClipBoard> items = getItems();

        // Out-of-range positions, including negative ones, are ignored instead of throwing; for a
        // three-item list only 0 to 2 remove anything.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public void setActionListener(ClipBoardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each callback receives both the tapped position and the entry read at tap time, so a handler
     * can drop the entry by index with removeItem.
     */
    public interface ClipBoardActionListener {

        void onEditClick(int position, ClipBoard clipBoard);

        void onItemClick(int position, ClipBoard clipBoard);

        void onDeleteClick(int position, ClipBoard clipBoard);
    }

}
