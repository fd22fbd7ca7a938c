/*
 * Binds search results of one media kind into shared row presenters, and loads their thumbnails.
 * bindItem reads the item at a position, records the icon width in itemSize, attaches click
 * handlers that forward to an optional SearchActionListener, then hands the item to a binder
 * chosen by the mediaType given at construction. Each binder fills the name, size and secondary
 * text lines. Thumbnails go through the SimpleImageLoader singleton with one shared loader. That
 * loader checks a disk cache keyed by path and itemSize, and on a miss builds the bitmap and saves
 * it.
 */
package com.pelnemex.airmorenew.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.SearchItemDelegate;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.airmorenew.util.BitmapUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.storage.FileExtensions;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.ContactModel;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;
import com.melvovan.odbc.model.VideoModel;
import app.packages.AppInfo;

import java.io.File;

/**
 * Items are cast to the concrete model that matches mediaType, so every item in the list must be
 * that model type (for example AudioModel when mediaType is 3).
 */
public class SearchAdapter<T extends FileBase> extends BaseDataAdapter<T, SearchItemDelegate> {

    /**
     * Picks both the binder in bindItem and the bitmap source in the thumbnail loader; the
     * constructor is the only place it is assigned.
     */
    private int mediaType;
    private Context context;
    private SearchActionListener actionListener;

    /**
     * The icon view width from the most recent bindItem call. The loader reads this field when it
     * runs, not the width of the row it is loading for.
     */
    private int itemSize;

    public SearchAdapter(Context context, int mediaType) {
        this.context = context;
        this.mediaType = mediaType;
    }

