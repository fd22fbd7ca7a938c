package app.transfer.adapter;

import android.view.View;

import app.connect.manager.ConnectedDeviceManager;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;
import app.transfer.dialog.NormalDialog;

import com.airmore.R;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

/**
 * Confirms and then cancels the transfer at this row. The cancel runs on a background executor.
 */
class StopTransferClickListener implements View.OnClickListener {
    final TransferListAdapter adapter;
    final int position;

    StopTransferClickListener(final TransferListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 16: task is paused
        if (adapter.getItem(position).getDownStatue() != 16) {
            new NormalDialog(adapter.context, new DialogBean("", adapter.context.getString(R.string.dialog_stop_transfer_tips),
                    adapter.context.getString(R.string.stop_text),
                    adapter.context.getString(R.string.cancel),
                    false,
                    new StopTransferConfirmCallback(this))).show();
        }
    }

    static class StopTransferConfirmCallback implements NormalDialog.Callback {
        final StopTransferClickListener listener;
        final TaskInfo taskInfo;

        StopTransferConfirmCallback(final StopTransferClickListener listener) {
            this.listener = listener;
            // Captures the task when the dialog opens. Confirming then cancels that task even if
            // the row's position has changed since.
            this.taskInfo = listener.adapter.getItem(listener.position);
        }

        @Override
        public boolean shouldDismissOnConfirm() {
            // The executor does the work off the UI thread. Returning true closes the dialog
            // immediately.
            TaskExecutor.getInstance()
                    .execute(new StopTransferRunnable(this));
            return true;
        }

        @Override
        public void onCancel() {
        }


        static class StopTransferRunnable implements Runnable {
            final StopTransferConfirmCallback callback;

            StopTransferRunnable(final StopTransferConfirmCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                TaskInfo bean = callback.taskInfo;
                if (bean == null) {
                    return;
                }
                // 32: task is cancelled
                bean.setDownStatue(32);
                // The task is remembered as cancelled before it is deleted from the transfer list.
                PersistDataManager.getInstance().cancelledTaskIds.add(bean.getTaskId());
                ConnectedDeviceManager.getInstance().sendTransferProgress(bean);
                TransferInfoManager.getInstance()
                        .deleteTaskInfo(bean);
                NotifyManager.getInstance().notifyConnected();
                // The flag remains set only while downloads are still listed.
                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
                // The UI refresh is posted through the adapter's handler, not run on this worker
                // thread.
                callback.listener.adapter.handler.sendEmptyMessage(1);
            }
        }
    }
}
