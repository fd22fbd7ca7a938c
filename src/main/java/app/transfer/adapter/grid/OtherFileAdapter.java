/*
 * Binds downloaded files (DownloadInfo) into grid cells through DocItemDelegate, showing name,
 * size, a time label and a thumbnail, and lets the user toggle each file in the selection list
 * kept by AllDataManager. Thumbnails are requested from a shared ImageLoader with a key of the
 * form type_path, which thumbnailLoader splits apart again to find or build a cached thumbnail
 * file. Each selection tap recounts the items and the selected files, then reports all, none or
 * partial selection to the SelectionListener.
 */
package app.transfer.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import app.transfer.fragment.DocItemDelegate;
import app.transfer.fragment.listener.SelectionListener;
import com.pelnemex.common.date.DateFormatter;
import app.file.util.FileTypeUtil;
import app.util2.UnitFormat;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.FileExtensions;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.ui.frame.ImageLoader;

import java.io.File;
import java.util.List;

public class OtherFileAdapter extends BaseDataAdapter<DownloadInfo, DocItemDelegate> {
    private Context context;
    /**
     * Preformatted durations indexed by adapter position; may be null or shorter than the item
     * list, in which case bindItem formats a zero duration instead.
     */
    List<String> durations;
    SelectionListener selectionListener;
    /**
     * Thumbnail edge in pixels, 60 dp converted in the constructor; used both as the generation
     * size and as the size arguments of the cache path.
     */
    private int thumbSize;
    private ImageLoader.ImageStrategy thumbnailLoader = new ImageLoader.ImageStrategy() {
        @Override
        public Bitmap loadBitmap(String source, int width, int height) {
            Log.d("OtherFileAdapter", "IImageStrategy loadBitmap width*height : " + width + "*" + height);
            // The key is split at the first underscore, so underscores later in the path survive:
            // "0_/sdcard/a_b.mp4" gives type "0" and path "/sdcard/a_b.mp4".
            String fileTypeStr = source.substring(0, source.indexOf("_"));
            String filePath = source.substring(source.indexOf("_") + 1);
            int fileType = 0;
            try {
                // A non-numeric type prefix ends the load with null.
                fileType = Integer.valueOf(fileTypeStr);
            } catch (Exception e) {
                Logger.debug("获取缩略图拼接有误! error:" + e.getLocalizedMessage());
                return null;
            }
            Log.d("OtherFileAdapter", "IImageStrategy fileType : " + fileType);
            String thumbPath = FileExtensions.getCachePath(filePath, thumbSize + "", thumbSize + "",  AppConstants.THUMB_DIR, true);
            Bitmap bitmap = null;    // 如果存在缩略图，直接解码
            if (new File(thumbPath).exists()) {
                bitmap = BitmapFactory.decodeFile(thumbPath);
            } else {        // 若不存在，表示第一次加载，需要先生成缩略图
                // Only types 0 (video thumbnail), 7 (APK icon) and 2 (album art, fetched at -1,-1
                // rather than thumbSize) can generate a bitmap; any other type leaves it null.
                switch (fileType) {
                    case 0:
                        bitmap = BitmapUtil.getScaledVideoThumbnail(filePath, thumbSize, thumbSize, true);
                        break;
                    case 7:
                        bitmap = BitmapUtil.getApkIcon(context, filePath, thumbSize, thumbSize);
                        break;
                    case 2:
                        bitmap = BitmapUtil.getAlbumArtByPath(context, filePath, -1, -1);
                        break;
                }
                // Nothing is cached when generation fails, so the next bind for this file tries
                // again.
                if (bitmap == null) return null;
                // Saved at quality 100 so the next request for the same path and size takes the
                // exists() branch and just decodes.
                BitmapUtil.saveBitmapToPath(bitmap, thumbPath, 100);
            }
            return bitmap;
        }
    };
    public OtherFileAdapter(Context context) {
        this.context = context;
        thumbSize = UnitFormat.dpToPx(context, 60);
    }

