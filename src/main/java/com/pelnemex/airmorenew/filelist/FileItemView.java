/*
 * Fills one file-list row with the item's name, either a folder's child count or a file's modified
 * date and size, an icon that depends on the file type, and a selection radio whose width slides
 * open or closed. onViewCreated must run before any bind, because it looks up the child views,
 * measures the radio's full width and collapses the radio to zero. bind passes a FileModel to
 * bindModel, which gets a type number from FileTypeDetector and uses it to drive animateRadio and
 * loadIcon. Folder counts are computed by ChildCountTask on TaskExecutor and posted back through
 * AppCore.handler. The date view's tag records which folder the row currently shows, so results
 * for an earlier folder are dropped.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.FileIconResolver;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import app.core.AppCore;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.thread.TaskExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.io.FilenameFilter;

import android.animation.ValueAnimator;
import lib.app.mvp.view.BaseView;
import app.core.view.util.ViewHelper;

public class FileItemView<T extends FileBase> extends BaseView {
    public ImageView radioView;
    public ImageView iconView;
    public TextView nameView;
    public TextView dateView;
    public TextView sizeView;
    Activity activity;

    private int radioWidth;
    /**
     * Records whether the radio was last animated open; animateRadio animates only when the
     * requested state differs from this flag.
     */
    private boolean radioExpanded = false;
    private ViewGroup.LayoutParams radioParams;
    private T currentItem;

    /**
     * Used by ChildCountTask when listing a folder. The setting is read again for every name, so
     * it applies at listing time. When hidden files are off, empty names and names starting with a
     * dot are rejected.
     */
    public static FilenameFilter visibleFilter = new FilenameFilter() {
        @Override
        public boolean accept(File fdir, String name) {
            if (SettingsManager.getInstance().isDisplayHiddenFiles()) {
                return true;
            }
            return !TextUtils.isEmpty(name) && !name.startsWith(".");
        }
    };

    /**
     * The icon's tag holds the last path shown, so binding the same path again skips a reload. Any
     * pending ImageLoader task is cancelled first so an earlier request cannot overwrite this
     * icon. For type 2 the path is wrapped in the file scheme before the comparison, so the tag
     * stores the wrapped form.
     */
    private void loadIcon(ImageView icon, String path, int type) {
        ImageLoader.getInstance().cancelDisplayTask(icon);
        if (type == 2) {
            path = ImageDownloader.Scheme.FILE.wrap(path);
        }
        if (TextUtils.isEmpty(path)) {
            setDefaultIcon(icon, type);
            icon.setTag(path);
            return;
        }
        if (path.equals(icon.getTag())) {
            return;
        }
        if (type == 2) {
            ImageLoader.getInstance().displayImage(path, icon, ThumbnailManager.getInstance().getIconOptions(), null);
        } else if (type == 4) {
            setDefaultIcon(icon, type);
            SimpleImageLoader.getInstance().displayImage(path, icon, ThumbnailManager.getInstance().getFileThumbLoader());
        } else if (type == 3) {
            setDefaultIcon(icon, type);
            SimpleImageLoader.getInstance().displayImage(path, icon, ThumbnailManager.getInstance().getUrlThumbLoader());
        } else {
            setDefaultIcon(icon, type);
        }
        icon.setTag(path);
    }

    /**
     * Type 1 always collapses the radio without an animation and leaves radioExpanded unchanged.
     */
    private void animateRadio(boolean needAnim, int type) {
        if (type == 1) {
            radioParams.width = 0;
            radioView.setLayoutParams(radioParams);
            return;
        }
        // Opening steps the width from 0 to radioWidth over 200 ms with deceleration, and the
        // layout params are applied again on every frame.
        if (needAnim && !radioExpanded) {
            radioExpanded = true;
            ValueAnimator anim = ValueAnimator.ofInt(0, radioWidth);
            anim.setDuration(200L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radioParams.width = (Integer) animation.getAnimatedValue();
                    radioView.setLayoutParams(radioParams);
                }
            });
            anim.start();
        } else if (!needAnim && radioExpanded) {
            radioExpanded = false;
            ValueAnimator anim = ValueAnimator.ofInt(radioWidth, 0);
            anim.setDuration(200L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radioParams.width = (Integer) animation.getAnimatedValue();
                    radioView.setLayoutParams(radioParams);
                }
            });
            anim.start();
        } else if (needAnim) {
            radioParams.width = radioWidth;
            radioView.setLayoutParams(radioParams);
        } else {
            radioParams.width = 0;
            radioView.setLayoutParams(radioParams);
        }
    }

    private void setDefaultIcon(ImageView image, int type) {
        image.setImageResource(FileIconResolver.getIconResource(type));
    }

    /**
     * The size text is set for every type, but it is hidden for folders.
     */
    private void bindModel(final FileModel item, boolean needAnim) {
        sizeView.setText(FileSizeFormatter.format(activity, item.mSize));
        File f = new File(item.mPath);
        int type = FileTypeDetector.getFileType(f);
        if (type == 1) {
            sizeView.setVisibility(View.INVISIBLE);
            // The count is reloaded only when the folder differs from the last bound item, so
            // rebinding the same item keeps its count.
            if (!item.equals(currentItem)) {
                loadItemCount(dateView, f);
            }
        } else {
            // Clearing the tag stops a pending count for an earlier folder from overwriting this
            // date.
            dateView.setTag(null);
            // mModifiedDate is multiplied by 1000, so a stored value of 1,000 is passed as
            // 1,000,000.
            dateView.setText(DateFormatter.format(item.mModifiedDate * 1000L));
            sizeView.setVisibility(View.VISIBLE);
        }
        animateRadio(needAnim, type);
        loadIcon(iconView, item.mPath, type);
    }

    class ChildCountTask implements Runnable {
        final FileItemView<?> owner;
        final File dir;
        final TextView countView;

        ChildCountTask(FileItemView<?> owner, File dir, TextView countView) {
            this.owner = owner;
            this.dir = dir;
            this.countView = countView;
        }

        @Override
        public void run() {
            // File.list returns null when the path is not a directory or cannot be read, and that
            // case counts as 0.
            String[] children = dir.list(visibleFilter);
            final int countTotal = children == null ? 0 : children.length;
            // The result is posted through AppCore.handler instead of being set on the view from
            // this worker thread.
            AppCore.handler.post(new ChildCountUpdater(this, countTotal));
        }

        class ChildCountUpdater implements Runnable {
            final ChildCountTask task;
            final int count;

            ChildCountUpdater(ChildCountTask task, int count) {
                this.task = task;
                this.count = count;
            }

            @Override
            public void run() {
                // Skip when the view has since been bound to another folder
                File currentFile = (File) task.countView.getTag();
                // The check uses reference equality against the tag that loadItemCount set, and it
                // is skipped if the owner view has been detached.
                if (!task.owner.isDetached() && task.dir == currentFile) {
                    task.countView.setText(task.owner.activity.getString(R.string.category_count, String.valueOf(count)));
                }
            }
        }
    }

    private void loadItemCount(final TextView countView, final File dir) {
        // 0 is shown at once, and the tag is set before the task is submitted so the updater can
        // compare against it.
        countView.setText(activity.getString(R.string.category_count, String.valueOf(0)));
        countView.setTag(dir);
        TaskExecutor.getInstance().execute(new ChildCountTask(this, dir, countView));
    }

    public void setChecked(boolean isChecked) {
        radioView.setSelected(isChecked);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        activity = getActivity();
        radioView = (ImageView) findView(R.id.iv_radio);
        iconView = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        dateView = (TextView) findView(R.id.tv_item_date);
        sizeView = (TextView) findView(R.id.tv_item_size);
        // The radio is measured before it is collapsed so that radioWidth holds the full open
        // width that the animation targets.
        ViewHelper.measure(radioView);
        radioWidth = radioView.getMeasuredWidth();
        radioParams = radioView.getLayoutParams();
        radioParams.width = 0;
        radioView.setLayoutParams(radioParams);
    }

    public void bind(T item, boolean needAnim) {
        nameView.setText(item.mShowName);
        // An item with an empty path gets the unknown icon and returns early, leaving the other
        // views and currentItem as they were.
        if (TextUtils.isEmpty(item.mPath)) {
            iconView.setImageResource(R.mipmap.ic_unknown);
            return;
        }
        // Any item with a non-empty path must be a FileModel at runtime, or this cast throws
        // ClassCastException.
        bindModel((FileModel)item, needAnim);
        // currentItem is assigned only after bindModel, so the comparison there sees the item that
        // was bound before.
        currentItem = item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_folder;
    }
}
