/*
 * The pictures come from a static adapter that the caller sets with setAdapter before starting
 * this activity, not from the Intent. If no adapter was set, the activity finishes at once. Each
 * page is a fresh ImageView that loads the item's save path from disk through Universal Image
 * Loader and is removed again when the pager discards the page.
 */
package com.pelnemex.transfer.ui.activity.watchpic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.transfer.adapter.grid.DownloadGridAdapter;

import com.airmore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;

import java.util.List;

/**
 * Full-screen viewer over the received pictures of a task, opened at the extra "position".
 */
public class HistoryTouchImageActivity extends AppCompatActivity {

    /**
     * Static, so the adapter and its items stay referenced across instances of this activity until
     * setAdapter is called with another value.
     */
    private static DownloadGridAdapter adapter;

    private List<DownloadInfo> pictures;

    public static void setAdapter(DownloadGridAdapter gridAdapter) {
        adapter = gridAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_touch_image);
        // Without a prior setAdapter there is no list to page through, so the activity closes
        // before the pager is set up.
        if (adapter == null) {
            finish();
            return;
        }
        pictures = adapter.getItems();
        ViewPager viewPager = findViewById(R.id.vp_picture);
        viewPager.setAdapter(new PicturePagerAdapter());
        // A missing "position" extra opens the first picture. Passing false jumps straight to the
        // page without a scroll animation, and ViewPager clamps a position past the end to the
        // last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish(), so the two given animations
        // replace the default exit transition.
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a view to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pictures.get(position).getSavePath()), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the container only holds the pages
            // the pager is keeping.
            container.removeView((View) object);
        }
    }
}
