/*
 * Popup offering name, size and time sorting for a BaseDataAdapter's rows. onCreatePopupView
 * inflates the layout and keeps the three option views. setUiBeforShow then highlights the current
 * code and wires the clicks. Each click sorts the items with a comparator picked by the first
 * item's class (AppInfo, FileModel or other), refreshes the adapter, reports 1, 2 or 0 to the
 * SortCallback and dismisses.
 */
package com.pelnemex.airmorenew.popup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.packages.AppInfo;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.sort.SizeComparator;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.sort.DirFirstDateComparator;
import com.pelnemex.airmorenew.sort.DirFirstNameComparator;
import com.pelnemex.airmorenew.sort.DirFirstSizeComparator;
import com.pelnemex.airmorenew.sort.FileSizeComparator;
import com.pelnemex.airmorenew.sort.TitleComparator;
import com.pelnemex.airmorenew.sort.PathTimeComparator;
import com.pelnemex.airmorenew.sort.FileNameComparator;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.flyco.dialog.widget.popup.base.BasePopup;
import com.melvovan.odbc.model.FileModel;

import java.util.Collections;

public class SortListPop extends BasePopup<SortListPop> {
    /**
     * Current sort code: 1 name, 2 size, 0 time; any other value changes no highlight.
     */
    private int sortType;
    private BaseDataAdapter adapter;
    private SortCallback sortCallback;
    private TextView tvSortName;
    private TextView tvSortTime;
    private TextView tvSortSize;

    /**
     * type is only stored here, since highlighting needs the views; callback may be null, in which
     * case clicks still sort but report nothing.
     */
    public SortListPop(Context context, BaseDataAdapter adapter, final int type, SortCallback callback) {
        super(context);
        Log.d("TTTEST", "SortListPop type:" + type);
        sortType = type;
        this.adapter = adapter;
        this.sortCallback = callback;
        setCanceledOnTouchOutside(true);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        // the views exist once the popup has been shown (setUiBeforShow applies the type then)
        if (tvSortName == null) return;
        // Each known code selects exactly one option and clears the other two, so switching codes
        // moves the highlight.
        if (sortType == 1){
            tvSortName.setSelected(true);
            tvSortSize.setSelected(false);
            tvSortTime.setSelected(false);
        }else if (sortType == 2){
            tvSortSize.setSelected(true);
            tvSortTime.setSelected(false);
            tvSortName.setSelected(false);
        } else if (sortType == 0) {
            tvSortTime.setSelected(true);
            tvSortName.setSelected(false);
            tvSortSize.setSelected(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreatePopupView() {
        View view = View.inflate(mContext, R.layout.popup_sort, null);
        tvSortName = ButterKnife.findById(view, R.id.tv_sort_name);
        tvSortTime = ButterKnife.findById(view, R.id.tv_sort_time);
        tvSortSize = ButterKnife.findById(view, R.id.tv_sort_size);
        Log.d("TTTEST", "SortListPop type2:" + sortType);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Applies the stored code now that the views exist, since a setSortType call made earlier
        // returned before touching them.
        setSortType(sortType);
        tvSortName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists of zero or one item are not sorted, yet the callback still fires and the
                // popup closes. The comparator is chosen from item 0 alone, so every item is
                // expected to share its class.
                if (adapter.getCount() > 1) {
                    Object obj = adapter.getItem(0);
                    if (obj instanceof AppInfo) {
                        // Sorts whatever list getItems returns; notifyDataSetChanged then asks the
                        // attached list to redraw.
                        Collections.sort(adapter.getItems(), new TitleComparator());
                    } else if (obj instanceof FileModel) {
                        // FileModel items get their own comparator for each of the three options.
                        Collections.sort(adapter.getItems(), new DirFirstNameComparator());
                    } else{
                        Collections.sort(adapter.getItems(), new FileNameComparator());
                    }
                    adapter.notifyDataSetChanged();
                }
                if (sortCallback != null) {
                    // Code 1 matches the name highlight in setSortType.
                    sortCallback.onSortSelected(1);
                }
                dismiss();
            }
        });
        tvSortSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() > 1) {
                    Object obj = adapter.getItem(0);
                    if (obj instanceof AppInfo) {
                        Collections.sort(adapter.getItems(), new SizeComparator());
                    } else if (obj instanceof FileModel) {
                        Collections.sort(adapter.getItems(), new DirFirstSizeComparator());
                    } else{
                        Collections.sort(adapter.getItems(), new FileSizeComparator());

                    }
                    adapter.notifyDataSetChanged();
                }
                if (sortCallback != null) {
                    // Code 2 matches the size highlight in setSortType.
                    sortCallback.onSortSelected(2);
                }
                dismiss();
            }
        });
        tvSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() > 1) {
                    Object obj = adapter.getItem(0);
                    if (obj instanceof AppInfo) {
                        Collections.sort(adapter.getItems(), new PathTimeComparator());
                    } else if (obj instanceof FileModel) {
                        Collections.sort(adapter.getItems(), new DirFirstDateComparator());
                    } else{
                        Collections.sort(adapter.getItems(), new FileModifiedComparator());

                    }
                    adapter.notifyDataSetChanged();
                }
                if (sortCallback != null) {
                    // Code 0 matches the time highlight in setSortType.
                    sortCallback.onSortSelected(0);
                }
                dismiss();
            }
        });
    }
}