    private void bindItem(DocItemDelegate holder, final DownloadInfo downloadInfo, final int position) {
        holder.setName(downloadInfo.getFileName());
        String timeStr;
        // Types 2 and 0 show durations[position] when present; the local duration stays 0, so the
        // fallback formats zero as HH:mm:ss.
        if (2 == downloadInfo.getFileType() || 0 == downloadInfo.getFileType()) {
            long duration = 0;
            if (durations != null && position >= 0 && position < durations.size() && !TextUtils.isEmpty(durations.get(position))) {
                timeStr = durations.get(position);
            } else {
                Log.d("OtherFileAdapter", "initData duration:" + duration);
                timeStr = DateFormatter.format(duration, "HH:mm:ss");
            }
        } else {
            // Other types show the finish date; a finish time of 0 falls back to the file's
            // last-modified time, which java.io.File reports as 0 for a missing file.
            long lastModifyTime = downloadInfo.getFinishTime();
            if (lastModifyTime == 0) {
                File apkFile = new File(downloadInfo.getSavePath());
                lastModifyTime = apkFile.lastModified();
            }
            timeStr = DateFormatter.format(lastModifyTime, "yyyy/MM/dd");
        }
        holder.timeView.setText(timeStr);
        holder.sizeView.setText(UnitFormat.formatFileSize(holder.getContext(), downloadInfo.getFileSize()));
        // Both image views get the type icon first, so whichever view loadThumbnail leaves visible
        // shows at least that icon.
        FileTypeUtil.setFileTypeIcon(holder.thumbView, downloadInfo.getFileType());
        FileTypeUtil.setFileTypeIcon(holder.videoImageView, downloadInfo.getFileType());
        if (!TextUtils.isEmpty(downloadInfo.getSavePath())) {            // 加载缩略图
            // The key packs type and path as "type_path", e.g. "7_/sdcard/app.apk", which
            // thumbnailLoader splits again.
            loadThumbnail(holder, downloadInfo.getFileType(), downloadInfo.getFileType() + "_"
                    + downloadInfo.getSavePath(), thumbnailLoader);
        }
        // Rows whose file is gone from disk hide the check button, so they cannot be selected and
        // are left out of the all-selected count below.
        if (TextUtils.isEmpty(downloadInfo.getSavePath()) || !new File(downloadInfo.getSavePath()).exists()) {
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);        // 设置选中状态
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    // Toggles membership in the shared selection list; on select, selectionCount
                    // is overwritten with this file's type, not incremented.
                    if (!AllDataManager.getInstance().getSelectedFiles().contains(downloadInfo)) {
                        AllDataManager.getInstance().selectionCount = downloadInfo.getFileType();
                        AllDataManager.getInstance().getSelectedFiles().add(downloadInfo);
                        holder.checkView.setSelected(true);
                    } else {
                        holder.checkView.setSelected(false);
                        AllDataManager.getInstance().getSelectedFiles().remove(downloadInfo);
                    }
                    v.startAnimation(createShowAnimation());
                    notifyDataSetChanged();
                    // deletedFileCount counts items whose files are missing; selectCount counts
                    // selected DownloadInfo entries whose files exist, skipping other object kinds
                    // in the shared list. Example: 5 items, 1 missing, 4 existing files selected
                    // gives 4 == 5 - 1, so onAllSelected fires.
                    int deletedFileCount = 0;
                    int selectCount = 0;
                    for (DownloadInfo info : getItems()) {
                        File file = new File(info.getSavePath());
                        if (!file.exists()) {
                            deletedFileCount++;
                        }
                    }
                    for (Object selectObj : AllDataManager.getInstance().getSelectedFiles()) {
                        if (selectObj instanceof DownloadInfo) {
                            DownloadInfo info = (DownloadInfo) selectObj;
                            File file = new File(info.getSavePath());
                            if (file.exists()) {
                                selectCount++;
                            }
                        }
                    }
                    if (selectionListener != null) {
                        if (selectCount == getItems().size() - deletedFileCount) {
                            selectionListener.onAllSelected();
                        } else {
                            // With an empty selection both onNoneSelected and onNotAllSelected are
                            // called, in that order; onSelectionChanged follows in every case.
                            if (AllDataManager.getInstance().getSelectedFiles().size() == 0) {
                                selectionListener.onNoneSelected();
                            }
                            selectionListener.onNotAllSelected();
                        }
                        selectionListener.onSelectionChanged();
                    }
                }
            });
            // Set on every bind so the check state follows the shared selection list rather than
            // whatever this view last showed.
            holder.checkView.setSelected(AllDataManager.getInstance().getSelectedFiles().contains(downloadInfo));
        }
    }

    /**
     * Pop-in effect for the check button: scales from 40% to full size about its center with
     * overshoot while fading from 0.4 to full alpha, both over 500 ms; fillAfter false leaves no
     * transform once it ends.
     */
    private AnimationSet createShowAnimation() {
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f,                 // 以自身的中心点为起点进行缩放
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    @Override
    protected Class<DocItemDelegate> getPresenterClass() {
        return DocItemDelegate.class;
    }

    @Override
    protected void bindItem(int position, DocItemDelegate holder) {
        DownloadInfo pathInfo = (DownloadInfo) getItem(position);
        if (pathInfo != null) {
            bindItem(holder, pathInfo, position);
        }
        int width = holder.thumbView.getWidth();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Type 0 and 2 rows draw into videoImageView and hide thumbView, all other types the reverse;
     * both branches use the ImageLoader obtained with (3, LIFO).
     */
    public void loadThumbnail(final DocItemDelegate holder, int fileType, String image, ImageLoader.ImageStrategy strategy) {
        if (2 == fileType || 0 == fileType) {            // 文件类型为0或2时使用videoImageView
            holder.thumbView.setVisibility(View.GONE);
            holder.videoImageView.setVisibility(View.VISIBLE);
            ImageLoader instance = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
            instance.loadImage(image, holder.videoImageView, strategy);
        } else {            // 其他类型的fileType仍使用thumbView
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.videoImageView.setVisibility(View.GONE);
            ImageLoader instance = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
            instance.loadImage(image, holder.thumbView, strategy);
        }
    }

    /**
     * Positions must line up with the adapter items; the list is only read when rows are next
     * bound.
     */
    public void setDurations(List<String> durations) {
        this.durations = durations;
    }
}
