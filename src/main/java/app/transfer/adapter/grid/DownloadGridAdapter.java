/*
 * Shows downloaded files as a photo grid. Each DownloadInfo's saved file loads as a thumbnail,
 * GIFs get a badge, and files still on disk get a checkbox. Selection is kept in AllDataManager's
 * shared selected-files collection rather than in the adapter. Toggling a checkbox adds or removes
 * the DownloadInfo there, rebinds the grid and recounts. It then reports the all, none or partial
 * state to the optional SelectionListener given through setSelectionListener.
 */
package app.transfer.adapter.grid;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import app.transfer.fragment.PhotoGridItem;
import app.transfer.fragment.listener.SelectionListener;

import com.airmore.R;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.Iterator;

public class DownloadGridAdapter extends BaseDataAdapter<DownloadInfo, PhotoGridItem> {

    /**
     * Optional. When it is null, checkbox clicks still change the selection but no callbacks are
     * made.
     */
    SelectionListener selectionListener;

    private DisplayImageOptions displayOptions;

    public DownloadGridAdapter() {

        // While loading, thumbnails show a transparent placeholder, and they show the photo icon
        // for an empty uri or a failed load. Memory and disk caching plus RGB_565 bitmaps make
        // repeated scrolling through the grid cheaper.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.transparent)
                .showImageForEmptyUri(R.mipmap.ic_photo)
                .showImageOnFail(R.mipmap.ic_photo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565);

        displayOptions = builder.build();

    }

    @Override
    protected Class<PhotoGridItem> getPresenterClass() {
        return PhotoGridItem.class;
    }

    @Override
    protected void bindItem(int position, PhotoGridItem holder) {
        DownloadInfo downloadInfo = (DownloadInfo) getItem(position);
        if (downloadInfo != null) {
            bindImage(holder, downloadInfo);
        }
    }

    private void bindImage(PhotoGridItem holder, final DownloadInfo info) {
        // The icon's tag holds the save path last requested for this view. A recycled view already
        // showing the same path is not reloaded, and an empty path leaves the old image and tag as
        // they were.
        String oldPath = (String) holder.icon.getTag();
        if (!info.getSavePath().equals(oldPath) && !TextUtils.isEmpty(info.getSavePath())) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(info.getSavePath()), holder.icon, displayOptions);
            holder.icon.setTag(info.getSavePath());
        }

        // The extension check ignores case, so .gif and .GIF both show the badge.
        if (info.getSavePath().toLowerCase().endsWith(".gif")) {
            holder.gifFlag.setVisibility(View.VISIBLE);
        } else {
            holder.gifFlag.setVisibility(View.GONE);
        }

        // Only files that still exist can be selected. For other files the checkbox is INVISIBLE
        // rather than GONE, so the cell keeps its layout.
        if (!TextUtils.isEmpty(info.getSavePath()) && new File(info.getSavePath()).exists()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any running selection animation is stopped before the new one starts.
                    v.clearAnimation();
                    if (!AllDataManager.getInstance().getSelectedFiles().contains(info)) {
                        holder.checkbox.setSelected(true);
                        AllDataManager.getInstance().selectionCount = 1;
                        AllDataManager.getInstance().getSelectedFiles().add(info);
                    } else {
                        holder.checkbox.setSelected(false);
                        AllDataManager.getInstance().getSelectedFiles().remove(info);
                    }


                    v.startAnimation(createSelectAnimation());

                    // Rebinding every cell redraws all checkbox states from the shared selection.
                    notifyDataSetChanged();

                    // The total counts only items whose file exists. For example, 10 items with 2
                    // files gone give 8, so selecting those 8 counts as all selected even though
                    // the missing two can never be chosen.
                    int selectedNum = 0;
                    int notFileNum = 0;
                    for (DownloadInfo number : getItems()) {
                        if (!new File(number.getSavePath()).exists()) {
                            notFileNum++;
                        }
                    }
                    // Selected entries count only when they are DownloadInfo with a file still on
                    // disk. The instanceof check skips any other kind of object in the shared
                    // collection.
                    Iterator iterator = AllDataManager.getInstance().getSelectedFiles().iterator();
                    while (iterator.hasNext()){
                        Object object =iterator.next();
                        if(object instanceof DownloadInfo){
                            DownloadInfo number = (DownloadInfo)object;
                            if (new File(number.getSavePath()).exists()) {
                                selectedNum++;
                            }
                        }
                    }

                    Log.d("ImageAdapter", "getSelectList().size()" + selectedNum + "allSize:" + (getItems().size() - notFileNum));
                    if (selectionListener != null) {
                        // When not all are selected, onNotAllSelected fires each time, preceded by
                        // onNoneSelected if the shared collection is empty. onSelectionChanged
                        // follows in every case.
                        if (selectedNum == (getItems().size() - notFileNum)) {
                            selectionListener.onAllSelected();
                        } else {
                            if (AllDataManager.getInstance().getSelectedFiles().size() == 0) {
                                selectionListener.onNoneSelected();
                            }

                            selectionListener.onNotAllSelected();
                        }
                        selectionListener.onSelectionChanged();
                    }
                }
            });
            // The checked state is set from the shared selection on every bind, because recycled
            // holders would otherwise keep the previous item's state.
            holder.checkbox.setSelected(AllDataManager.getInstance().getSelectedFiles().contains(info));
        } else {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the pop-in effect for a toggled checkbox: a scale from 0.4 to 1.0 about the view's
     * centre with overshoot, and an alpha fade from 0.4 to 1.0, both over 500 ms. Passing false
     * keeps each animation's own interpolator, and with fillAfter false the view returns to normal
     * when done.
     */
    private AnimationSet createSelectAnimation() {

        AnimationSet as = new AnimationSet(false);

        ScaleAnimation sa = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, 1, 0.5f, 1, 0.5f);
        sa.setDuration(500);
        sa.setFillAfter(false);
        sa.setInterpolator(new OvershootInterpolator());

        AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f);
        aa.setDuration(500);
        aa.setFillAfter(false);
        aa.setInterpolator(new LinearInterpolator());

        as.addAnimation(sa);
        as.addAnimation(aa);

        return as;
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;

    }
}
