/*
 * Handles a stop tap on a transfer row. Unless the task is paused, a confirmation dialog opens,
 * and confirming runs the stop on TaskExecutor. The background step marks the task cancelled,
 * records its id, reports it to the connected device and deletes its record. It then refreshes
 * notifications and finally sends message 1 to the adapter's handler.
 */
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

class StopTaskClickListener implements View.OnClickListener {
    final TransferListAdapter adapter;
    final int position;

    StopTaskClickListener(final TransferListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        TaskInfo taskInfo = adapter.getItem(position);
        if (taskInfo == null) {
            // Nothing happens when the adapter has no task at this position.
            return;
        }
        // 16: task is paused
        if (taskInfo.getDownStatue() != 16) {
            new NormalDialog(adapter.context, new DialogBean("", adapter.context.getString(R.string.dialog_stop_transfer_tips),
                    adapter.context.getString(R.string.stop_text),
                    adapter.context.getString(R.string.cancel),
                    false,
                    new StopTaskConfirmCallback(this))).show();
        }
    }

    static class StopTaskConfirmCallback implements NormalDialog.Callback {
        final StopTaskClickListener listener;
        final TaskInfo taskInfo;

        StopTaskConfirmCallback(final StopTaskClickListener listener) {
            this.listener = listener;
            // The task is captured when the dialog opens, so the runnable acts on that task even
            // if row positions shift before the user confirms.
            this.taskInfo = listener.adapter.getItem(listener.position);
        }

        @Override
        public boolean shouldDismissOnConfirm() {
            TaskExecutor.getInstance()
                    .execute(new StopTaskRunnable(this));
            // Returning true closes the dialog at once, while the stop itself runs later on the
            // executor.
            return true;
        }

        @Override
        public void onCancel() {
        }


        static class StopTaskRunnable implements Runnable {
            final StopTaskConfirmCallback callback;

            StopTaskRunnable(final StopTaskConfirmCallback callback) {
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
                // The status is set before the progress report so the device receives the
                // cancelled state, and the record is deleted only after that report.
                PersistDataManager.getInstance().cancelledTaskIds.add(bean.getTaskId());
                ConnectedDeviceManager.getInstance().sendTransferProgress(bean);
                TransferInfoManager.getInstance()
                        .deleteTaskInfo(bean);
                NotifyManager.getInstance().notifyConnected();
                // The flag is true while any task remains in the downing list; for example, it is
                // false after the last one is deleted.
                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
                callback.listener.adapter.handler.sendEmptyMessage(1);
            }
        }
    }
}
