/*
 * Queries audio, image and video lists from the media DAOs through a shared singleton. Each DAO is
 * created lazily on first use; later calls reuse it and switch its storage with selectStorage, and
 * each call site here passes false. When the caller's flag asks for it, entries whose bExist is
 * false are removed. For images and videos, the removed paths are also passed to
 * MediaUtil.scanFilesSync. Music categories are built from MusicCollectionManager's collections:
 * each id list is resolved to songs and sorted into the collection's saved order. getAudioPage
 * carries audioOffset from one call to the next and resets it when page 0 is requested.
 */
package com.pelnemex.airmorenew.update;

import android.content.Context;
import android.util.Log;

import com.airmore.R;
import com.pelnemex.airmorenew.sort.AudioOrderComparator;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.storage.MediaUtil;
import com.melvovan.odbc.dao.impl.AudioDao;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.dao.impl.SelectionBuilder;
import com.melvovan.odbc.dao.impl.VideoDaoImpl;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.ImageModel;
import com.melvovan.odbc.model.VideoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaQueryManager {
    /**
     * Counts audio rows dropped as missing since the last page 0 and is added to the query offset,
     * so later pages skip past them.
     */
    private int audioOffset = 0;
    private ImageDao imageDao;
    private AudioDao audioDao;
    private VideoDaoImpl videoDao;

    /**
     * Later calls do not use the context; they only call selectStorage with the flag.
     */
    private AudioDao getAudioDao(Context context, boolean isInternal) {
        if (audioDao == null)
            audioDao = new AudioDao(context, isInternal);
        else
            audioDao.selectStorage(isInternal);
        return audioDao;
    }

    private ImageDao getImageDao(Context context, boolean isInternal) {
        if (imageDao == null)
            imageDao = new ImageDao(context, isInternal);
        else
            imageDao.selectStorage(isInternal);

        return imageDao;
    }

    public static MediaQueryManager getInstance() {
        return MediaQueryManagerHolder.instance;
    }

    private static class MediaQueryManagerHolder{
        public static final MediaQueryManager instance = new MediaQueryManager();
    }

    private VideoDaoImpl getVideoDao(Context context, boolean isInternal) {
        if (videoDao == null)
            videoDao = new VideoDaoImpl(context, isInternal);
        else
            videoDao.selectStorage(isInternal);
        return videoDao;
    }

    /**
     * Each map key becomes the category name, and its value is the id list that fixes the song
     * order. displayHiddenFiles is passed as the filter flag, so true drops songs whose bExist is
     * false. A null or empty map gives an empty list.
     */
    public List<MusicCategoryModel> getMusicCategories(Context context, boolean displayHiddenFiles) {
        Map<String, List> allCollections = MusicCollectionManager.getInstance().getAllCollections();
        List<MusicCategoryModel> list = new ArrayList<MusicCategoryModel>();
        if (allCollections != null && allCollections.size() > 0) {
            Iterator<Map.Entry<String, List>> iterator = allCollections.entrySet().iterator();
            // One comparator is reused, so setOrder must be called for each entry before its sort.
            AudioOrderComparator comparator = new AudioOrderComparator();
            while (iterator.hasNext()) {
                Map.Entry<String, List> entry = iterator.next();
                List<AudioModel> fullList = getAudioByIds(context, entry.getValue(), displayHiddenFiles);
                // A collection whose query returns null still appears, as an empty category.
                if (fullList == null) {
                    fullList = new ArrayList<AudioModel>();
                }

                comparator.setOrder(entry.getValue());
                Collections.sort(fullList, comparator);
                MusicCategoryModel categoryModel = new MusicCategoryModel();
                categoryModel.addAll(fullList);
                categoryModel.mShowName = entry.getKey();
                list.add(categoryModel);
            }
        }
        return list;
    }

    public MusicCategoryModel getAllMusic(Context context, boolean isInternal) {
        List<AudioModel> list = getAudioList(context, isInternal);
        MusicCategoryModel categoryModel = new MusicCategoryModel();
        // The name comes from a string resource, and a null query result still gives an empty,
        // named category.
        categoryModel.mShowName = context.getString(R.string.music_all);
        if (list != null) {
            categoryModel.addAll(list);
        }
        return categoryModel;
    }

    public List<AudioModel> getAudioList(Context context, boolean isInternal) {
        // Fetches every row, newest modified first, with no limit.
        List<AudioModel> list = getAudioDao(context, false).queryList(null, null, null, "date_modified desc");;
        // Null, empty or unfiltered results are returned exactly as the DAO gave them.
        if (list == null || list.size() == 0 || !isInternal)
            return list;

        List<AudioModel> notExistList = new ArrayList<AudioModel>();
        List<String> strList = new ArrayList<String>();
        for (AudioModel audio : list) {
            if (audio.bExist == false) {
                notExistList.add(audio);
                strList.add(audio.mPath);
            }
        }

        if (notExistList.size() > 0) {
            list.removeAll(notExistList);
        }
        return list;
    }

    public List<AudioModel> getMusicByCollection(Context context, String collection) {
        List<String> musicIds = MusicCollectionManager.getInstance().getCollectionSongs(collection);
        if (musicIds == null)
            return null;

        List<AudioModel> fullList = getAudioByIds(context, musicIds, true);
        if (fullList == null)
            return null;

        Collections.sort(fullList, new AudioOrderComparator(musicIds));
        return fullList;
    }

    public List<AudioModel> getAudioPage(Context context, int pageIndex, boolean isInternal) {
        if (pageIndex == 0) {
            audioOffset = 0;
        }
        // The offset is pageIndex plus audioOffset. After page 0 drops 5 rows, a call with
        // pageIndex 300 queries offset 305.
        String limitExp = "date_modified desc limit 300 offset %s".replace("%s", (pageIndex + audioOffset) + "");
        List<AudioModel> list = getAudioDao(context, false).queryList(null, null, null, limitExp);
        if (list == null || list.size() == 0 || !isInternal)
            return list;

        List<AudioModel> notExistList = new ArrayList<AudioModel>();
        List<String> strList = new ArrayList<String>();
        for (AudioModel audio : list) {
            if (!audio.bExist) {
                notExistList.add(audio);
                strList.add(audio.mPath);
            }
        }

        if (notExistList.size() > 0) {
            list.removeAll(notExistList);
            // audioOffset grows only when filtering was requested and rows were actually removed.
            audioOffset += notExistList.size();
        }
        return list;
    }

    public List<AudioModel> getAudioByIds(Context context, List<String> musicIds, boolean isInternal) {
        Log.d("test1", "musicIds:" + musicIds);
        String[] stringIds = null;
        if (musicIds != null) {
            stringIds = musicIds.toArray(new String[musicIds.size()]);
        }
        // The clause is appended directly after "_id", so it must begin with the operator.
        String where = SelectionBuilder.buildInClause(stringIds);
        List<AudioModel> list = getAudioDao(context, false).queryList(null, "_id" + where, null, null);;
        if (list == null || list.size() == 0 || !isInternal)
            return list;

        List<AudioModel> notExistList = new ArrayList<AudioModel>();
        List<String> strList = new ArrayList<String>();
        for (AudioModel audio : list) {
            if (audio.bExist == false) {
                notExistList.add(audio);
                strList.add(audio.mPath);
            }
        }

        if (notExistList.size() > 0) {
            list.removeAll(notExistList);
        }
        return list;
    }

    /**
     * Unlike getAudioPage, pageIndex is used as the row offset with no carried adjustment.
     */
    public List<ImageModel> getImagePage(Context context, int pageIndex, boolean queryExist, boolean calcGroupId) {
        String limitExp = "date_modified desc limit 300 offset %s".replace("%s", pageIndex + "");
        List<ImageModel> list = getImageDao(context, false).queryList(null, null, null, limitExp);;
        if (list == null || list.size() == 0)
            return list;

        if (calcGroupId) {
            for (ImageModel model : list) {
                // mModifiedDate is treated as seconds and turned into milliseconds, then formatted
                // as yyyyMMdd and parsed as a number. Images modified on the same calendar day
                // therefore share one mGroupID.
                long time = model.mModifiedDate * 1000L;
                model.mGroupID = Long.valueOf(DateFormatter.format(time, "yyyyMMdd"));
            }
        }

        if (queryExist) {
            List<ImageModel> notExistList = new ArrayList<ImageModel>();
            List<String> strList = new ArrayList<String>();
            for (ImageModel image : list) {
                if (image.bExist == false) {
                    notExistList.add(image);
                    strList.add(image.mPath);
                }
            }

            if (notExistList.size() > 0) {
                list.removeAll(notExistList);
                // The removed paths are passed to scanFilesSync only after the list itself is
                // trimmed.
                MediaUtil.scanFilesSync(context, strList.toArray(new String[strList.size()]), true);
            }
        }
        return list;
    }

    /**
     * Returns every video; the missing ones are removed and scanned only when isInternal is true.
     */
    public List<VideoModel> getVideoList(Context context, boolean isInternal) {
        List<VideoModel> videos = getVideoDao(context, false).getAllVideos();
        if (videos == null || videos.size() == 0 || !isInternal)
            return videos;

        List<VideoModel> deletedVideos = new ArrayList<VideoModel>();
        List<String> strList = new ArrayList<String>();
        for (VideoModel video : videos) {
            if (video.bExist == false) {
                deletedVideos.add(video);
                strList.add(video.mPath);
            }
        }

        if (deletedVideos.size() > 0) {
            videos.removeAll(deletedVideos);
            MediaUtil.scanFilesSync(context, strList.toArray(new String[strList.size()]), true);
        }
        return videos;
    }
}