    /**
     * Shared by the audio, video, file and app binders; the contact binder loads its photo
     * directly instead.
     */
    private SimpleImageLoader.ImageLoadOptions thumbnailLoader = new SimpleImageLoader.ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {

            Log.d("SearchAdapter", "loadBitmap = " + width + "*" + height + "*" + itemSize);
            // The cache path includes itemSize for both dimensions, so a row bound at a different
            // icon width gets a separate cache entry for the same source path.
            String cachePath = FileExtensions.getCachePath(path, itemSize, itemSize, AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap;
            if (!cacheFile.exists()) {

                // media type codes: 3 audio, 4 video, 10 picture, 18 app package
                if (mediaType == 3) {
                    bitmap = BitmapUtil.getAlbumArtByPath(context, path, -1, -1);
                } else if (mediaType == 4) {
                    bitmap = BitmapUtil.getVideoThumbnail(path, true);
                } else if (mediaType == 10 || mediaType == 0 || mediaType == 20) {
                    // Types 10, 0 and 20 all produce image thumbnails; for 0 and 20, bindFile only
                    // requests one when the name is detected as type 10.
                    bitmap = BitmapUtil.getImageThumbnail(context, path, itemSize, itemSize);
                } else if (mediaType == 18) {
                    bitmap = BitmapUtil.getAppIcon(context, path, itemSize, itemSize);
                } else {
                    // Any other media type, such as 30, falls back to the album-art lookup.
                    bitmap = BitmapUtil.getAlbumArtByPath(context, path, -1, -1);
                }

                // A null result is not cached, so the next request for that path tries the source
                // again.
                if (bitmap != null) {
                    BitmapUtil.saveBitmap(bitmap, cachePath, 100);
                }
            } else {
                // A cache hit is decoded as stored, at the size it was saved with.
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    @Override
    protected Class<SearchItemDelegate> getPresenterClass() {
        return SearchItemDelegate.class;
    }

    @Override
    protected void bindItem(final int position, final SearchItemDelegate view) {

        final Object item = getItem(position);
        // Set before any binder runs, because the thumbnail loader reads it when sizing and naming
        // cache files.
        itemSize = view.iconView.getWidth();

        // bind click listeners at first.
        bindClickListeners(position, view, item);

        // A null item skips binding, but the listeners above are still attached, with null as
        // their data.
        if (mediaType == 3) {
            if (item != null) {
                bindAudio(view, (AudioModel) item);
            }
        } else if (mediaType == 4) {
            if (item != null) {
                bindVideo(view, (VideoModel) item);
            }
        } else {
            if (mediaType == 20 || mediaType == 0) {
                if (item != null) {
                    bindFile(view, (FileModel) item);
                }
            } else if (mediaType == 30) {
                if (item != null) {
                    bindFolder(view, (ContactModel) item);
                }
            } else if (mediaType == 18) {
                if (item != null) {
                    bindSearchResult(view, (AppInfo) item);
                }
            }
        }
    }
    /**
     * The item is stored as a tag on the content layout and read back at click time. Position is
     * captured when the row is bound, and each bind replaces all three listeners.
     */
    private void bindClickListeners(final int position, final SearchItemDelegate view, final Object data) {

        view.contentLayout.setTag(R.id.tag_data, data);

        view.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = view.contentLayout.getTag(R.id.tag_data);
                if (actionListener != null) {
                    actionListener.onItemClick(position, view, data);
                }
            }
        });

        // The swipe layout is closed only when a listener is set, so without one a tap leaves the
        // row open.
        view.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = view.contentLayout.getTag(R.id.tag_data);
                if (actionListener != null) {
                    actionListener.onUninstallClick(position, view, data);
                    view.swipeLayout.close();
                }
            }
        });

        view.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object data = view.contentLayout.getTag(R.id.tag_data);
                if (actionListener != null) {
                    actionListener.onDeleteClick(position, view, data);
                    view.swipeLayout.close();
                }
            }
        });

    }

    /**
     * App rows show the uninstall action and hide delete; the version name goes in the time slot.
     */
    private void bindSearchResult(final SearchItemDelegate view, final AppInfo info) {
        view.uninstallButton.setVisibility(View.VISIBLE);
        view.deleteButton.setVisibility(View.GONE);

        view.setName(info.label);
        view.sizeView.setText(FileSizeFormatter.format(view.getContext(), info.apkSize));
        view.timeView.setText(info.versionName);

        // When the icon tag already equals this item's key, the icon is left as is and no reload
        // is started.
        String iconTag = (String) view.iconView.getTag();
        if (!info.packageName.equals(iconTag)) {
            view.setIcon(mediaType);
            if (!TextUtils.isEmpty(info.packageName)) {
                loadThumbnail(view, info.packageName, thumbnailLoader);
            }
        }
    }

    private void bindAudio(final SearchItemDelegate view, final AudioModel model) {
        view.setName(model.mShowName);

        final String artistName;
        // Both an empty artist and the literal "<unknown>" are shown as the localized
        // unknown-singer text.
        if (TextUtils.isEmpty(model.mArtistName)
                || "<unknown>".equals(model.mArtistName)) {
            artistName = context.getString(R.string.unknown_singer);
        } else {
            artistName = model.mArtistName;
        }

        view.timeView.setText(artistName);
        view.sizeView.setText(FileSizeFormatter.format(view.getContext(), model.mSize));

        String iconTag = (String) view.iconView.getTag();
        if (!model.mPath.equals(iconTag)) {
            view.setIcon(mediaType);
            if (!TextUtils.isEmpty(model.mPath)) {
                loadThumbnail(view, model.mPath, thumbnailLoader);
            }
        }
    }

    private void bindFolder(final SearchItemDelegate view, final ContactModel item) {
        // The structured name's display name wins over the contact's own display name when
        // present.
        if (item.name != null) {
            view.setName(item.name.displayName);
        } else {
            view.setName(item.displayName);
        }

        // Contacts swap the single sub line for a panel of up to two phone numbers. With no phones
        // sub1 is blank. With one phone only sub1 shows. With three, the first two show and the
        // third is ignored.
        view.subLine.setVisibility(View.GONE);
        view.subLinePanel.setVisibility(View.VISIBLE);

        if (item.phones.size() > 0) {
            view.sub1View.setText(item.phones.get(0).number);
        } else {
            view.sub1View.setText("");
        }
        if (item.phones.size() > 1) {
            view.sub2View.setVisibility(View.VISIBLE);
            view.sub2View.setText(item.phones.get(1).number);
        } else {
            view.sub2View.setVisibility(View.GONE);
        }

        String iconTag = (String) view.iconView.getTag();
        if (!item.contactId.equals(iconTag)) {

            view.setIcon(mediaType);
            // The photo is fetched on the binding thread, and it is applied only when the contact
            // id is non-empty and a bitmap came back.
            Bitmap bitmap = BitmapUtils.loadContactPhoto(context, item.contactId);
            if (!TextUtils.isEmpty(item.contactId) && bitmap != null) {
                view.iconView.setImageBitmap(bitmap);
            }
        }
    }

    private void bindFile(final SearchItemDelegate view, final FileModel model) {
        view.setName(model.mShowName);
        view.sizeView.setText(FileSizeFormatter.format(view.getContext(), model.mSize));
        // mAddedDate is treated as seconds. The long literal keeps the multiplication in long
        // arithmetic, so 2,000,000 seconds becomes 2,000,000,000 milliseconds without int
        // overflow.
        view.timeView.setText(DateFormatter.format(model.mAddedDate * 1000L, "yyyy/MM/dd"));

        // The icon comes from the file name's detected type rather than mediaType, and it is reset
        // on every bind, with no tag check.
        int type = FileTypeDetector.getTypeByName(model.mShowName);
        Log.d("SearchAdapter", "initData model type:" + type);
        view.setIcon(type);

        // Only type 10 names get a thumbnail; every other file keeps its type icon.
        if (type == 10 && !TextUtils.isEmpty(model.mPath)) {

            Log.d("SearchAdapter", "initData model path:" + model.mPath);
            loadThumbnail(view, model.mPath, thumbnailLoader);
        }
    }

    private void bindVideo(final SearchItemDelegate view, final VideoModel model) {

        view.setName(model.mShowName);

        String timeString = DateFormatter.format(model.mDuration, "HH:mm:ss");
        view.timeView.setText(timeString);
        view.sizeView.setText(FileSizeFormatter.format(view.getContext(), model.mSize));

        String iconTag = (String) view.iconView.getTag();
        if (!model.mPath.equals(iconTag)) {

            view.setIcon(mediaType);
            if (!TextUtils.isEmpty(model.mPath)) {
                loadThumbnail(view, model.mPath, thumbnailLoader);
            }
        }
    }

    /**
     * Empties the list returned by getItems; no change notification is issued here.
     */
    public void clearItems() {
        getItems().clear();
    }

    /**
     * The path serves as the loader's key, and the bitmap comes from the given loader options.
     */
    public void loadThumbnail(SearchItemDelegate view, String path, SimpleImageLoader.ImageLoadOptions loader) {
        SimpleImageLoader.getInstance().displayImage(path, view.iconView, loader);
    }

    public void setActionListener(SearchActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each callback receives the position captured at bind time, the row presenter, and the item
     * read from the content layout's tag.
     */
    public interface SearchActionListener {

        void onItemClick(int position, SearchItemDelegate view, Object media);
        void onUninstallClick(int position, SearchItemDelegate view, Object media);
        void onDeleteClick(int position, SearchItemDelegate view, Object media);

    }

}
