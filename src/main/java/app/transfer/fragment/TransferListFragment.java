/*
 * Drives the transfer history screen: a title bar with a back button, a list with section headers,
 * an empty-state view and a disconnect button. The list's adapter arrives later through
 * setHistoryAdapter. Disconnect asks for confirmation, and the warning text depends on whether a
 * download is still running. On confirm it raises the shared selection flag, disconnects every
 * device on a background thread and finishes the activity. Back reports a fixed code to
 * categoryListener.
 */
package app.transfer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.connect.manager.ConnectedDeviceManager;
import app.transfer.adapter.TransferListAdapter;
import app.transfer.dialog.NormalDialog;
import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransferListFragment extends BaseActivity {

    public TextView disconnectButton;
    public StickyListHeadersListView historyList;
    private ImageView backIcon;
    public RelativeLayout emptyView;

    @Override
    public void initViews() {
        super.initViews();
        RelativeLayout safeRightLayout = findView(R.id.rl_right);
        safeRightLayout.setVisibility(View.GONE);
        TextView title = findView(R.id.tv_title);
        title.setText(R.string.transfer_title);
        RelativeLayout loadingLayout = findView(R.id.rl_loading);
        emptyView = findView(R.id.rl_empty);
        historyList = findView(R.id.lv_history);
        // Section headers scroll away with their rows instead of staying pinned at the top.
        historyList.setAreHeadersSticky(false);
        backIcon = findView(R.id.iv_back);
        disconnectButton = findView(R.id.tv_disconnect);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connected devices the tap is ignored and no dialog appears.
                if (ConnectedDeviceManager.getInstance().getDevices().size() <= 0) {
                    return;
                }
                NormalDialog.Callback callback = new NormalDialog.Callback() {
                    @Override
                    public boolean shouldDismissOnConfirm() {
                        AllDataManager.getInstance().selectionActive = true;
                        // disconnectAll runs on TaskExecutor, off the UI thread. finish() is
                        // called right away without waiting for it, so the screen can close while
                        // devices are still disconnecting.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                ConnectedDeviceManager.getInstance().disconnectAll();
                            }
                        });
                        getActivity().finish();
                        // Returning true lets the dialog dismiss itself after the confirm button.
                        return true;
                    }
                    @Override
                    public void onCancel() {

                    }
                };
                NormalDialog normalDialog;
                // A non-null downloading task selects the warning about an active transfer. Both
                // dialogs share the empty title, the same button labels and the same callback.
                if (TransferInfoManager.getInstance().getDowningTask() != null) {
                    normalDialog = new NormalDialog(getActivity(), new DialogBean("", getActivity().getString(R.string.dialog_disconnect_transfer_tips), getActivity().getString(R.string.disconnect_text), getActivity().getString(R.string.cancel), false, callback));

                } else {
                    normalDialog = new NormalDialog(getActivity(), new DialogBean("", getActivity().getString(R.string.dialog_disconnect_tips), getActivity().getString(R.string.disconnect_text), getActivity().getString(R.string.cancel), false, callback));
                }
                normalDialog.show();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value -199 goes to the listener unchanged and the listener decides what it
                // means. categoryListener is inherited and must be set before back is tapped,
                // because it is not checked for null here.
                categoryListener.onChanged(-199);
            }
        });
    }

    /**
     * historyList is bound in initViews, so this must be called after initViews.
     */
    public void setHistoryAdapter(TransferListAdapter transferListAdapter) {
        historyList.setAdapter(transferListAdapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_list;
    }
}
