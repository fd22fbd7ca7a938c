/*
 * Finds the search screen's cancel, delete, empty-hint, input and result-list views into public
 * fields for the caller to use. It also hides the delete icon and makes the input consume every
 * editor action.
 */
package com.pelnemex.airmorenew.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;

/**
 * Search screen.
 */

public class SearchDelegate extends BaseActivity {
    // Delete icon, hidden initially
    public ImageView deleteView;

    // Cancel button
    public TextView cancelView;

    // List of search results
    public ListView resultList;

    // Search text input
    public EditText searchInput;

    // Empty-state placeholder
    public RelativeLayout emptyHint;

    @Override
    public void setupViews() {
        super.setupViews();
        // The returned activity is not used.
        getActivity();

        cancelView = (TextView) findView(R.id.iv_cancel);
        deleteView = (ImageView) findView(R.id.iv_delete);
        emptyHint = (RelativeLayout) findView(R.id.rl_empty_hint);
        searchInput = (EditText) findView(R.id.et_search);
        resultList = (ListView) findView(R.id.lv_search);

        // The delete icon starts hidden; nothing in this class makes it visible again.
        deleteView.setVisibility(View.GONE);

        // Editor actions are consumed without further handling
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks every IME action as handled, so TextView's default handling
                // for that action is skipped for any key.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }
}
