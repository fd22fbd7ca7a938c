/*
 * Pages through a list of images full screen, with a counter, an optional selection toggle and a
 * delete button for the current image. The list comes either from a PathList extra or from static
 * fields that the caller fills before starting the activity, so those fields outlive any one
 * instance. paths feeds the pager, and files, which is filled only from the static list, backs
 * selection and delete. When PathList is used files stays empty, which hides the toggle and makes
 * delete do nothing.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.GalleryActivity;
import com.pelnemex.airmorenew.adapter2.GroupedFileAdapter;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.model.IndexedValue;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.melvovan.odbc.model.FileBase;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 看图：左右滑动查看图片列表。从首页照片打开（from_where 0）时可删除当前图片，
 * 从选择模式打开（extra isSelected）时可勾选当前图片。
 */
public class ImageGalleryActivity extends PresenterActivity<GalleryActivity> {
    /**
     * Static handoff from the caller: setImageList and setSourceAdapter must be called before
     * start, and the values remain for later launches until they are replaced.
     */
    private static List<? extends FileBase> imageList;
    private static int startIndex;
    private static GroupedFileAdapter sourceAdapter;

    protected final List<String> paths = new ArrayList<>();
    protected final List<FileBase> files = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private GroupedFileAdapter selectAdapter;
    private int screenWidth;
    private int screenHeight;

    /**
     * Copies the list, so later changes to the caller's list do not change what the gallery shows;
     * null clears it.
     */
    public static void setImageList(List<? extends FileBase> list, int index) {
        imageList = list == null ? null : new ArrayList<>(list);
        startIndex = index;
    }

    public static void setSourceAdapter(GroupedFileAdapter adapter) {
        sourceAdapter = adapter;
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    protected Class<GalleryActivity> getPresenterClass() {
        return GalleryActivity.class;
    }

    // 要显示的图片：静态列表，或 intent 中的路径列表（PathList）
    protected int loadImages() {
        // PathList takes precedence over the static list, and its start index comes from the
        // position extra, defaulting to 0, instead of startIndex.
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("PathList");
        if (pathList != null) {
            paths.addAll(pathList);
            return getIntent().getIntExtra("position", 0);
        }
        if (imageList != null) {
            for (FileBase file : imageList) {
                files.add(file);
                paths.add(file.mPath);
            }
        }
        return startIndex;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int index = loadImages();
        // The source adapter is used only when isSelected is set, so a leftover static adapter is
        // ignored for plain viewing.
        if (getIntent().getBooleanExtra("isSelected", false)) {
            selectAdapter = sourceAdapter;
        }

        presenter.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter.menuIcon.setVisibility(View.GONE);
        // The toggle appears only when there is an adapter and at least one FileBase to select.
        presenter.radioIcon.setVisibility(selectAdapter == null || files.isEmpty() ? View.GONE : View.VISIBLE);
        presenter.radioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrentSelection();
            }
        });
        presenter.bottomBarController.setDeleteEnabled(true);
        presenter.bottomBarController.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentImage();
            }
        });

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                SimpleImageLoader.getInstance().displayImage(paths.get(position), imageView, imageLoader);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so after a
            // delete the remaining paths shift into place.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        presenter.viewPager.setAdapter(pagerAdapter);
        presenter.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Clamps the start index into range: index 7 with 5 paths opens item 4, and an empty list
        // gives 0.
        presenter.viewPager.setCurrentItem(Math.max(0, Math.min(index, paths.size() - 1)));
        updateTitle();
    }

    /**
     * Ignores the requested size and decodes every image to screen size. As a field, it is
     * initialised at construction, before onPresenterReady uses it.
     */
    private final SimpleImageLoader.ImageLoadOptions imageLoader = new SimpleImageLoader.ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            return BitmapUtil.getThumbnail(path, screenWidth, screenHeight);
        }
    };

    private void updateTitle() {
        int current = presenter.viewPager.getCurrentItem();
        // The counter is one-based, so item 2 of 5 shows 3/5; an empty list shows nothing.
        presenter.tvCount.setText(paths.isEmpty() ? "" : (current + 1) + "/" + paths.size());
        // The current < files.size() check stops PathList launches, where files is empty, from
        // indexing files.
        if (selectAdapter != null && current < files.size()) {
            presenter.radioIcon.setSelected(selectAdapter.isSelected(files.get(current)));
        }
    }

    @SuppressWarnings("unchecked")
    private void toggleCurrentSelection() {
        int current = presenter.viewPager.getCurrentItem();
        if (selectAdapter == null || current >= files.size()) {
            return;
        }
        // Updates the shared source adapter, then updateTitle refreshes the radio state from it.
        selectAdapter.toggleSelection(files.get(current));
        selectAdapter.notifyDataSetChanged();
        selectAdapter.notifySelectionChanged();
        updateTitle();
    }

    private void deleteCurrentImage() {
        final int current = presenter.viewPager.getCurrentItem();
        if (current >= files.size()) {
            return;
        }
        final FileBase file = files.get(current);
        FileDeleteDialog dialog = new FileDeleteDialog(this);
        dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
            @Override
            public void onDeleted(List<FileBase> deleted) {
                if (deleted.isEmpty()) {
                    ToastUtil.showDeleteFailed(ImageGalleryActivity.this);
                    return;
                }
                // 照片页收到后从列表中移除
                EventBus.getDefault().post(new IndexedValue(5, file));
                // files is pruned by object and paths by index. Both were filled in the same
                // order, so they stay aligned, and deleting the last image closes the gallery.
                files.remove(file);
                paths.remove(current);
                if (paths.isEmpty()) {
                    finish();
                    return;
                }
                pagerAdapter.notifyDataSetChanged();
                updateTitle();
            }
        });
        dialog.deleteWithConfirm(Collections.singletonList(file), true);
    }
}
