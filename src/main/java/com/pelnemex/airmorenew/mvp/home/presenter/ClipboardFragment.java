/*
 * Shows the clipboard history from ClipboardHistory in a list and keeps the list, the empty hint
 * and the host's right header button in step with it. Rows can be opened, edited or deleted
 * through the adapter's action listener. History changes reported by ClipboardHistory become
 * message 1 on the fragment handler, and message 57 asks to clear everything. The listener
 * registered in onPresenterCreated is removed again in onDestroy.
 */
package com.pelnemex.airmorenew.mvp.home.presenter;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.airmore.R;
import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmore.function.clipboard.ClipBoardListener;
import com.pelnemex.airmorenew.adapter.ClipBoardAdapter;
import com.pelnemex.airmorenew.dialog2.ConfirmDialog;
import com.pelnemex.airmorenew.ui.activity.ClipBoardActivity;
import com.pelnemex.airmorenew.ui.activity.ClipBoardDetailActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import app.cache.ClipboardHistory;
import lib.app.mvp.view.BaseView;

/**
 * 剪贴板历史列表：复制、分享、编辑、删除、查看详情，标题栏右侧清空
 */
public class ClipboardFragment extends PresenterFragment<ClipboardFragment.ClipboardListView> {

    /**
     * View half of this fragment: it binds the list and the empty hint from fragment_clipboard and
     * attaches a new ClipBoardAdapter to the list.
     */
    public static class ClipboardListView extends BaseView {
        public ListView listView;
        public View emptyView;
        public ClipBoardAdapter adapter;

        @Override
        public int getLayoutId() {
            return R.layout.fragment_clipboard;
        }

        @Override
        public void bindViews() {
            super.bindViews();
            listView = findView(R.id.lv_list);
            emptyView = findView(R.id.rl_empty_hint);
            adapter = new ClipBoardAdapter(getActivity());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Posts message 1 instead of refreshing directly, so the reload runs inside handleMessage2 on
     * the fragment's handler.
     */
    private ClipBoardListener clipListener = new ClipBoardListener() {
        @Override
        public void onClipBoardReceived(ClipBoard clipboard) {
            handler.sendEmptyMessage(1);
        }
    };

    public static ClipboardFragment newInstance() {
        return new ClipboardFragment();
    }

    @Override
    protected Class<ClipboardListView> getPresenterClass() {
        return ClipboardListView.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.adapter.setActionListener(new ClipBoardAdapter.ClipBoardActionListener() {
            @Override
            public void onEditClick(int position, ClipBoard clipBoard) {
                ClipBoardDetailActivity.launch(getActivity(), clipBoard, false);
            }

            @Override
            public void onItemClick(int position, ClipBoard clipBoard) {
                ClipBoardDetailActivity.launch(getActivity(), clipBoard, false);
            }

            // Removes the entry from the stored history and from the adapter by position, then
            // redraws without reloading the whole history.
            @Override
            public void onDeleteClick(int position, ClipBoard clipBoard) {
                ClipboardHistory.getInstance().removeFromHistory(clipBoard);
                presenter.adapter.removeItem(position);
                showItems();
            }
        });
        ClipboardHistory.getInstance().setListener(clipListener);
        refresh();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!hasPresenter()) {
            return;
        }
        if (msg.what == 1) {
            refresh();
        } else if (msg.what == 57) {
            confirmClear();
        }
    }

    /**
     * Rebuilds the adapter from scratch, so it mirrors the full history rather than merging it
     * with old rows.
     */
    private void refresh() {
        presenter.adapter.clearItems();
        presenter.adapter.addItems(ClipboardHistory.getInstance().getHistory());
        showItems();
    }

    /**
     * The cast requires the host to be a ClipBoardActivity. With zero items the hint becomes
     * VISIBLE and the header's right button is hidden; with any items it is the reverse.
     */
    private void showItems() {
        presenter.adapter.notifyDataSetChanged();
        boolean empty = presenter.adapter.getCount() == 0;
        presenter.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        ((ClipBoardActivity) getActivity()).getHeader().setRightVisible(!empty);
    }

    private void confirmClear() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.clipboard_clear_hint);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardHistory.getInstance().clearHistory();
                // The dialog may be confirmed after the view is gone, so the list is refreshed
                // only while a presenter exists; the history is cleared either way.
                if (hasPresenter()) {
                    refresh();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        ClipboardHistory.getInstance().setListener(null);
        super.onDestroy();
    }
}
