/*
 * Shows a list of music categories with checkboxes, plus a header row that opens the screen for
 * creating a new category. initViews binds the title views and the list, then builds the header
 * and adapter. It sets loaded and fills the adapter through loadCategories, which can be called
 * again later to refresh the list.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.ui.activity.file.CreateSongMenuActivity;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.adapter2.AudioAlbumAdapter;
import com.pelnemex.airmorenew.activity.BaseActivity;

import java.util.List;

public class MusicMenuFragment extends BaseActivity {
    public ImageView backButton;
    public ListView listView;
    public LinearLayout addCategoryLayout;
    public AudioAlbumAdapter adapter;
    private Activity activity;
    /**
     * Stays false until listView and adapter exist, so loadCategories does nothing if called
     * before setup.
     */
    public boolean loaded=false;

    private void initTitle() {
        RelativeLayout titleLayout = (RelativeLayout) findView(R.id.rl_title_layout);
        backButton = (ImageView) findView(R.id.iv_back);
        TextView title = (TextView) findView(R.id.tv_title);

        listView = (ListView) findView(R.id.lv_list);
    }

    private void initList() {
        RelativeLayout headerLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_add_category,null);
        addCategoryLayout = ButterKnife.findById(headerLayout, R.id.ll_add_category);
        // The header occupies list position 0, so list positions are one ahead of adapter item
        // positions.
        listView.addHeaderView(headerLayout);
        addCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activity is assigned in initViews before initList runs, so it is set by the time
                // the header can be clicked.
                CreateSongMenuActivity.start(activity);
            }
        });
        adapter = new AudioAlbumAdapter(getHostActivity(),5);
        adapter.setShowCheckbox(true);
        listView.setAdapter(adapter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_menu;
    }


    @Override
    public void initViews() {
        super.initViews();
        this.activity=getHostActivity();

        initTitle();
        initList();
        // Must be set before calling loadCategories, or the first load would return early.
        loaded=true;

        loadCategories();
    }
    public void loadCategories() {
        if(!loaded){
            return;
        }
        // Skips querying once the screen is closing.
        if(isClosed()){
            return;
        }
        List<MusicCategoryModel> datas = MediaQueryManager.getInstance().getMusicCategories(activity, true);

        // Clearing first makes repeated loads replace the items instead of appending duplicates.
        adapter.clearItems();
        adapter.addItems(datas);

        adapter.notifyDataSetChanged();

    }
}
