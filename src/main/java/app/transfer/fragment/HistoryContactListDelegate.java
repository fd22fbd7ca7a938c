/*
 * Shows the contacts whose ids come in the intent extra "contactIds" in a list with sticky headers
 * and an alphabet side bar. initWidget wires the views, then loads the contacts on TaskExecutor
 * and posts back to a main-looper handler after 50 ms. That posted task fills the adapter, builds
 * the side-bar letters, sets the title count and hides the loading view. Selection is kept in
 * AllDataManager's shared list: select-all toggles every adapter item in or out, and send calls
 * SendFileManager.sendFiles on a new thread only when exactly one device is connected.
 */
package app.transfer.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.app.mvp.view.BaseView;
import app.util2.UnitFormat;
import app.cache.ListenerRegistry;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfoWrapper;
import app.contact.util.ContactComparator;
import app.transfer.SendFileManager;
import app.transfer.adapter.grid.ContactGridAdapter;
import app.transfer.data.ContactBiz;
import app.transfer.fragment.listener.SelectionListener;
import app.transfer.fragment.listener.ViewClickListener;
import app.transfer.fragment.sendbar.SendBarDelegate;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.widget.SideBar;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.db.bean.ContactInfo;
import com.pelnemex.airmorenew.update.AllDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryContactListDelegate extends BaseView {
    /**
     * Written on the worker thread by loadContacts and read later on the main thread inside the
     * posted task.
     */
    private List<ContactInfo> contacts;
    private StickyListHeadersListView listView;
    private ContactGridAdapter contactAdapter;
    private SideBar sideBar;
    private RelativeLayout loadingLayout;
    private TextView titleView;
    public SendBarDelegate sendBar;
    private String logTag = "HistoryContListDlg";

    /**
     * Distinct contact letters in adapter order, rebuilt by refreshLetters and handed to the side
     * bar.
     */
    private ArrayList<String> letters = new ArrayList<String>();
    private TextView selectAllView;

    /**
     * Runs on the TaskExecutor thread. A missing or empty extra gives an empty list; otherwise
     * ContactBiz looks the ids up. A null result stays null, and the posted UI task then skips the
     * list update.
     */
    private void loadContacts() {
        String contactIds = getActivity().getIntent().getStringExtra("contactIds");
        Logger.debug(logTag, "收到联系人的ids:" + contactIds);
        if (TextUtils.isEmpty(contactIds) || "".equals(contactIds)) {
            contacts = new ArrayList<ContactInfo>();
        } else {
            contacts = ContactBiz.getInstance().findContactsByIds(contactIds, 200);
        }

        // Sorting with ContactComparator before the adapter is filled fixes the order the letter
        // list follows.
        if (contacts != null && contacts.size() > 0) {
            ContactComparator comparator = new ContactComparator();
            Collections.sort(contacts, comparator);
        }
    }

    private void onSendFinished() {
        resetSelection();
    }

    /**
     * Posts the work to the main-looper handler with a 10 ms delay, so it can be called from any
     * thread. It clears the shared selection, redraws the list and resets the label, but leaves
     * the send bar as it is.
     */
    public void resetSelection() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AllDataManager.getInstance().clearAllSelection();
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }

                selectAllView.setText(R.string.home_all);
            }
        }, 10);
    }

    public TextView getSelectAllView() {
        if (selectAllView == null) {
            selectAllView = (TextView) findView(R.id.tv_allSelect);
        }
        return selectAllView;
    }

    public void setSendBarVisible(boolean visible) {
        sendBar.setVisible(visible, true);
    }

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread; handleMessage
     * adds nothing of its own.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Collects each contact's letter once, in the order the adapter holds them, and sizes the side
     * bar to match. It reads contactAdapter, so the adapter must be filled first.
     */
    public void refreshLetters() {
        letters.clear();
        for (ContactInfo contactInfo : contactAdapter.getItems()) {
            if (!letters.contains(contactInfo.getLetter())) {
                letters.add(contactInfo.getLetter());
            }
        }

        sideBar.setList(letters);

        if (letters.size() > 0) {
            sideBar.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) sideBar.getLayoutParams();

            // Below 20 letters the bar is 16 dp per letter, so 5 letters give 80 dp. From 20
            // letters on it stays at 320 dp, which equals 20 × 16, so 26 letters still give 320
            // dp.
            if (letters.size() < 20) {
                layoutParams.height = UnitFormat.dpToPx(getActivity(), 16) * letters.size();
            } else {
                layoutParams.height = UnitFormat.dpToPx(getActivity(), 320);
            }

            sideBar.setLayoutParams(layoutParams);
        } else {
            // With no letters the side bar is hidden, but it still takes up its layout space.
            sideBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initWidget() {
        ImageView backImageView = (ImageView)findView(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(categoryListener != null){
                    categoryListener.onChanged(v);
                }
            }
        });

        sendBar = new SendBarDelegate(findView(R.id.layout_send));
        sendBar.setClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_cancelSendFile:
                        resetSelection();
                        break;
                    case R.id.tv_sendFile:
                        // Sends only when exactly one device is connected, targeting that device's
                        // uniqueId; with zero or several devices the tap does nothing.
                        if (ConnectedDeviceManager.getInstance().getDeviceCount() == 1) {
                            final List<String> ids = new ArrayList<>();
                            ids.add(((ConnectInfoWrapper) ConnectedDeviceManager.getInstance().getDevices().get(0)).uniqueId);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SendFileManager.getInstance().sendFiles(ids);
                                }
                            }).start();

                            // The selection reset is queued with its 10 ms delay after the send
                            // thread has been started.
                            onSendFinished();
                        }
                        break;
                }
            }
        });

        loadingLayout = (RelativeLayout) findView(R.id.loading_layout);
        // Stays visible until the posted refresh task hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        titleView = (TextView) findView(R.id.tv_title);
        titleView.setText(R.string.file_list);

        listView = (StickyListHeadersListView) findView(R.id.list);

        contactAdapter = new ContactGridAdapter(getActivity());
        // Only the all and not-all events change the label; none-selected and changed are ignored
        // here.
        contactAdapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onNoneSelected() {
            }

            @Override
            public void onNotAllSelected() {
                selectAllView.setText(R.string.home_all);
            }

            @Override
            public void onAllSelected() {
                selectAllView.setText(R.string.cancel);
            }

            @Override
            public void onSelectionChanged() {
            }
        });

        // The footer is added as not selectable, so taps on it are not item clicks.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.footview, null);
        listView.addFooterView(footView, null, false);

        sideBar = (SideBar) findView(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter's first character to a list position. -1 means no
                // contact falls under that letter, and the list stays where it is.
                int letterPosition = contactAdapter.getPositionForLetter(s.charAt(0));
                if (letterPosition != -1) {
                    listView.setSelection(letterPosition);
                }
            }
        });

        selectAllView = (TextView) findView(R.id.tv_allSelect);
        selectAllView.setVisibility(View.INVISIBLE);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the selection is cleared. With no contacts, containsAll on an empty
                // list is true, so the tap only clears the selection and keeps the select-all
                // label.
                boolean containsAll = AllDataManager.getInstance().getSelectedFiles().containsAll(contactAdapter.getItems());
                AllDataManager.getInstance().clearAllSelection();

                if (containsAll) {
                    selectAllView.setText(R.string.home_all);
                } else {
                    AllDataManager.getInstance().selectionCount = 11;
                    AllDataManager.getInstance().getSelectedFiles().addAll(contactAdapter.getItems());

                    selectAllView.setText(R.string.cancel);
                }

                contactAdapter.notifyDataSetChanged();
            }
        });

        //在后台线程加载联系人，再回到主线程刷新列表
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking lookup and sort happen here, off the main thread.
                loadContacts();

                // The UI update is posted 50 ms later onto the main looper, because views may only
                // be touched there.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //刷新adapter
                        if (contacts != null) {
                            // Items are added before refreshLetters, which builds the letters from
                            // the adapter's contents, and before the adapter is attached to the
                            // list.
                            contactAdapter.addItems(contacts);

                            refreshLetters();

                            listView.setAdapter(contactAdapter);

                            titleView.setText(getActivity().getString(R.string.file_list) + "(" + contacts.size() + ")");
                        }

                        // The select-all label is shown only while ListenerRegistry reports no
                        // connection.
                        if (ListenerRegistry.getInstance().isConnected()) {
                            selectAllView.setVisibility(View.INVISIBLE);
                        } else {
                            selectAllView.setVisibility(View.VISIBLE);
                        }

                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 50);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_contact_list;
    }
}
