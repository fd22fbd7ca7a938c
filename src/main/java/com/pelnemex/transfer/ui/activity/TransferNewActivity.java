/*
 * Shows the transfer history list with an empty-state view and a disconnect button, and closes
 * itself when a link is added or closed. onPresenterReady wires the fragment: it clears cached
 * images keyed by each connected device's remark, installs the back and item-click handlers and
 * attaches a TransferListAdapter. Link events stay registered for the activity's whole life, while
 * text and connection events are registered only between onResume and onPause. Connection events
 * and link-open events both refresh the adapter and the empty view on the main looper.
 */
package com.pelnemex.transfer.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import common.base.event.callback.CategoryListener;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.connect.model.ConnectInfoWrapper;
import app.transfer.adapter.TransferListAdapter;
import app.transfer.fragment.TransferListFragment;
import app.transfer.manager.NotifyManager;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class TransferNewActivity extends PresenterActivity<TransferListFragment> {

    private TransferListAdapter adapter;

    /**
     * The fragment reports -199 for its back control, which closes the screen with the slide-out
     * animation; any other position is only logged.
     */
    private CategoryListener<Integer> backListener = new CategoryListener<Integer>(){
        @Override
        public void onChanged(Integer position) {
            if (position == -199){
                finishWithAnimation();
            }else {
                Log.d("TransferActivity","onclick");
            }
        }
    };


    /**
     * Each callback is posted to mainHandler on the main looper with a 10 ms delay before it
     * touches the UI or finishes. Adding or closing a link ends this screen, while opening one
     * shows the disconnect button and refreshes the list.
     */
    private NotifyManager.LinkListener transferListener = new NotifyManager.LinkListener() {

        @Override
        public void onLinkAdded(final ConnectInfo info) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },10);
        }

        @Override
        public void onLinkOpened(final ConnectInfo info, final boolean b) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != presenter && ((TransferListFragment)presenter).disconnectButton!= null) {
                        ((TransferListFragment)presenter).disconnectButton.setVisibility(View.VISIBLE);
                    }
                    refreshEmptyState();
                }
            },10);
        }

        @Override
        public void onLinkClosed(final ConnectInfo info, final int a) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },10);
        }

        @Override
        public void onLinkBusyChanged(boolean isBusy) {

        }
    };

    private void finishWithAnimation(){
        finish();
        overridePendingTransition(R.anim.no_change,R.anim.translate_right_out);
    }

    /**
     * The empty view follows TransferInfoManager's list size: zero shows it, and any other size
     * hides it.
     */
    private void refreshEmptyState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (TransferInfoManager.getInstance().getList().size() == 0){
            ((TransferListFragment) presenter).emptyView.setVisibility(View.VISIBLE);
        } else {
            ((TransferListFragment) presenter).emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * 注册监听
     */
    private void registerListeners() {
        NotifyManager.getInstance().addTextListener(userHeadListener);
        NotifyManager.getInstance().addConnectionListener(eventListener);
    }

    /**
     * 移除监听
     */
    private void unregisterListeners() {
        NotifyManager.getInstance().removeTextListener(userHeadListener);
        NotifyManager.getInstance().removeConnectionListener(eventListener);
    }

    private NotifyManager.TextListener userHeadListener = new NotifyManager.TextListener() {
        @Override
        public void onText(String text) {
            Log.d("TransferActivity","onEventMainThread UserHeadDownLoadEvent");
        }
    };

    private NotifyManager.ConnectionListener eventListener = new NotifyManager.ConnectionListener() {
        @Override
        public void onConnected() {
            Log.d("TransferActivity","onEventMainThread");
            // Connect and disconnect both send code 16, so either event triggers a full list and
            // empty-view refresh.
            mainHandler.sendEmptyMessage(16);
        }

        @Override
        public void onDisconnected() {
            mainHandler.sendEmptyMessage(16);
        }
    };

    Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Message 16 repeats refreshEmptyState's work on the main thread.
            if (msg.what == 16){
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if(TransferInfoManager.getInstance().getList().size()==0){
                    ((TransferListFragment) presenter).emptyView.setVisibility(View.VISIBLE);
                }else {
                    ((TransferListFragment) presenter).emptyView.setVisibility(View.GONE);
                }
            }
        };
    };


    @Override
    protected void onPresenterReady() {
        ThumbnailManager.getInstance(); // sets up Universal-Image-Loader for the thumbnails and portraits
        NotifyManager.getInstance().addLinkListener(transferListener);

        // Removes each connected device's image from the memory cache, using its remark as the
        // key, so the next load of that key bypasses the memory cache.
        List<ConnectInfoWrapper> list = ConnectedDeviceManager.getInstance().getDevices();
        for (ConnectInfoWrapper wrapper : list) {
            MemoryCacheUtils.removeFromCache(wrapper.remark, ImageLoader.getInstance().getMemoryCache());
        }
        ((TransferListFragment) presenter).setClickListener(backListener);
        ((TransferListFragment) presenter).historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(adapter != null){
                    TaskInfo taskInfo = adapter.getItem(position);
                    // Only items whose download status is 16 respond to taps. Items of file type
                    // 11 open the contact history with their contact ids; all others open the
                    // detail screen with their type and id.
                    if (taskInfo.getDownStatue() != 16)
                        return;
                    if (taskInfo.getFileType() != 11){
                        Intent intent = new Intent(TransferNewActivity.this, DetailTaskActivity.class);
                        intent.putExtra("FileType", taskInfo.getFileType());
                        intent.putExtra("ID", taskInfo.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_right_in, R.anim.no_change); // 由右往左滑入
                    } else {
                        Intent intent = new Intent(TransferNewActivity.this, HistoryContactActivity.class);
                        intent.putExtra("contactIds", taskInfo.getContactIds());
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_right_in, R.anim.no_change); // 由右往左滑入
                    }
                    Log.i("TransferActivity", "result:" + position + "item:" +
                            adapter.getItem(position).toString());
                }
            }
        });

        // The adapter is created after the click listener is set; the listener checks the adapter
        // for null, so taps before this line are ignored.
        adapter = new TransferListAdapter(this);
        ((TransferListFragment) presenter).setHistoryAdapter(adapter);
        if(TransferInfoManager.getInstance().getList().size()==0){
            ((TransferListFragment) presenter).emptyView.setVisibility(View.VISIBLE);
        }else {
            ((TransferListFragment) presenter).emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Class<TransferListFragment> getPresenterClass() {
        return TransferListFragment.class;
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The link listener is removed here, matching its addition in onPresenterReady rather than
        // in onResume.
        NotifyManager.getInstance().removeLinkListener(transferListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListeners();
        // Events are not received while the activity is paused, so the list is refreshed on each
        // resume. The disconnect button is shown only while at least one device is connected and
        // is made invisible otherwise.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if (presenter != null && ((TransferListFragment)presenter).disconnectButton != null) {
            if (ConnectedDeviceManager.getInstance().getDevices().size() > 0) {
                ((TransferListFragment)presenter).disconnectButton.setVisibility(View.VISIBLE);
            } else {
                ((TransferListFragment) presenter).disconnectButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
